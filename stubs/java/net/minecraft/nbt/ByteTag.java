// Stand-in for Minecraft's ByteTag: an NBT byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Always allocates a new tag, unlike Minecraft, which returns one cached tag per byte value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value); }

    @Override
    public String toString() { return value + "b"; }
}
