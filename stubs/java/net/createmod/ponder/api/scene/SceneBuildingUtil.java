// Stand-in for Ponder's SceneBuildingUtil: position and selection helpers for scenes.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public static class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class Select {
        public Selection position(BlockPos pos) {
            return new Selection(Set.of(pos.immutable()));
        }

        public Selection position(int x, int y, int z) {
            return position(new BlockPos(x, y, z));
        }

        /** Every block of the box between the two corners, both included. */
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            Set<BlockPos> set = new LinkedHashSet<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                        set.add(new BlockPos(x, y, z));
            return new Selection(set);
        }
    }

    public static class Selection implements Iterable<BlockPos> {
        public final Set<BlockPos> positions;

        public Selection(Set<BlockPos> positions) {
            this.positions = positions;
        }

        public Selection add(Selection other) {
            Set<BlockPos> set = new LinkedHashSet<>(positions);
            set.addAll(other.positions);
            return new Selection(set);
        }

        @Override
        public Iterator<BlockPos> iterator() {
            return positions.iterator();
        }
    }
}
