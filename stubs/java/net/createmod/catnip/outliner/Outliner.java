// Stand-in for Catnip's Outliner: the client's outlines (lines and boxes), kept by key.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.theme.Color;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return put(slot, new Outline(start, end, null));
    }

    public OutlineParams showAABB(Object slot, AABB box) {
        return put(slot, new Outline(null, null, box));
    }

    private OutlineParams put(Object slot, Outline outline) {
        outlines.put(slot, outline);
        return outline.params;
    }

    /** Client tick: drops the outlines not shown again since the last tick. */
    public void tickOutlines() {
        outlines.values().removeIf(outline -> !outline.refreshed);
        outlines.values().forEach(outline -> outline.refreshed = false);
    }

    public Map<Object, Outline> getOutlines() {
        return outlines;
    }

    public void remove(Object slot) {
        outlines.remove(slot);
    }

    /** A kept outline: a line (start, end) or a box, with its params. */
    public static final class Outline {
        public final Vec3 start, end;
        public final AABB box;
        public final OutlineParams params = new OutlineParams();
        boolean refreshed = true;

        Outline(Vec3 start, Vec3 end, AABB box) {
            this.start = start;
            this.end = end;
            this.box = box;
        }
    }

    /** What the caller sets on an outline. */
    public static final class OutlineParams {
        public Color color;
        public float lineWidth = 1 / 32f;

        public OutlineParams colored(Color color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }
    }
}
