package net.sylania.streamprotocol.request;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import net.sylania.streamprotocol.parser.NeedMoreException;
import net.sylania.streamprotocol.parser.ReadStream;

/**
 * Binary ReadStream over a ByteBuf, big-endian. Messages are not framed: when a message is not
 * whole yet, its read throws NeedMoreException, the stream rewinds to the message's start and
 * parses it again once more bytes arrive.
 */
public class ByteBufReadStream extends ReadStream {

    private static final int READ_SIZE = 8192;

    private ByteBuf buf;
    /**
     * True when the buffer collects input for this stream; false when it is the caller's.
     */
    private final boolean own;

    public ByteBufReadStream() {
        this(false);
    }

    /**
     * The stream collects its input in a buffer of its own, from the pool when pooled is true.
     * release() frees it.
     */
    public ByteBufReadStream(boolean pooled) {
        this.buf = pooled ? PooledByteBufAllocator.DEFAULT.heapBuffer() : Unpooled.buffer();
        this.own = true;
    }

    /**
     * Reads the caller's buffer, which stays the caller's.
     */
    public ByteBufReadStream(ByteBuf buf) {
        this.buf = buf;
        this.own = false;
    }

    public void parse(Parser parser) {
        parseBuffered(parser);
    }

    /**
     * Adds the readable bytes of buf to what is left from earlier calls, then parses every whole
     * message.
     */
    public void parse(ByteBuf buf, Parser parser) {
        this.buf.writeBytes(buf);
        parseBuffered(parser);
    }

    /**
     * One blocking read from the input, then every whole message is parsed. Returns the number of
     * bytes read, less than zero at the end of the input.
     */
    public int parse(InputStream in, Parser parser) throws IOException {
        buf.ensureWritable(READ_SIZE);
        int read = buf.writeBytes(in, READ_SIZE);
        if (read > 0) {
            parseBuffered(parser);
        }
        return read;
    }

    /**
     * Reads the input to its end, then parses it; input that ends inside a message fails.
     */
    public void parseToEof(InputStream in, Parser parser) throws IOException {
        do {
            buf.ensureWritable(READ_SIZE);
        } while (buf.writeBytes(in, READ_SIZE) >= 0);
        parseBuffered(parser);
        if (buf.isReadable()) {
            throw new EOFException("input ends inside a message");
        }
    }

    private void parseBuffered(Parser parser) {
        while (buf.isReadable()) {
            int start = buf.readerIndex();
            try {
                parser.parseStream(this);
            } catch (NeedMoreException e) {
                buf.readerIndex(start);
                break;
            }
            if (buf.readerIndex() == start) {
                break;
            }
        }
        if (own) {
            buf.discardReadBytes();
        }
    }

    public void release() {
        if (own && buf != null && buf.refCnt() > 0) {
            buf.release();
        }
    }

    private void need(int length) {
        if (buf.readableBytes() < length) {
            throw new NeedMoreException();
        }
    }

    @Override
    protected boolean parseBoolean() throws NeedMoreException {
        return parseByte() != 0;
    }

    @Override
    protected byte parseByte() throws NeedMoreException {
        need(1);
        return buf.readByte();
    }

    @Override
    protected short parseShort() throws NeedMoreException {
        need(2);
        return buf.readShort();
    }

    @Override
    protected int parseInt() throws NeedMoreException {
        need(4);
        return buf.readInt();
    }

    @Override
    protected long parseLong() throws NeedMoreException {
        need(8);
        return buf.readLong();
    }

    @Override
    protected float parseFloat() throws NeedMoreException {
        need(4);
        return buf.readFloat();
    }

    @Override
    protected byte[] parseBytes(int length) throws NeedMoreException {
        need(length);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    @Override
    public void clear() {
        buf.skipBytes(buf.readableBytes());
    }
}
