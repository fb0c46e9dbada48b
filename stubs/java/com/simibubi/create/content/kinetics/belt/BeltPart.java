// Stand-in for Create's BeltPart: which part of a belt a segment is.
package com.simibubi.create.content.kinetics.belt;

import net.minecraft.util.StringRepresentable;

public enum BeltPart implements StringRepresentable {
    START, MIDDLE, END, PULLEY;
}
