// Stand-in for Ponder's PonderScene: one scene's level, settings and recorded instructions.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PonderScene {
    public final Level level;
    public final List<Instruction> instructions = new ArrayList<>();
    /** Positions of the base section shown so far. */
    public final Set<BlockPos> shown = new LinkedHashSet<>();
    /** Independent sections, in the order they were shown. */
    public final List<WorldSectionElement> sections = new ArrayList<>();
    public String id, title;
    public int basePlateX, basePlateZ, basePlateSize;
    public float scale = 1, offsetY;
    public boolean basePlateShown, finished;
    public int keyframes, ticks;
    /** Called after every tick of the scene level while the scene idles (a run may watch the scene play). */
    public Consumer<PonderScene> onTick = scene -> {
    };

    public PonderScene(Level level) {
        this.level = level;
    }

    /** One scene instruction: its kind, its duration in ticks and what it shows or changes. */
    public record Instruction(String kind, int duration, Object what) {
    }
}
