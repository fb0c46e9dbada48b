// Stand-in for Minecraft's NbtIo: binary NBT writing and reading.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /** The tag's type byte, then its payload; an end byte alone for null. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag == null ? Tag.TAG_END : tag.getId());
        if (tag != null) tag.write(out);
    }

    /**
     * Returns null for an end byte and takes no NbtAccounter, so there is no byte quota;
     * Minecraft's readAnyTag returns EndTag.INSTANCE and charges every read against the accounter.
     */
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte type = in.readByte();
        return type == Tag.TAG_END ? null : read(type, in, 0);
    }

    private static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tag too deeply nested");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = length(in); i > 0; i--) list.add(read(elementType, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) compound.put(in.readUTF(), read(t, in, depth + 1));
                return compound;
            }
            // Short and byte-array tags land here and fail, although Minecraft reads every NBT
            // type.
            default: throw new IOException("Invalid tag id " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > (1 << 24)) throw new IOException("Invalid NBT length " + n);
        return n;
    }
}
