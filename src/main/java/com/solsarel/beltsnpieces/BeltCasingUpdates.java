/*
 * Collects belt block entities that need syncing and sends each one once, after the server tick.
 * Deferring does nothing on the client or without a level. The set compares by identity, so
 * repeated defers of one entity within a tick collapse into one entry.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Coalesces repeated segment updates into one sync per server tick. */
@EventBusSubscriber(modid = "beltsnpieces")
public final class BeltCasingUpdates {
    private static final Set<BeltBlockEntity> PENDING = Collections.newSetFromMap(new IdentityHashMap<>());

    private BeltCasingUpdates() {}

    public static void defer(BeltBlockEntity belt) {
        if (belt.hasLevel() && !belt.getLevel().isClientSide)
            PENDING.add(belt);
    }

    @SubscribeEvent
    public static void flush(ServerTickEvent.Post event) {
        BeltBlockEntity[] updates = PENDING.toArray(BeltBlockEntity[]::new);
        // The set is cleared before sending, so a defer made during sending lands in the next
        // tick's batch.
        PENDING.clear();
        for (BeltBlockEntity belt : updates) {
            Level level = belt.getLevel();
            // Entities that were removed, sit in unloaded chunks or were replaced at their
            // position are skipped.
            if (level != null
                    && !belt.isRemoved()
                    && level.hasChunkAt(belt.getBlockPos())
                    && level.getBlockEntity(belt.getBlockPos()) == belt)
                belt.sendData();
        }
    }
}
