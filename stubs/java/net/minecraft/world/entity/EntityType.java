// Stand-in for Minecraft's EntityType: the kind of an entity (named, as spawn predicates receive it).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
