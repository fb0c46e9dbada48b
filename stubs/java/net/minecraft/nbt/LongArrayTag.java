// Stand-in for Minecraft's LongArrayTag: an NBT array of long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public Tag copy() { return new LongArrayTag(data.clone()); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag a && Arrays.equals(a.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints plain Java array text, while Minecraft's LongArrayTag prints SNBT such as [L;1L,2L].
     */
    @Override
    public String toString() { return Arrays.toString(data); }
}
