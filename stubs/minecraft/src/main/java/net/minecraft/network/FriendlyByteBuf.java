// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer written first and then read from the start.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    /**
     * Fixed at 64 KiB, so writing past it throws BufferOverflowException, whereas Minecraft's
     * buffer wraps a Netty ByteBuf that grows.
     */
    private final ByteBuffer data = ByteBuffer.allocate(1 << 16);
    private int reader;

    public FriendlyByteBuf writeDouble(double value) {
        data.putDouble(value);
        return this;
    }

    public double readDouble() {
        reader += 8;
        return data.getDouble(reader - 8);
    }

    public FriendlyByteBuf writeInt(int value) {
        data.putInt(value);
        return this;
    }

    public int readInt() {
        reader += 4;
        return data.getInt(reader - 4);
    }

    public FriendlyByteBuf writeLong(long value) {
        data.putLong(value);
        return this;
    }

    public long readLong() {
        reader += 8;
        return data.getLong(reader - 8);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        data.put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return data.get(reader++) != 0;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        byte[] bytes = id.toString().getBytes(StandardCharsets.UTF_8);
        // The length prefix is a 4-byte int here, whereas Minecraft writes resource locations as
        // strings with a VarInt length.
        writeInt(bytes.length);
        data.put(bytes);
        return this;
    }

    public ResourceLocation m_130281_() {
        byte[] bytes = new byte[readInt()];
        data.get(reader, bytes);
        reader += bytes.length;
        return new ResourceLocation(new String(bytes, StandardCharsets.UTF_8));
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }
}
