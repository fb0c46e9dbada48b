/*
 * Base class for the mod's tests. Once per class it boots the loader as a client. Before each test
 * it makes a new world with a server player at (0.5, 64, -3.5), registered as Loader.serverPlayer.
 * Helpers place Create shafts, use the held item as a right click on a block's top, lay a
 * reinforced belt between two shafts and drive a pulley. client() builds a LocalPlayer from the
 * server player's state, so tests set up the server side first; after each test, any recorded
 * mixin error fails it.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;
import net.neoforged.fml.loading.mixin.MixinAgent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Boots the mod on the stand-in host as the start does, with a fresh world for every test. */
abstract class HostTest {
    /**
     * The current test's server world, replaced in newWorld.
     */
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeAll
    static void boot() {
        Loader.boot(Dist.CLIENT);
    }

    @BeforeEach
    void newWorld() {
        Loader.newWorld();
        level = Loader.serverLevel;
        player = new ServerPlayer(level);
        player.setPos(0.5, 64, -3.5);
        level.addFreshEntity(player);
        Loader.serverPlayer = player;
    }

    @AfterEach
    void noMixinFailed() {
        // Copies the live error list so the comparison works on a plain list fixed at this moment.
        assertEquals(List.of(), List.copyOf(MixinAgent.ERRORS));
    }

    /** A fresh client whose local player copies the server player's place and inventory; one tick drops earlier state. */
    protected LocalPlayer client() {
        // The client level is taken before Minecraft.reset() and handed to the new instance, so
        // the client world carries over while the player is replaced.
        ClientLevel clientLevel = Minecraft.getInstance().level;
        Minecraft mc = Minecraft.reset();
        mc.level = clientLevel;
        LocalPlayer local = new LocalPlayer(clientLevel, new ClientPacketListener());
        local.setPos(player.position());
        // Copies the 36 main inventory slots once; items put in the server inventory after this
        // call are not seen by the client.
        for (int i = 0; i < 36; i++)
            local.getInventory().items.set(i, player.getInventory().items.get(i).copy());
        local.getInventory().selected = player.getInventory().selected;
        clientLevel.addFreshEntity(local);
        mc.player = local;
        // Clears the sent packets, so later checks only see payloads sent by this client.
        PacketDistributor.SENT.clear();
        Loader.tickClient();
        return local;
    }

    protected void shaft(BlockPos pos, Direction.Axis axis) {
        // Flag 3 both sends a block update and notifies clients, as Level.setBlock defines it.
        level.setBlock(pos, AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, axis), 3);
    }

    /** A right click of the main hand's item on the top of a block, as the game hands it on. */
    protected InteractionResult use(BlockPos pos) {
        return Loader.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Places a reinforced belt between two new Z-axis shafts with the item, from a survival inventory. */
    protected ReinforcedPulleyBlockEntity belt(BlockPos first, BlockPos second) {
        shaft(first, Direction.Axis.Z);
        shaft(second, Direction.Axis.Z);
        // Puts 64 belts in slot 0 and selects it; the first use selects the start, the second
        // links it to the other shaft, and the first pulley's block entity is returned.
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        player.getInventory().selected = 0;
        use(first);
        use(second);
        return assertInstanceOf(ReinforcedPulleyBlockEntity.class, level.getBlockEntity(first));
    }

    /** Turns a pulley through a Create shaft on its axis that generates the given speed. */
    protected void drive(ReinforcedPulleyBlockEntity pulley, float rpm) {
        // The generating shaft sits north of the pulley on the same Z axis; one server tick
        // spreads its speed to the pulley.
        BlockPos source = pulley.getBlockPos().relative(Direction.NORTH);
        shaft(source, Direction.Axis.Z);
        ((KineticBlockEntity) level.getBlockEntity(source)).setGeneratedSpeed(rpm);
        Loader.tickServer();
    }
}
