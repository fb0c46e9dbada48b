// Stand-in for Create's BehaviourType: the key a smart block entity files a behaviour under.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
