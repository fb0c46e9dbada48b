// Stand-in for Create's BakedQuadHelper: reads and writes UVs in a baked quad's vertex data.
package com.simibubi.create.foundation.model;

public final class BakedQuadHelper {
    /** Ints per vertex: x, y, z, color, u, v, light, normal (floats as raw bits). */
    public static final int VERTEX_STRIDE = 8;
    public static final int U_OFFSET = 4;
    public static final int V_OFFSET = 5;

    private BakedQuadHelper() {
    }

    public static float getU(int[] data, int vertex) {
        return Float.intBitsToFloat(data[vertex * VERTEX_STRIDE + U_OFFSET]);
    }

    public static float getV(int[] data, int vertex) {
        return Float.intBitsToFloat(data[vertex * VERTEX_STRIDE + V_OFFSET]);
    }

    public static void setU(int[] data, int vertex, float u) {
        data[vertex * VERTEX_STRIDE + U_OFFSET] = Float.floatToRawIntBits(u);
    }

    public static void setV(int[] data, int vertex, float v) {
        data[vertex * VERTEX_STRIDE + V_OFFSET] = Float.floatToRawIntBits(v);
    }
}
