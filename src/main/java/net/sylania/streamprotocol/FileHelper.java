/*
 * Encodes objects into bytes with ByteBufWriteStream and decodes them back with ByteBufReadStream,
 * for byte arrays, files, streams and Netty buffers. The byte array and file readers open a stream
 * and delegate to read(InputStream, ...). The byte array and file writers delegate to
 * write(OutputStream, ...). The readers and the stream writer log failures through Logger and
 * return a default instead of throwing. readBuf, writeBuf and write(File, ...) can let exceptions
 * reach the caller.
 */
package net.sylania.streamprotocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import net.sylania.streamprotocol.parser.NeedMoreException;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.request.ByteBufReadStream;
import net.sylania.streamprotocol.request.ByteBufWriteStream;

public class FileHelper {

    public static <T> T read(InputStream stream, Reader<T> reader, T defaultValue) {
        ByteBufReadStream byteBufReadStream = new ByteBufReadStream(true);
        try {
            // The anonymous parser can only write into an effectively final holder, so the decoded
            // value passes through an AtomicReference.
            AtomicReference<T> result = new AtomicReference<>();
            byteBufReadStream.parseToEof(stream, new ReadStream.Parser() {
                @Override
                public void parseStream(ReadStream source) throws NeedMoreException {
                    result.set(reader.read(source));
                }
            });
            // A reader that yields null is treated like a failure and gives defaultValue.
            return result.get() != null ? result.get() : defaultValue;
        } catch (Throwable e) {
            Logger.error(e);
            return defaultValue;
        } finally {
            // The read stream is released on every path, whether the read succeeds or fails.
            byteBufReadStream.release();
        }
    }

    public static <T> T read(byte[] bytes, Reader<T> reader, T defaultValue) {
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            return read(inputStream, reader, defaultValue);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static <T> T read(File file, Reader<T> reader, T defaultValue) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return read(inputStream, reader, defaultValue);
        } catch (FileNotFoundException e) {
            return defaultValue;
        } catch (Throwable e) {
            Logger.error(e);
            return defaultValue;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encoding errors are logged inside write(OutputStream, ...) rather than thrown. When encoding
     * itself fails, nothing is copied and this returns an empty array.
     */
    public static byte[] write(Object... objects) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            write(outputStream, objects);
            return outputStream.toByteArray();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // The returned pooled buffer is not released here; the caller owns it.
    public static ByteBuf writeBuf(Object... objects) {
        ByteBuf byteBuf = PooledByteBufAllocator.DEFAULT.buffer();
        new ByteBufWriteStream().byteBuf(byteBuf).write(objects);
        return byteBuf;
    }

    /**
     * Decodes one value from the given buffer and returns it, or null if the parser produced
     * nothing. Unlike read, it has no default and catches no exceptions.
     */
    public static <T> T readBuf(ByteBuf byteBuf, Reader<T> reader) {
        AtomicReference<T> result = new AtomicReference<>();
        new ByteBufReadStream(byteBuf).parse(new ReadStream.Parser() {
            @Override
            public void parseStream(ReadStream source) throws NeedMoreException {
                result.set(reader.read(source));
            }
        });
        return result.get();
    }

    public static void write(OutputStream outputStream, Object... objects) {
        // A pooled heap buffer holds the encoded bytes only until they are copied out. The finally
        // block releases it even when encoding fails.
        ByteBuf byteBuf = PooledByteBufAllocator.DEFAULT.heapBuffer();
        try {
            new ByteBufWriteStream().byteBuf(byteBuf).write(objects);
            // Copies every readable byte, which is everything just written, to the output stream.
            byteBuf.readBytes(outputStream, byteBuf.readableBytes());
        } catch (Throwable throwable) {
            Logger.error(throwable);
        } finally {
            byteBuf.release();
        }
    }

    /**
     * Opening the file can throw IOException to the caller. Encoding errors are logged by
     * write(OutputStream, ...) and leave the file empty.
     */
    public static void write(File file, Object... objects) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            write(outputStream, objects);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
