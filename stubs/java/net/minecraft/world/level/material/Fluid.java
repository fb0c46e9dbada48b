// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water, lava), with its default fluid state.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final boolean source;
    private Fluid family;
    private final FluidState defaultState;

    Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
        this.family = this;
        this.defaultState = new FluidState(this);
    }

    /** Joins a flowing fluid to its source, so isSame answers true across the pair. */
    Fluid flowingOf(Fluid sourceFluid) {
        family = sourceFluid;
        return this;
    }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isSource() { return source; }

    public boolean isSame(Fluid other) { return other != null && other.family == family; }

    @Override
    public String toString() { return name; }
}
