// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with game-type read/write helpers (no netty).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {}

    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** The written bytes not read yet. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public FriendlyByteBuf writeByte(int v) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2 + 16);
        data[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read (" + writerIndex + " written)");
        return data[readerIndex++];
    }

    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    /** Big-endian, like netty. */
    public FriendlyByteBuf writeLong(long v) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (v >> shift));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    /** Binary NBT (type byte, then payload); null writes an end byte. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
            for (byte b : bytes.toByteArray()) writeByte(b);
            return this;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
    }

    /** The compound writeNbt wrote; null for a written null. */
    public CompoundTag readNbt() {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex);
            int before = in.available();
            Tag tag = NbtIo.readAnyTag(new DataInputStream(in));
            readerIndex += before - in.available();
            // Throws IllegalStateException and applies no size quota, where Minecraft throws a
            // DecoderException and limits the read through an NbtAccounter.
            if (tag != null && !(tag instanceof CompoundTag)) throw new IllegalStateException("Expected a compound tag, got type " + tag.getId());
            return (CompoundTag) tag;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }
}
