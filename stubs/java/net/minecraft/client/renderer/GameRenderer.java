// Stand-in for Minecraft's GameRenderer: owns the main camera and picks the block the player aims at.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Sets Minecraft.hitResult from a ray cast against block shapes within the player's block reach. */
    public void pick(float partialTick) {
        Entity camera = minecraft.getCameraEntity();
        if (camera != null && minecraft.level != null && minecraft.player != null) {
            double reach = minecraft.player.blockInteractionRange();
            // Only blocks are tested here, while the game's pick also ray-casts entities and may
            // set an EntityHitResult.
            HitResult hitResult = clipBlocks(camera.level(), camera.getEyePosition(partialTick),
                    camera.getEyePosition(partialTick).add(camera.getViewVector(partialTick).scale(reach)));
            minecraft.hitResult = hitResult;
        }
    }

    // Visits the blocks along the segment in order; the first shape hit wins.
    private static HitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.z);
        double tMaxX = tDeltaX * (stepX > 0 ? 1 - (from.x - x) : from.x - x);
        double tMaxY = tDeltaY * (stepY > 0 ? 1 - (from.y - y) : from.y - y);
        double tMaxZ = tDeltaZ * (stepZ > 0 ? 1 - (from.z - z) : from.z - z);
        while (true) {
            pos.set(x, y, z);
            if (level.hasChunkAt(pos)) {
                BlockHitResult hit = level.getBlockState(pos).getShape(level, pos).clip(from, to, pos.immutable());
                if (hit != null)
                    return hit;
            }
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (next > 1)
                break;
            if (next == tMaxX) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (next == tMaxY) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), BlockPos.containing(to));
    }
}
