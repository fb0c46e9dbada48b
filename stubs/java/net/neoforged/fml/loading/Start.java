// The stand-in host's start (not a stand-in itself): boots the mod and plays one belt through as a player would.
package net.neoforged.fml.loading;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.solsarel.beltsnpieces.BeltsNPieces;
import com.solsarel.beltsnpieces.ReinforcedBeltItem;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

public final class Start {
    public static void main(String[] args) {
        Loader.boot(Dist.CLIENT);
        ServerLevel level = Loader.serverLevel;
        System.out.println("Booted " + Loader.mods().getFirst().container().getModInfo().getDisplayName()
                + "; mixins applied: " + net.neoforged.fml.loading.mixin.MixinAgent.active());

        BlockPos first = new BlockPos(0, 64, 0);
        BlockPos second = new BlockPos(6, 65, 0);
        for (BlockPos pos : new BlockPos[] {first, second})
            level.setBlock(pos, AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);

        ServerPlayer player = new ServerPlayer(level);
        player.setPos(3.5, 64, 3.5);
        level.addFreshEntity(player);
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 32));
        player.getInventory().items.set(1, AllBlocks.SHAFT.asStack());
        Loader.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(first), Direction.UP, first, false));
        Loader.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(second), Direction.UP, second, false));
        if (!(level.getBlockEntity(first) instanceof ReinforcedPulleyBlockEntity pulley) || pulley.path() == null) {
            System.out.println("No belt was placed: " + player.messages);
            return;
        }
        System.out.printf("Belt from %s to %s: length %.2f, cost %d, reinforced belts left %d%n", first,
                second, pulley.path().length, ReinforcedBeltItem.beltCost(pulley.path()),
                ReinforcedBeltItem.availableBelts(player));
        java.util.Map<String, Integer> placed = new java.util.TreeMap<>();
        for (int x = -1; x <= 7; x++)
            for (int y = 63; y <= 68; y++)
                for (int z = -2; z <= 2; z++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir())
                        placed.merge(BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString(), 1, Integer::sum);
        System.out.println("Blocks placed: " + placed);

        // A Create shaft on the pulley's axis, turned as a motor would turn it, drives the belt.
        BlockPos motor = first.relative(Direction.NORTH);
        level.setBlock(motor, AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);
        ((KineticBlockEntity) level.getBlockEntity(motor)).setGeneratedSpeed(64);
        Loader.tickServer();
        System.out.printf("Source turns at 64 RPM; controller %.1f RPM, peer %.1f RPM, belt speed %.4f blocks/tick%n",
                pulley.getSpeed(), pulley.other().getSpeed(), pulley.velocity());

        // The item goes down where the belt's motion begins.
        Vec3 drop = pulley.path().atDistance(pulley.velocity() >= 0 ? 0.5 : pulley.path().length - 0.5);
        level.addFreshEntity(new ItemEntity(level, drop.x, drop.y + 0.1, drop.z, new ItemStack(Items.IRON_INGOT, 8)));
        for (int tick = 1; tick <= 400; tick++) {
            Loader.tickServer();
            if (!pulley.cargo.isEmpty() && tick % 10 == 0)
                System.out.printf("tick %3d: %s at %.2f of %.2f%n", tick, pulley.cargo.getFirst().stack, pulley.cargo.getFirst().distance, pulley.path().length);
            if (tick > 5 && pulley.cargo.isEmpty()) {
                for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, pulley.path().bounds.inflate(4)))
                    System.out.printf("tick %3d: %s left the far end, now an item at %.2f %.2f %.2f%n", tick, item.getItem(),
                            item.getX(), item.getY(), item.getZ());
                return;
            }
        }
        System.out.println("The item did not leave the belt within 400 ticks.");
    }
}
