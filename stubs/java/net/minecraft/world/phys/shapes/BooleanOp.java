// Stand-in for Minecraft's BooleanOp: how two shapes' cells combine in a join.
package net.minecraft.world.phys.shapes;

/**
 * Only three of Minecraft's sixteen operations exist here.
 */
public interface BooleanOp {
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp FIRST = (a, b) -> a;

    boolean apply(boolean first, boolean second);
}
