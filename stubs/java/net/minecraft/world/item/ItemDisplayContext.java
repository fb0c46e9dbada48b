// Stand-in for Minecraft's ItemDisplayContext: where an item model is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    HEAD,
    GUI,
    FIXED
}
