// Stand-in for Create's AllSoundEvents: Create's sound entries, played through the level (which records them).
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class AllSoundEvents {
    public static final SoundEntry FUNNEL_FLAP = new SoundEntry("funnel_flap");
    public static final SoundEntry WRENCH_ROTATE = new SoundEntry("wrench_rotate");
    public static final SoundEntry WRENCH_REMOVE = new SoundEntry("wrench_remove");

    public static class SoundEntry {
        /**
         * One event, always at source BLOCKS, whereas Create's entries can layer several sounds
         * and set their own category.
         */
        private final SoundEvent event;

        SoundEntry(String name) {
            event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", name));
        }

        /** Plays for the local player only (client side). */
        public void playAt(Level level, Vec3i pos, float volume, float pitch, boolean fade) {
            Vec3 centre = Vec3.atCenterOf(pos);
            level.playLocalSound(centre.x, centre.y, centre.z, event, SoundSource.BLOCKS, volume, pitch, fade);
        }

        /** Plays from the server to everyone near. */
        public void playOnServer(LevelAccessor level, Vec3i pos, float volume, float pitch) {
            level.playSound(null, new BlockPos(pos), event, SoundSource.BLOCKS, volume, pitch);
        }
    }
}
