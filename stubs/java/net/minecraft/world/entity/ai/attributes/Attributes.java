// Stand-in for Minecraft's Attributes: the attribute constants the mod and host use.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute STEP_HEIGHT = new Attribute(0.6, 0.0, 10.0);
}
