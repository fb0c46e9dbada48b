// Stand-in for Minecraft's NumericTag: a number-valued NBT tag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber()); }

    @Override
    public int hashCode() { return getAsNumber().hashCode(); }
}
