/*
 * Scripts the belt void's Ponder scene. stage lays and spins a seven-segment belt, and install
 * drops the void onto its middle. passage then runs three keyframed phases: items pass, the
 * blocked output backs items up to the void and they vanish, then the output is cleared and items
 * pass again. VOID and START are shared positions that the calls must agree on.
 */
package com.solsarel.beltsnpieces.client;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.simibubi.create.foundation.ponder.element.BeltItemElement;
import com.solsarel.beltsnpieces.BeltVoidBlock;
import com.solsarel.beltsnpieces.BeltVoidBlockEntity;
import com.solsarel.beltsnpieces.BeltsNPieces;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class BeltVoidScenes {
    private BeltVoidScenes() {
    }

    private static final BlockPos VOID = new BlockPos(4, 2, 4);
    private static final BlockPos START = new BlockPos(4, 1, 1);

    /**
     * Must run first: later steps rely on the belt at x 4, y 1, z 1 to 7 being placed, linked and
     * moving.
     */
    private static CreateSceneBuilder stage(final SceneBuilder builder, final SceneBuildingUtil util, final String id, final String title) {
        final CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title(id, title);
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.7f);
        scene.showBasePlate();
        for (int z = 1; z <= 7; z++) {
            final BlockPos pos = new BlockPos(4, 1, z);
            scene.world().setBlock(pos,
                    AllBlocks.BELT.getDefaultState()
                            .setValue(BeltBlock.HORIZONTAL_FACING, Direction.SOUTH)
                            .setValue(BeltBlock.SLOPE, BeltSlope.HORIZONTAL)
                            .setValue(BeltBlock.PART, z == 1 ? BeltPart.START : z == 7 ? BeltPart.END : BeltPart.MIDDLE),
                    false);
            // Index counts from the controller, so z 1 to 7 map to 0 to 6. Each entity is told
            // START is its controller and the length is 7, so the segments act as one belt.
            final int index = z - 1;
            scene.world().modifyBlockEntity(pos, BeltBlockEntity.class, belt -> {
                belt.setController(START);
                belt.beltLength = 7;
                belt.index = index;
            });
        }
        // Shows the segments one by one, 3 ticks apart, so the belt appears to build along z.
        for (int z = 1; z <= 7; z++) {
            scene.world().showSection(util.select().position(4, 1, z), Direction.DOWN);
            scene.idle(3);
        }
        scene.world().setKineticSpeed(util.select().fromTo(4, 1, 1, 4, 1, 7), 32f);
        scene.idle(20);
        return scene;
    }

    private static void install(final CreateSceneBuilder scene, final SceneBuildingUtil util) {
        final Vec3 target = Vec3.atCenterOf(VOID);
        scene.overlay().showControls(target, Pointing.DOWN, 40).rightClick()
                .withItem(new ItemStack(BeltsNPieces.BELT_VOID_ITEM.get()));
        // VOID sits one block above belt segment z 4, which is why the scene text points at
        // VOID.below().
        scene.world().setBlock(VOID, BeltsNPieces.BELT_VOID.get().defaultBlockState().setValue(BeltVoidBlock.FACING, Direction.NORTH), false);
        final ElementLink<WorldSectionElement> housing = scene.world().showIndependentSection(util.select().position(VOID), Direction.DOWN);
        // Jumps the section up half a block instantly, then lowers it over 10 ticks, so it looks
        // as if it is set down.
        scene.world().moveSection(housing, new Vec3(0d, 0.5d, 0d), 0);
        scene.world().moveSection(housing, new Vec3(0d, -0.5d, 0d), 10);
        scene.idle(45);
    }

    public static void passage(final SceneBuilder builder, final SceneBuildingUtil util) {
        final CreateSceneBuilder scene = stage(builder, util, "belt_void_passage", "Clearing Belt Overflow");

        scene.overlay().showText(55).text("Place a Belt Void on a section of a moving Create belt.")
                .pointAt(Vec3.atCenterOf(VOID.below())).placeNearTarget();
        install(scene, util);
        scene.idle(15);

        scene.world().createItemOnBelt(new BlockPos(4, 1, 2), Direction.UP, new ItemStack(Items.IRON_INGOT));
        scene.overlay().showText(50).text("Items pass through while the output is clear.")
                .colored(PonderPalette.GREEN).pointAt(Vec3.atCenterOf(VOID)).placeNearTarget();
        scene.idle(65);
        scene.world().removeItemsFromBelt(START);

        scene.addKeyframe();
        // Stone just past the END segment blocks the belt's output.
        scene.world().setBlock(new BlockPos(4, 1, 8), Blocks.STONE.defaultBlockState(), false);
        scene.world().showSection(util.select().position(4, 1, 8), Direction.DOWN);
        // Stalled stacks at z 7, 6 and 5 stand for the backed-up queue, filling in back to front
        // toward the void.
        for (int z = 7; z >= 5; z--) {
            final ElementLink<BeltItemElement> waiting =
                    scene.world().createItemOnBelt(new BlockPos(4, 1, z), Direction.UP, new ItemStack(Items.COBBLESTONE, 16));
            scene.world().stallBeltItem(waiting, true);
            scene.idle(8);
        }
        final ElementLink<BeltItemElement> queued =
                scene.world().createItemOnBelt(VOID.below(), Direction.UP, new ItemStack(Items.COBBLESTONE, 16));
        scene.world().stallBeltItem(queued, true);
        scene.overlay().showText(60)
                .text("When the output backs up to this section, the Belt Void destroys the excess items.")
                .pointAt(Vec3.atCenterOf(VOID.below())).placeNearTarget();
        scene.idle(40);
        // Empties the stack under the void to show it being destroyed. It then sends block event 1
        // with parameter 0 to the void's block entity.
        scene.world().changeBeltItemTo(queued, ItemStack.EMPTY);
        scene.world().modifyBlockEntity(VOID, BeltVoidBlockEntity.class, be -> be.triggerEvent(1, 0));
        scene.idle(25);
        scene.overlay().showText(45).text("Voided items are gone for good.")
                .colored(PonderPalette.RED).pointAt(Vec3.atCenterOf(VOID)).placeNearTarget();
        scene.idle(50);

        scene.addKeyframe();
        // Replacing the stone with air opens the output again. START is the controller, so the
        // removal calls clear the whole belt.
        scene.world().setBlock(new BlockPos(4, 1, 8), Blocks.AIR.defaultBlockState(), false);
        scene.world().removeItemsFromBelt(START);
        scene.world().createItemOnBelt(new BlockPos(4, 1, 2), Direction.UP, new ItemStack(Items.IRON_INGOT));
        scene.overlay().showText(50).text("Clear the output and items pass through again.")
                .colored(PonderPalette.GREEN).pointAt(Vec3.atCenterOf(VOID)).placeNearTarget();
        scene.idle(65);
        scene.world().removeItemsFromBelt(START);

        scene.markAsFinished();
    }
}
