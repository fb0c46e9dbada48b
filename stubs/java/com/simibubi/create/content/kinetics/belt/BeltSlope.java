// Stand-in for Create's BeltSlope: the incline of a belt segment.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.util.StringRepresentable;

public enum BeltSlope implements StringRepresentable {
    HORIZONTAL, UPWARD, DOWNWARD, VERTICAL, SIDEWAYS;
}
