/*
 * Builds three Ponder tutorial scenes for the reinforced belt on a 9×9 base plate, each using the
 * same route from a pulley at grid (1,1,2) to one at (7,3,6), heading east out of the start and
 * south into the end. The public scene methods run overlays, keyframes and idles in sequence,
 * while the private helpers change the world directly: place puts both pulleys down and writes
 * their linked belt data, reshape rewrites the stored elevation edit on both ends, guide traces a
 * BeltPath as coloured lines, and animateCargo steps one item along the belt. Cargo and elevation
 * data live on the pulley block entities, so the helpers that touch them act on the blocks place
 * sets up, and each scene that uses them calls place first.
 */
package com.solsarel.beltsnpieces.client;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.solsarel.beltsnpieces.BeltCasings;
import com.solsarel.beltsnpieces.BeltPath;
import com.solsarel.beltsnpieces.BeltsNPieces;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ReinforcedBeltScenes {
    /**
     * Holds only static scene methods; the private constructor stops instantiation.
     */
    private ReinforcedBeltScenes() {
    }

    /**
     * Walks placement in the order the texts describe: start shaft, horizontal endpoint with a
     * guide line, curve style, height, then the final click; the belt blocks only appear at that
     * last click, through place.
     */
    public static void placement(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reinforced_belt_placement", "Placing Reinforced Belts");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.65F);
        scene.setSceneOffsetY(-0.5F);
        scene.showBasePlate();

        BlockPos start = util.grid().at(1, 1, 2);
        // flatEnd is end dropped to the start's height, y 1 instead of 3, standing for the
        // endpoint after the horizontal stage and before the height is chosen.
        BlockPos flatEnd = util.grid().at(7, 1, 6);
        BlockPos end = util.grid().at(7, 3, 6);
        ItemStack belt = new ItemStack(BeltsNPieces.REINFORCED_BELT.get());
        Vec3 first = Vec3.atCenterOf(start);
        Vec3 flat = Vec3.atCenterOf(flatEnd);
        Vec3 last = Vec3.atCenterOf(end);

        // Reveals the row at x 1 from z 0 to z 2, which ends at the start position, so the start
        // shaft shows before anything is placed; every scene reveals this same row.
        scene.world().showSection(util.select().fromTo(1, 1, 0, 1, 1, 2), Direction.DOWN);
        scene.idle(15);
        // Each idle runs a few ticks past its text, here 55 against 52, so one message clears
        // before the next appears.
        scene.overlay().showText(52).text("Reinforced Belts carry items around curves and between heights.")
                .pointAt(first).placeNearTarget();
        scene.idle(55);

        scene.addKeyframe();
        scene.overlay().showControls(first.add(0, .4, 0), Pointing.DOWN, 31).rightClick().withItem(belt);
        scene.overlay().showOutline(PonderPalette.GREEN, "reinforced_start", util.select().position(start), 70);
        scene.overlay().showText(46).text("Right-click a horizontal shaft to begin.").pointAt(first).placeNearTarget();
        scene.idle(52);
        // The preview uses EAST and SOUTH, the same end directions place writes into the pulleys,
        // so the guide's shape matches the belt placed later apart from its height.
        BeltPath preview = new BeltPath(start, flatEnd, Direction.EAST, Direction.SOUTH, 0);
        guide(scene, preview, PonderPalette.BLUE, 95);
        // The endpoint block grown by 0.025 on every side, so the outline sits just outside its
        // faces.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.BLUE, "reinforced_endpoint",
                new AABB(flatEnd).inflate(0.025), 95);
        scene.overlay().showText(55).text("Aim to choose the other end. Bring a shaft for a new endpoint.")
                .pointAt(flat).placeNearTarget();
        scene.idle(62);

        scene.overlay().showControls(flat.add(0, .5, 0), Pointing.DOWN, 38).scroll().whileSneaking().withItem(belt);
        // Same route with the last argument 1 instead of 0, shown as the alternative shape while
        // the curve-style text is up; place itself stores CurveStyle 0.
        guide(scene, new BeltPath(start, flatEnd, Direction.EAST, Direction.SOUTH, 1), PonderPalette.BLUE, 65);
        // The label points at the spot halfway along the preview's length rather than at either
        // end.
        scene.overlay().showText(42).text("Sneak-scroll to choose a curve style.")
                .pointAt(preview.atDistance(preview.length * .5)).placeNearTarget();
        scene.idle(49);

        scene.addKeyframe();
        scene.overlay().showControls(flat.add(0, .4, 0), Pointing.DOWN, 31).rightClick().withItem(belt);
        scene.overlay().showText(46).text("Right-click to lock the horizontal position.").colored(PonderPalette.GREEN)
                .pointAt(flat).placeNearTarget();
        scene.idle(52);
        // Spans from the lower corner of flatEnd to the far corner of end, x 7 to 8, y 1 to 4, z 6
        // to 7, covering the three-block column the height is picked from.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.BLUE, "reinforced_height",
                new AABB(flatEnd.getX(), flatEnd.getY(), flatEnd.getZ(), end.getX() + 1, end.getY() + 1, end.getZ() + 1)
                        .inflate(0.035),
                100);
        // The guide now runs to the raised end at y 3, the same route place builds.
        guide(scene, new BeltPath(start, end, Direction.EAST, Direction.SOUTH, 0), PonderPalette.BLUE, 100);
        scene.overlay().showText(58).text("Look up or down to set the height shown by the box.").pointAt(last)
                .placeNearTarget();
        scene.idle(65);

        scene.overlay().showControls(last.add(0, .4, 0), Pointing.DOWN, 31).rightClick().withItem(belt);
        scene.overlay().showText(42).text("Right-click again to place the belt.").colored(PonderPalette.GREEN)
                .pointAt(last).placeNearTarget();
        // The belt appears here while the final right-click prompt is still on screen.
        place(scene, util, start, end);
        scene.idle(49);

        scene.addKeyframe();
        // Shows the shaft item with no click action, standing in for the crosshair readout.
        scene.overlay().showControls(last.add(0, .4, 0), Pointing.DOWN, 35).withItem(AllBlocks.SHAFT.asStack());
        scene.overlay().showText(58).text("The crosshair shows how many belts and shafts you need.").pointAt(last)
                .placeNearTarget();
        scene.idle(65);
        scene.overlay().showText(49).text("Keep the route clear and within the length limit.")
                .colored(PonderPalette.RED).pointAt(new Vec3(4.5, 2.6, 3.5)).placeNearTarget();
        scene.idle(55);
        scene.markAsFinished();
    }

    /**
     * Shows wrench reshaping by replaying elevation edits in small steps, then drives the belt and
     * sends one item along it.
     */
    public static void adjustments(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reinforced_belt_adjustments", "Adjusting and Driving Reinforced Belts");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.65F);
        scene.setSceneOffsetY(-0.5F);
        scene.showBasePlate();
        BlockPos start = util.grid().at(1, 1, 2);
        BlockPos end = util.grid().at(7, 3, 6);

        scene.world().showSection(util.select().fromTo(1, 1, 0, 1, 1, 2), Direction.DOWN);
        // The belt is already in place when this scene starts; there is no placement build-up as
        // in the first scene.
        place(scene, util, start, end);
        scene.idle(16);
        // Built from the same settings place writes but without any elevation edits, so it
        // describes the unreshaped route; it only locates the midpoint and moves cargo.
        BeltPath path = new BeltPath(start, end, Direction.EAST, Direction.SOUTH, 0);
        Vec3 middle = path.point(.5);
        ItemStack wrench = AllItems.WRENCH.asStack();
        scene.overlay().showText(52).text("Use a wrench to reshape a placed belt. Endpoints stay fixed.")
                .pointAt(middle).placeNearTarget();
        scene.idle(58);

        scene.addKeyframe();
        scene.overlay().showControls(middle.add(0, .5, 0), Pointing.DOWN, 46).rightClick().withItem(wrench);
        scene.overlay().showText(55).text("Hold right-click with a wrench. Look up or down to change height.")
                .pointAt(middle).placeNearTarget();
        scene.idle(29);
        // Twenty steps two ticks apart raise Height from 0.05 to 1 over 40 ticks, step 10 writing
        // 0.5; step / 20D must divide as floating point, since step / 20 would give 0 for every
        // step but the last.
        for (int step = 1; step <= 20; step++) {
            reshape(scene, util, start, end, step / 20D, 0D, 0D);
            scene.idle(2);
        }
        scene.idle(15);
        scene.overlay().showControls(middle.add(0, 1.5, 0), Pointing.DOWN, 46).scroll().withItem(wrench);
        scene.overlay().showText(52).text("Keep holding and scroll to move the section horizontally.")
                .pointAt(middle.add(0, 1, 0)).placeNearTarget();
        scene.idle(26);
        // Height stays at 1, where the first loop left it, while X climbs the same way, so the
        // raised section then slides sideways; Z stays 0 in both loops.
        for (int step = 1; step <= 20; step++) {
            reshape(scene, util, start, end, 1D, step / 20D, 0D);
            scene.idle(2);
        }
        scene.idle(15);
        scene.overlay().showText(46).text("Release to apply. Left-click to reset the adjustment.")
                .colored(PonderPalette.GREEN).pointAt(middle.add(1, 1, 0)).placeNearTarget();
        scene.idle(52);

        scene.addKeyframe();
        // Speed goes to both ends with opposite signs, the revealed row including the start pulley
        // at -64 and the end pulley at 64.
        scene.world().setKineticSpeed(util.select().fromTo(1, 1, 0, 1, 1, 2), -64.0F);
        scene.world().setKineticSpeed(util.select().position(end), 64.0F);
        scene.overlay().showText(58).text("Power either endpoint to drive the belt.")
                .pointAt(Vec3.atCenterOf(start)).placeNearTarget();
        animateCargo(scene, start, path, 60);
        // Removes the ingot animateCargo leaves at 95% of the path, so it is gone before the
        // closing warning.
        scene.world().modifyBlockEntity(start, ReinforcedPulleyBlockEntity.class, pulley -> pulley.cargo.clear());
        scene.overlay().showText(46).text("Leave room for the whole curve.").colored(PonderPalette.RED)
                .pointAt(middle.add(1, 1, 0)).placeNearTarget();
        scene.idle(52);
        scene.markAsFinished();
    }

    /**
     * Shows items riding the belt, then dye and casing applied by writing NBT straight into both
     * pulleys; the dismantling step shows only controls and text and changes nothing in the world.
     */
    public static void transport(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reinforced_belt_transport", "Transport, Casing and Removal");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(.65f);
        scene.showBasePlate();
        BlockPos start = util.grid().at(1, 1, 2), end = util.grid().at(7, 3, 6);
        scene.world().showSection(util.select().fromTo(1, 1, 0, 1, 1, 2), Direction.DOWN);
        place(scene, util, start, end);
        scene.idle(16);
        BeltPath path = new BeltPath(start, end, Direction.EAST, Direction.SOUTH, 0);
        Vec3 middle = path.point(.5);
        scene.overlay().showText(52).text("Items follow the curve, even uphill.").pointAt(middle).placeNearTarget();
        // 80 ticks here, slower than the 60 used when showing the drive in the adjustments scene.
        animateCargo(scene, start, path, 80);
        scene.world().modifyBlockEntity(start, ReinforcedPulleyBlockEntity.class, p -> p.cargo.clear());

        scene.addKeyframe();
        scene.overlay().showControls(middle.add(0, .5, 0), Pointing.DOWN, 35).rightClick()
                .withItem(new ItemStack(Items.BLUE_DYE));
        // The selection joins both positions, so the same blue dye id reaches start and end and
        // the two halves of the belt agree.
        scene.world().modifyBlockEntityNBT(util.select().position(start).add(util.select().position(end)),
                ReinforcedPulleyBlockEntity.class, t -> t.putInt("BeltColor", DyeColor.BLUE.getId()));
        scene.overlay().showText(52).text("Right-click with dye to colour the whole belt.").pointAt(middle)
                .placeNearTarget();
        scene.idle(58);

        scene.overlay().showControls(middle.add(0, .5, 0), Pointing.DOWN, 35).rightClick()
                .withItem(AllBlocks.BRASS_CASING.asStack());
        // Writes the brass casing to both ends under CasingId as the string form of
        // BeltCasings.BRASS.
        scene.world().modifyBlockEntityNBT(util.select().position(start).add(util.select().position(end)),
                ReinforcedPulleyBlockEntity.class, t -> t.putString("CasingId", BeltCasings.BRASS.toString()));
        scene.overlay().showText(55)
                .text("Apply casing to cover the belt. Wrench its side or underside to remove it.").pointAt(middle)
                .placeNearTarget();
        scene.idle(62);

        scene.addKeyframe();
        scene.overlay().showControls(Vec3.atCenterOf(end), Pointing.DOWN, 38).rightClick().whileSneaking()
                .withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(58)
                .text("Sneak-right-click an endpoint with a wrench to dismantle and recover the belts.")
                .pointAt(Vec3.atCenterOf(end)).placeNearTarget();
        scene.idle(65);
        scene.markAsFinished();
    }

    // Spawns one ingot on the belt and moves it from 5% to 95% of the path, one step per tick.
    private static void animateCargo(CreateSceneBuilder scene, BlockPos start, BeltPath path, int ticks) {
        // Starts from an empty cargo list, so any earlier item is dropped and the new ingot is the
        // first entry the loop below moves; its reference heading is taken from the path at its
        // starting distance.
        scene.world().modifyBlockEntity(start, ReinforcedPulleyBlockEntity.class, pulley -> {
            pulley.cargo.clear();
            ReinforcedPulleyBlockEntity.Cargo item = new ReinforcedPulleyBlockEntity.Cargo(
                    new ItemStack(Items.IRON_INGOT), path.length * .05, 0);
            item.referenceHeading = ReinforcedPulleyBlockEntity.beltHeading(path, item.distance);
            pulley.cargo.add(item);
        });
        for (int tick = 1; tick <= ticks; tick++) {
            // .9 * tick is a double before it is divided by ticks, so the fraction does not
            // truncate; with ticks 60, tick 30 gives .05 + .45 = .5 and the last tick gives .95.
            double progress = .05 + .9 * tick / ticks;
            scene.world().modifyBlockEntity(start, ReinforcedPulleyBlockEntity.class, pulley -> {
                // Skips the step once the list has been emptied.
                if (pulley.cargo.isEmpty())
                    return;
                ReinforcedPulleyBlockEntity.Cargo item = pulley.cargo.getFirst();
                // The distance scales the pulley's own path length, while the spawn distance used
                // the passed path's length.
                double distance = pulley.path().length * progress;
                // The old distance moves into previous before the new one is written, so previous
                // and current stay one step apart; the visual fields get the same values as the
                // logical ones.
                item.previous = item.distance;
                item.visualPrevious = item.visualDistance;
                item.distance = distance;
                item.visualDistance = distance;
            });
            // Each modification is queued in the scene, and idle(1) spaces them one tick apart.
            scene.idle(1);
        }
    }

    /**
     * Draws the path as straight segments over every eighth sample, each from samples[i] to
     * samples[i + 8] clamped to index SAMPLES, so the array must hold SAMPLES + 1 points; with a
     * sample count of 20 the segments would be 0–8, 8–16 and 16–20.
     */
    private static void guide(CreateSceneBuilder scene, BeltPath path, PonderPalette color, int duration) {
        for (int i = 0; i < BeltPath.SAMPLES; i += 8)
            scene.overlay().showLine(color, path.samples[i], path.samples[Math.min(BeltPath.SAMPLES, i + 8)], duration);
    }

    /**
     * Puts both pulley blocks down, animates the end into view, and writes matching belt data into
     * both.
     */
    private static void place(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos start, BlockPos end) {
        // The start pulley turns on the Z axis and the end on X, each at right angles to the
        // direction stored for that end, EAST and SOUTH.
        scene.world().setBlock(start,
                BeltsNPieces.PULLEY.get().defaultBlockState()
                        .setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z),
                false);
        scene.world().setBlock(end,
                BeltsNPieces.PULLEY.get().defaultBlockState()
                        .setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X),
                false);
        // Only the end gets its own section; the start sits inside the row each scene reveals
        // before calling place.
        ElementLink<WorldSectionElement> endpoint = scene.world().showIndependentSection(util.select().position(end),
                Direction.DOWN);
        // A zero-tick move lifts the end half a block, then a 10-tick move lowers it back, so it
        // drops into place.
        scene.world().moveSection(endpoint, new Vec3(0, .5, 0), 0);
        scene.world().moveSection(endpoint, new Vec3(0, -.5, 0), 10);
        // Link both pulleys to each other as one belt, with the start as controller.
        for (BlockPos pos : new BlockPos[] { start, end })
            scene.world().modifyBlockEntityNBT(util.select().position(pos), ReinforcedPulleyBlockEntity.class, t -> {
                // pos is the loop variable, fresh per iteration, so each lambda writes its own
                // end; the other position is picked by comparing pos with start.
                t.putLong("Peer", (pos.equals(start) ? end : start).asLong());
                t.putBoolean("Controller", pos.equals(start));
                // Both ends store the same route settings, matching the BeltPath the scenes build
                // with EAST, SOUTH and 0.
                t.putInt("StartDirection", Direction.EAST.get3DDataValue());
                t.putInt("EndDirection", Direction.SOUTH.get3DDataValue());
                t.putInt("CurveStyle", 0);
                t.putInt("PathRevision", 3);
                t.putInt("BeltColor", -1);
                t.putInt("Ratio", -1);
                t.putInt("PaidBelts", 0);
                t.putLong("PlacementTime", Long.MIN_VALUE);
                // An empty edit list leaves the belt unreshaped until reshape replaces it.
                t.put("ElevationEdits", new ListTag());
            });
    }

    /**
     * Writes a single elevation edit centred at 0.5 to both pulleys, replacing the whole list
     * rather than adding to it, so each call in the animation loops overrides the last and only
     * the latest Height, X and Z count.
     */
    private static void reshape(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos start, BlockPos end,
            double height,
            double x, double z) {
        scene.world().modifyBlockEntityNBT(util.select().position(start).add(util.select().position(end)),
                ReinforcedPulleyBlockEntity.class, t -> {
                    CompoundTag edit = new CompoundTag();
                    edit.putDouble("Center", .5);
                    edit.putDouble("Height", height);
                    edit.putDouble("X", x);
                    edit.putDouble("Z", z);
                    ListTag edits = new ListTag();
                    edits.add(edit);
                    t.put("ElevationEdits", edits);
                });
    }
}
