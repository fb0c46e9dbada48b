// Stand-in for Create's BehaviourType: the key a smart block entity files a behaviour under.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
}
