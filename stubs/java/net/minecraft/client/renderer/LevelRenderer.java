// Stand-in for Minecraft's LevelRenderer: the current view frustum and packed light lookup.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private Frustum frustum;

    /** The frustum of the frame being drawn, or null before one is set up. */
    public Frustum getFrustum() {
        return frustum;
    }

    /** Host: sets the frustum of the frame being drawn. */
    public void setFrustum(Frustum frustum) {
        this.frustum = frustum;
    }

    /** Sky light in the high half, block light in the low half, each times 16. */
    public static int getLightColor(Level level, BlockPos pos) {
        // Only the two light layers are read, while the game also weighs the block state's own
        // light emission.
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }
}
