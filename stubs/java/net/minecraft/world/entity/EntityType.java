// Stand-in for Minecraft's EntityType: the kind of an entity (as spawn predicates receive it).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
