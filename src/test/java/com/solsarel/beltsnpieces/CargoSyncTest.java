/*
 * Tests how loose cargo on a reinforced belt reaches the client through BeltCargoPayload. An item
 * landing on a driven belt gives one delivered payload, and the client copy matches the server's
 * id, distance and stack. A later resend corrects the distance without moving the visual position.
 * Still cargo is not resent, and a player far away gets nothing.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CargoSyncTest extends HostTest {
    private static final BlockPos START = new BlockPos(0, 64, 0);

    /**
     * Adds a local player to the client level, then returns the pulley block entity as the client
     * level holds it.
     */
    private ReinforcedPulleyBlockEntity clientBelt() {
        var client = Minecraft.getInstance();
        client.player = new LocalPlayer(client.level, new ClientPacketListener());
        client.level.addFreshEntity(client.player);
        return (ReinforcedPulleyBlockEntity) client.level.getBlockEntity(START);
    }

    private void dropOnBelt() {
        // Three iron ingots dropped at x=1.5, just above the belt, with no velocity, so they land
        // on the belt.
        level.addFreshEntity(new ItemEntity(level, 1.5, 64.85, 0.5, new ItemStack(Items.IRON_INGOT, 3), 0, 0, 0));
    }

    /**
     * Counts only cargo payloads that were delivered, ignoring other payloads and undelivered
     * sends.
     */
    private static long sent() {
        return PacketDistributor.SENT.stream().filter(s -> s.payload() instanceof BeltCargoPayload && s.delivered()).count();
    }

    @Test
    void clientCargoFollowsTheServerAndKeepsItsVisualPosition() {
        var pulley = belt(START, new BlockPos(4, 64, 0));
        drive(pulley, -120);
        var mirror = clientBelt();
        // Cleared after the belt is set up, so only sends caused by the dropped item are counted.
        PacketDistributor.SENT.clear();
        dropOnBelt();
        Loader.tickServer();
        assertEquals(1, sent());
        var served = pulley.cargo.getFirst();
        var shown = mirror.cargo.getFirst();
        assertEquals(served.id, shown.id);
        assertEquals(served.distance, shown.distance, 1e-9);
        assertTrue(ItemStack.matches(served.stack, shown.stack));
        Loader.tickClient();
        Loader.tickClient();
        // Two client ticks move the visual distance on locally, away from the last synced
        // distance.
        double visual = mirror.cargo.getFirst().visualDistance;
        while (level.getGameTime() % 5 != 4) Loader.tickServer();
        Loader.tickServer();
        assertEquals(2, sent());
        assertEquals(served.distance, mirror.cargo.getFirst().distance, 1e-9);
        // The resend sets distance from the server but keeps the visual distance, which by now
        // differs by at least 0.1.
        assertNotEquals(served.distance, visual, 0.1);
        assertEquals(visual, mirror.cargo.getFirst().visualDistance, 1e-9);
    }

    @Test
    void stillCargoIsNotResentAndFarPlayersGetNothing() {
        var pulley = belt(START, new BlockPos(4, 64, 0));
        clientBelt();
        dropOnBelt();
        PacketDistributor.SENT.clear();
        // With the belt not driven, ten ticks give only the first send.
        for (int i = 0; i < 10; i++) Loader.tickServer();
        assertEquals(1, sent());
        // The server player is moved far away before the belt starts, so even moving cargo sends
        // nothing more.
        player.setPos(1000, 64, 1000);
        drive(pulley, -120);
        for (int i = 0; i < 10; i++) Loader.tickServer();
        assertEquals(1, sent());
    }
}
