// Stand-in for Minecraft's HolderLookup: access to registries while reading and writing data.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Passed through save/load calls; the stand-in's registries are the built-in ones. */
    interface Provider {
    }
}
