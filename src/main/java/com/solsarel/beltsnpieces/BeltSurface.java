/*
 * Turns a belt path into 1/16-block voxels. For each sample segment, it fills the voxel columns
 * whose centres lie within HALF_WIDTH of the segment, from THICKNESS below the interpolated top up
 * to the top, and groups them into per-block Cells keyed by block position. The start and end
 * blocks are left out. Each Cell builds its collision shape and its wider selection shape lazily
 * and caches them, and save with the long[] constructor stores and restores its bits.
 */
package com.solsarel.beltsnpieces;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.DiscreteVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block-local voxels (16 per block edge) for the physical belt volume along a path.
 */
public final class BeltSurface {
    public static final double HALF_WIDTH = 0.34D;
    public static final double THICKNESS = 0.14D;

    /** A 16x16x16 voxel grid inside one block, stored one bit per voxel. */
    public static final class Cell {
        /**
         * Bit index is (x * 16 + y) * 16 + z, giving 4096 bits.
         */
        private final BitSet bits;

        public Cell() {
            bits = new BitSet(4096);
        }

        public Cell(long[] words) {
            // Only the first 64 words (4096 bits) are used, so longer arrays are cut short.
            bits = BitSet.valueOf(Arrays.copyOf(words, Math.min(words.length, 64)));
        }

        private void fill(int localX, int localY, int localZ) {
            bits.set((localX * 16 + localY) * 16 + localZ);
            // Clears the cached collision shape so the next shape() call rebuilds it with the new
            // voxel.
            shape = null;
        }

        public long[] save() {
            return bits.toLongArray();
        }

        /**
         * Counts distinct (x, z) columns holding any voxel. Voxels at (2, 3, 5) and (2, 9, 5)
         * count as one column.
         */
        public int footprintColumns() {
            int voxelsPerLayer = 16 * 16;
            BitSet columns = new BitSet(voxelsPerLayer);
            for (int index = bits.nextSetBit(0); index >= 0; index = bits.nextSetBit(index + 1)) {
                columns.set((index / voxelsPerLayer) * 16 + index % 16);
            }
            return columns.cardinality();
        }

        private VoxelShape selection;

        /** The collision bounds grown by 0.08 sideways, 0.38 below and 0.06 above, clipped to the block. */
        public VoxelShape selectionShape() {
            if (selection == null) {
                // An empty cell returns the empty shape and caches nothing.
                if (shape().isEmpty()) {
                    return Shapes.empty();
                }
                AABB bounds = shape().bounds();
                // A collision box starting at y 0.5 gives a selection box starting at 0.12. Sides
                // are clamped to 0 and 1.
                selection = Shapes.box(Math.max(0, bounds.minX - 0.08D), Math.max(0, bounds.minY - 0.38D),
                        Math.max(0, bounds.minZ - 0.08D), Math.min(1, bounds.maxX + 0.08D), Math.min(1, bounds.maxY + 0.06D),
                        Math.min(1, bounds.maxZ + 0.08D));
            }
            return selection;
        }

        private VoxelShape shape;

        public VoxelShape shape() {
            if (shape == null) {
                BitSetDiscreteVoxelShape voxels = new BitSetDiscreteVoxelShape(16, 16, 16);
                for (int index = bits.nextSetBit(0); index >= 0; index = bits.nextSetBit(index + 1)) {
                    // Decodes the bit index back into x, y and z.
                    voxels.fill(index / (16 * 16),
                            (index / 16) % 16,
                            index % 16);
                }
                // SurfaceShape places the voxels on a 1/16 grid, and optimize merges them into
                // simpler boxes.
                shape = new SurfaceShape(voxels).optimize();
            }
            return shape;
        }
    }

    public final Map<BlockPos, Cell> cells;

    public BeltSurface(BeltPath path) {
        // LinkedHashMap keeps cells in the order they were first touched.
        Map<BlockPos, Cell> cells = new LinkedHashMap<>();
        BlockPos start = BlockPos.containing(path.start);
        BlockPos end = BlockPos.containing(path.end);

        for (int segment = 0; segment < BeltPath.SAMPLES; segment++) {
            Vec3 from = path.samples[segment];
            Vec3 to = path.samples[segment + 1];
            double deltaX = to.x - from.x;
            double deltaZ = to.z - from.z;
            double horizontalSquared = deltaX * deltaX + deltaZ * deltaZ;
            // Segments with no horizontal length cover no columns and are skipped.
            if (horizontalSquared < 1.0E-14D) {
                continue;
            }
            // Voxel ranges, in 1/16-block world units, covering the segment's horizontal box
            // widened by HALF_WIDTH.
            int minX = (int) Math.floor((Math.min(from.x, to.x) - HALF_WIDTH) * 16);
            int maxX = (int) Math.floor((Math.max(from.x, to.x) + HALF_WIDTH) * 16);
            int minZ = (int) Math.floor((Math.min(from.z, to.z) - HALF_WIDTH) * 16);
            int maxZ = (int) Math.floor((Math.max(from.z, to.z) + HALF_WIDTH) * 16);

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    double cellX = (x + 0.5D) / 16;
                    double cellZ = (z + 0.5D) / 16;
                    double t = ((cellX - from.x) * deltaX + (cellZ - from.z) * deltaZ) / horizontalSquared;
                    // Columns whose projection falls outside this segment are left to the
                    // neighbouring segments.
                    if (t < 0 || t > 1) {
                        continue;
                    }
                    double nearestX = cellX - from.x - t * deltaX;
                    double nearestZ = cellZ - from.z - t * deltaZ;
                    if (nearestX * nearestX + nearestZ * nearestZ > HALF_WIDTH * HALF_WIDTH) {
                        continue;
                    }

                    double top = from.y + (to.y - from.y) * t;
                    int minY = (int) Math.floor((top - THICKNESS) * 16);
                    // A top of 10.5 gives minY floor(165.76) = 165 and maxY 167, so voxels from
                    // 10.3125 up to 10.5 are filled. The tiny epsilon keeps a top lying exactly on
                    // a voxel boundary from adding a voxel above it.
                    int maxY = (int) Math.ceil(top * 16 - 1.0E-7D) - 1;
                    for (int y = minY; y <= maxY; y++) {
                        // floorDiv and floorMod map negative voxel coordinates to the correct
                        // block and local index.
                        BlockPos section = new BlockPos(Math.floorDiv(x, 16), Math.floorDiv(y, 16),
                                Math.floorDiv(z, 16));
                        // The start and end blocks get no surface cells.
                        if (section.equals(start) || section.equals(end)) {
                            continue;
                        }
                        cells.computeIfAbsent(section, ignored -> new Cell()).fill(Math.floorMod(x, 16), Math.floorMod(y, 16),
                                Math.floorMod(z, 16));
                    }
                }
            }
        }
        // The map is exposed read-only.
        this.cells = Collections.unmodifiableMap(cells);
    }

    /**
     * An ArrayVoxelShape whose boundaries on each axis are the 17 values 0, 1/16 and so on up to
     * 1, matching the Cell grid.
     */
    private static final class SurfaceShape extends ArrayVoxelShape {
        private static double[] coordinates() {
            double[] result = new double[16 + 1];
            for (int index = 0; index <= 16; index++) {
                result[index] = index / 16.0D;
            }
            return result;
        }

        SurfaceShape(DiscreteVoxelShape shape) {
            super(shape, coordinates(), coordinates(), coordinates());
        }
    }
}
