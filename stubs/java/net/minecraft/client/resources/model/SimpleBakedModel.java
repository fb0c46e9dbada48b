// Stand-in for Minecraft's SimpleBakedModel: fixed quads per face, built here as textured boxes.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class SimpleBakedModel implements BakedModel {
    // Corners of each face of the unit box, counter-clockwise seen from outside, with uv (0,0),(0,1),(1,1),(1,0).
    private static final Map<Direction, int[][]> CORNERS = new EnumMap<>(Map.of(
            Direction.DOWN, new int[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
            Direction.UP, new int[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            Direction.NORTH, new int[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            Direction.SOUTH, new int[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            Direction.WEST, new int[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            Direction.EAST, new int[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}));
    private static final float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
    private final boolean gui3d;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(List<BakedQuad> quads, boolean gui3d, TextureAtlasSprite particle) {
        // Every quad is filed under its own direction, unlike Minecraft's SimpleBakedModel, which
        // takes separate unculled and culled lists.
        for (BakedQuad quad : quads)
            culled.computeIfAbsent(quad.getDirection(), d -> new ArrayList<>()).add(quad);
        this.gui3d = gui3d;
        this.particle = particle;
    }

    /** A box from (x0,y0,z0) to (x1,y1,z1) in block units with the given faces, each showing the whole sprite. */
    public static List<BakedQuad> box(float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite sprite,
                                      Direction... faces) {
        List<BakedQuad> quads = new ArrayList<>();
        float[] min = {x0, y0, z0}, max = {x1, y1, z1};
        for (Direction face : faces) {
            int[] data = new int[4 * BakedQuad.VERTEX_SIZE];
            int normal = (face.getStepX() * 127 & 255) | (face.getStepY() * 127 & 255) << 8 | (face.getStepZ() * 127 & 255) << 16;
            int[][] corners = CORNERS.get(face);
            for (int i = 0; i < 4; i++) {
                int base = i * BakedQuad.VERTEX_SIZE;
                for (int axis = 0; axis < 3; axis++)
                    data[base + axis] = Float.floatToRawIntBits(corners[i][axis] == 0 ? min[axis] : max[axis]);
                data[base + 3] = 0xFFFFFFFF;
                data[base + 4] = Float.floatToRawIntBits(sprite.getU(UV[i][0]));
                data[base + 5] = Float.floatToRawIntBits(sprite.getV(UV[i][1]));
                data[base + 6] = 0;
                data[base + 7] = normal;
            }
            quads.add(new BakedQuad(data, -1, face, sprite, true, true));
        }
        return quads;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        // Side null always gives no quads here, where Minecraft's SimpleBakedModel returns its
        // unculled quads.
        return side == null ? List.of() : culled.getOrDefault(side, List.of());
    }

    @Override
    public boolean isGui3d() {
        return gui3d;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return particle;
    }
}
