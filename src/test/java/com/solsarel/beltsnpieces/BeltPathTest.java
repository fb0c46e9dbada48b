/*
 * Checks belt path geometry. A straight belt between two shafts four blocks apart must head east,
 * measure 4 long, and fill only the cells between the shafts, with the expected collision,
 * footprint and selection bounds. A curved return path must never reverse between consecutive
 * samples and must pass the placement geometry check.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BeltPathTest extends HostTest {
    @Test
    void straightBeltBetweenTwoShaftsFillsTheCellsBetween() {
        BlockPos first = new BlockPos(0, 64, 0);
        BlockPos second = new BlockPos(4, 64, 0);
        // Both shafts run along Z, so the belt between them runs along X, from x=0 to x=4.
        for (BlockPos pos : List.of(first, second))
            level.setBlock(pos, AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);

        BeltPath path = ReinforcedBeltItem.path(level, first, second, false, false);
        assertEquals(Direction.EAST, path.startDirection);
        assertNull(ReinforcedBeltItem.invalid(level, first, second, path));
        // Length is the centre-to-centre distance of the shafts, 4 blocks, within 0.05.
        assertEquals(4, path.length, 0.05);
        // Only x=1, 2 and 3 carry surface; the shaft cells themselves do not. Comparing as lists
        // also requires the cell map to iterate in order along the belt.
        assertEquals(List.of(new BlockPos(1, 64, 0), new BlockPos(2, 64, 0), new BlockPos(3, 64, 0)),
                List.copyOf(path.surface().cells.keySet()));
        BeltSurface.Cell middle = path.surface().cells.get(new BlockPos(2, 64, 0));
        // The belt runs the full cell along X, 2 * HALF_WIDTH wide in Z, THICKNESS deep under its top.
        AABB bounds = middle.shape().bounds();
        assertEquals(0, bounds.minX, 1e-9);
        assertEquals(1, bounds.maxX, 1e-9);
        assertEquals(0.5 - BeltSurface.HALF_WIDTH, bounds.minZ, 1 / 16.0);
        assertEquals(0.5 + BeltSurface.HALF_WIDTH, bounds.maxZ, 1 / 16.0);
        assertEquals(BeltSurface.THICKNESS, bounds.maxY - bounds.minY, 1 / 16.0);
        // A full straight cell is expected to cover 16 * 10 = 160 footprint columns.
        assertEquals(16 * 10, middle.footprintColumns());
        assertFalse(middle.selectionShape().isEmpty());
        // The selection shape reaches 0.38 further down than the bottom of the collision bounds.
        assertEquals(bounds.minY - 0.38, middle.selectionShape().bounds().minY, 1e-9);
    }

    @Test
    void aReturnRouteToAnEndFacingBackAcrossNeverDoublesBack() {
        // The end arrives heading north, back toward the start's line, lead beyond the lane's clearance.
        BeltPath path = new BeltPath(new BlockPos(0, 64, 0), new BlockPos(10, 64, 1), Direction.EAST, Direction.NORTH, 0);
        // Compares, for each inner sample i, the step into it with the step out of it. A negative
        // dot product would mean a turn of more than 90 degrees. Because samples[i + 1] is read
        // for i up to SAMPLES - 1, the array holds SAMPLES + 1 points.
        for (int i = 1; i < BeltPath.SAMPLES; i++) {
            Vec3 before = path.samples[i].subtract(path.samples[i - 1]), after = path.samples[i + 1].subtract(path.samples[i]);
            assertTrue(before.dot(after) >= 0, "turns back at sample " + i);
        }
        // A null error means the path is accepted for placement.
        assertNull(path.placementGeometryError());
    }
}
