// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds used here.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = register("dust");

    private ParticleTypes() {}

    private static <T extends ParticleOptions> ParticleType<T> register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new ParticleType<T>());
    }
}
