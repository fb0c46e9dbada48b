// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water), with its default fluid state.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState;

    Fluid(String name) {
        this.name = name;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isSame(Fluid other) { return other == this; }

    @Override
    public String toString() { return name; }
}
