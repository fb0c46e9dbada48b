/*
 * Tests the configurable maximum chain conveyor angle by linking (0, 64, 0) to a point run blocks
 * along X and rise blocks up. The config value is restored after each test.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorConnectionHandler;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChainConveyorTest extends HostTest {
    private final ModConfigSpec.IntValue angle = (ModConfigSpec.IntValue) BeltsNPiecesConfig.SPEC.getValues().get("maxChainConveyorAngle");
    /**
     * Read when JUnit creates the test instance, before the test changes anything. restore puts it
     * back afterwards.
     */
    private final int saved = angle.get();

    @AfterEach
    void restore() {
        angle.set(saved);
    }

    @Test
    void thirtyDegreesRefusesAFortyDegreeLinkAndAllowsTwentyFive() {
        angle.set(30);
        // atan(5/6) is about 39.8 degrees, above 30, so it is refused. atan(7/15) is about 25.0
        // degrees, so it is allowed.
        assertFalse(connect(6, 5));
        assertTrue(connect(15, 7));
    }

    @Test
    void fortyFiveKeepsCreatesLimitNinetyAllowsAnyAndZeroOnlyLevel() {
        angle.set(45);
        // Exactly 45 degrees passes, so the limit is inclusive. atan(11/10) is about 47.7 degrees
        // and is refused.
        assertTrue(connect(10, 10));
        assertFalse(connect(10, 11));
        angle.set(90);
        // At 90, a link rising 100 over a run of 1, about 89.4 degrees, is allowed.
        assertTrue(connect(1, 100));
        angle.set(0);
        // At 0, only a level link passes; a rise of 1 over 10, about 5.7 degrees, is refused.
        assertTrue(connect(10, 0));
        assertFalse(connect(10, 1));
    }

    private static boolean connect(int run, int rise) {
        return ChainConveyorConnectionHandler.validateAndConnect(new BlockPos(0, 64, 0), new BlockPos(run, 64 + rise, 0));
    }
}
