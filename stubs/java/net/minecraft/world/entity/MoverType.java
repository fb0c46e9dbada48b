// Stand-in for Minecraft's MoverType: the cause of an entity move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
