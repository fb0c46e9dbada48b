// Stand-in for Minecraft's FluidState: the fluid held in a block position.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    @Override
    public String toString() { return "FluidState{" + type + "}"; }
}
