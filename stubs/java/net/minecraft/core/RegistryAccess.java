// Stand-in for Minecraft's RegistryAccess: the registries a level or connection knows.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Answers from the built-in registries. */
    RegistryAccess BUILT_IN = new RegistryAccess() {};
}
