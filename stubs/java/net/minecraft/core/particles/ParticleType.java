// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    @Override
    public String toString() {
        var id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? "unregistered particle" : id.toString();
    }
}
