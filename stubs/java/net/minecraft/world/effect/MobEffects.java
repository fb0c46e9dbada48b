// Stand-in for Minecraft's MobEffects: the status effect constants the mod uses.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect LEVITATION = new MobEffect("levitation");
}
