// Stand-in for Catnip's AnimationTickHolder: the time that client animations are drawn at.
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    /** The fraction of a tick between the last tick and the frame being drawn (a run may set it). */
    public static float partialTicks;

    private AnimationTickHolder() {
    }

    /** The level's game time plus the partial tick. */
    public static float getRenderTime(LevelAccessor level) {
        return (level instanceof Level l ? l.getGameTime() : 0) + partialTicks;
    }
}
