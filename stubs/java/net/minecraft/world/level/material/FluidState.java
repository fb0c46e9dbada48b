// Stand-in for Minecraft's FluidState: the fluid held in a block position.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty() && type.isSource(); }

    public boolean is(Fluid fluid) { return type == fluid; }

    @Override
    public String toString() { return "FluidState{" + type + "}"; }
}
