/*
 * Maps each primitive write onto the same-sized Netty ByteBuf write. byteBuf() must point the
 * stream at a buffer before any write, and it can later point the same stream at another buffer.
 */
package net.sylania.streamprotocol.request;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.sylania.streamprotocol.parser.WriteStream;

/**
 * Binary WriteStream into a ByteBuf that its caller owns, big-endian. A String is its UTF-8 byte
 * length then its bytes; null is length -1.
 */
public class ByteBufWriteStream extends WriteStream {

    private ByteBuf buf;

    public ByteBufWriteStream byteBuf(ByteBuf buf) {
        this.buf = buf;
        return this;
    }

    @Override
    protected void writeNull() {
        buf.writeInt(-1);
    }

    @Override
    public void writeInt(int value) {
        buf.writeInt(value);
    }

    @Override
    public void writeLong(long value) {
        buf.writeLong(value);
    }

    @Override
    public void writeBoolean(boolean value) {
        // Netty writes one byte, 1 or 0.
        buf.writeBoolean(value);
    }

    @Override
    public void writeByte(byte value) {
        buf.writeByte(value);
    }

    @Override
    public void writeString(String value) {
        // The length counts UTF-8 bytes, not chars: "é" is written as length 2, then two bytes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    @Override
    public void writeShort(short value) {
        buf.writeShort(value);
    }

    @Override
    protected void writeFloat(float value) {
        buf.writeFloat(value);
    }

    @Override
    public void writeBytes(byte[] values) {
        // No length prefix here; writeObject adds one for byte[] values.
        buf.writeBytes(values);
    }
}
