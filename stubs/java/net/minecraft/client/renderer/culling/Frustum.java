// Stand-in for Minecraft's Frustum: tests boxes against a view and projection, relative to the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private double cameraX, cameraY, cameraZ;

    public Frustum(Matrix4f view, Matrix4f projection) {
        intersection = new FrustumIntersection(new Matrix4f(projection).mul(view));
    }

    public void prepare(double cameraX, double cameraY, double cameraZ) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.cameraZ = cameraZ;
    }

    public boolean isVisible(AABB box) {
        return intersection.testAab((float) (box.minX - cameraX), (float) (box.minY - cameraY), (float) (box.minZ - cameraZ),
                (float) (box.maxX - cameraX), (float) (box.maxY - cameraY), (float) (box.maxZ - cameraZ));
    }
}
