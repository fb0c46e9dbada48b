// Stand-in for Ponder's SceneBuilder: runs a scene's world edits on its level and records the other instructions.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuildingUtil.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    public final PonderScene scene;
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    protected void record(String kind, int duration, Object what) {
        scene.instructions.add(new PonderScene.Instruction(kind, duration, what));
    }

    public void title(String id, String title) {
        scene.id = id;
        scene.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = size;
    }

    public void scaleSceneView(float factor) {
        scene.scale = factor;
    }

    public void setSceneOffsetY(float offset) {
        scene.offsetY = offset;
    }

    public void showBasePlate() {
        scene.basePlateShown = true;
        record("showBasePlate", 0, null);
    }

    /** Waits: the scene level ticks as it would while the scene plays. */
    public void idle(int ticks) {
        record("idle", ticks, null);
        // Ponder only queues the wait and ticks the scene world during playback; here the ticks
        // run while the storyboard is built, so later instructions already see the ticked world.
        for (int i = 0; i < ticks; i++) {
            scene.level.tick();
            scene.ticks++;
            scene.onTick.accept(scene);
        }
    }

    public void addKeyframe() {
        scene.keyframes++;
        record("keyframe", 0, null);
    }

    public void markAsFinished() {
        scene.finished = true;
        record("finished", 0, null);
    }

    public WorldInstructions world() {
        return world;
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    public class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) {
            // fadeInDirection is ignored here; Ponder fades the section in from that side.
            scene.shown.addAll(selection.positions);
            record("showSection", 0, selection);
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            // fadeInDirection is ignored here as well.
            WorldSectionElement element = new WorldSectionElement(new LinkedHashSet<>(selection.positions));
            scene.sections.add(element);
            record("showIndependentSection", 0, element);
            return new ElementLink<>(element);
        }

        /** Moves the section by the offset; the end position is applied at once. */
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            link.get().offset = link.get().offset.add(offset);
            record("moveSection", duration, link.get());
        }

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // spawnParticles is ignored here; Ponder shows break particles for the replaced block
            // when it is true.
            scene.level.setBlock(pos, state, 3);
            record("setBlock", 0, pos);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            BlockEntity be = scene.level.getBlockEntity(pos);
            if (type.isInstance(be))
                modifier.accept(type.cast(be));
            record("modifyBlockEntity", 0, pos);
        }

        /** Saves each selected block entity of the type, lets the modifier edit the tag and loads it back. */
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type,
                Consumer<CompoundTag> modifier) {
            for (BlockPos pos : selection) {
                BlockEntity be = scene.level.getBlockEntity(pos);
                if (!type.isInstance(be))
                    continue;
                CompoundTag tag = be.saveWithFullMetadata(scene.level.registryAccess());
                modifier.accept(tag);
                be.loadWithComponents(tag, scene.level.registryAccess());
            }
            record("modifyBlockEntityNBT", 0, selection);
        }
    }

    public class OverlayInstructions {
        public TextBuilder showText(int duration) {
            TextBuilder text = new TextBuilder();
            record("text", duration, text);
            return text;
        }

        public InputBuilder showControls(Vec3 position, Pointing pointing, int duration) {
            InputBuilder input = new InputBuilder(position, pointing);
            record("controls", duration, input);
            return input;
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            record("outline", duration, new Outline(color, slot, selection));
        }

        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB box, int duration) {
            record("boxOutline", duration, new Outline(color, slot, box));
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            record("line", duration, new Outline(color, null, new Vec3[] { start, end }));
        }
    }

    /** An outline overlay: colour, slot and what it outlines (a Selection, an AABB or two Vec3 ends). */
    public record Outline(PonderPalette color, Object slot, Object shape) {
    }

    public static class TextBuilder {
        public String text;
        public Vec3 pointAt;
        public boolean nearTarget;
        public PonderPalette color;

        public TextBuilder text(String text) {
            this.text = text;
            return this;
        }

        public TextBuilder pointAt(Vec3 target) {
            this.pointAt = target;
            return this;
        }

        public TextBuilder placeNearTarget() {
            this.nearTarget = true;
            return this;
        }

        public TextBuilder colored(PonderPalette color) {
            this.color = color;
            return this;
        }
    }

    public static class InputBuilder {
        public final Vec3 position;
        public final Pointing pointing;
        public boolean rightClick, scroll, sneaking;
        public ItemStack item = ItemStack.EMPTY;

        InputBuilder(Vec3 position, Pointing pointing) {
            this.position = position;
            this.pointing = pointing;
        }

        public InputBuilder rightClick() {
            rightClick = true;
            return this;
        }

        public InputBuilder scroll() {
            scroll = true;
            return this;
        }

        public InputBuilder whileSneaking() {
            sneaking = true;
            return this;
        }

        public InputBuilder withItem(ItemStack stack) {
            item = stack.copy();
            return this;
        }
    }
}
