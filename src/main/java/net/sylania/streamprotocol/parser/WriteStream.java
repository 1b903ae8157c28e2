/*
 * Serializes values into an untagged sequence. write() passes each argument to writeObject, which
 * picks an encoding from the runtime type and ends in the abstract primitive writers that
 * subclasses implement. Collections and maps are prefixed with their size and recurse into their
 * items, so nesting works to any depth. The reader must know the types and their order in advance,
 * since nothing marks them.
 */
package net.sylania.streamprotocol.parser;

import java.util.Collection;
import java.util.Map;

/**
 * Writes values in order, untagged; ReadStream reads them back in the same order.
 */
public abstract class WriteStream {

    /**
     * Writes each value by its runtime type; an Object[] is spread. Returns this stream.
     */
    public WriteStream write(Object... objects) {
        for (Object object : objects) {
            writeObject(object);
        }
        return this;
    }

    private void writeObject(Object object) {
        if (object == null) {
            writeNull();
        } else if (object instanceof Writer) {
            ((Writer) object).write(this);
        } else if (object instanceof String) {
            writeString((String) object);
        } else if (object instanceof Integer) {
            writeInt((Integer) object);
        } else if (object instanceof Long) {
            writeLong((Long) object);
        } else if (object instanceof Boolean) {
            writeBoolean((Boolean) object);
        } else if (object instanceof Byte) {
            writeByte((Byte) object);
        } else if (object instanceof Short) {
            writeShort((Short) object);
        } else if (object instanceof Float) {
            writeFloat((Float) object);
        } else if (object instanceof byte[]) {
            // Length then raw bytes, since writeBytes alone writes no length.
            writeInt(((byte[]) object).length);
            writeBytes((byte[]) object);
        } else if (object instanceof Object[]) {
            // Spread with no count, unlike a Collection: write(new Object[]{1, 2}) writes just two
            // ints.
            write((Object[]) object);
        } else if (object instanceof Collection) {
            Collection<?> collection = (Collection<?>) object;
            writeInt(collection.size());
            for (Object item : collection) {
                writeObject(item);
            }
        } else if (object instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) object;
            // Entries follow the map's iteration order; nextMap rebuilds a HashMap, so order does
            // not matter.
            writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeObject(entry.getKey());
                writeObject(entry.getValue());
            }
        } else {
            // Other types, such as Double or Character, are rejected.
            throw new IllegalArgumentException("cannot write " + object.getClass());
        }
    }

    protected abstract void writeNull();

    public abstract void writeInt(int value);

    public abstract void writeLong(long value);

    public abstract void writeBoolean(boolean value);

    public abstract void writeByte(byte value);

    public abstract void writeString(String value);

    public abstract void writeShort(short value);

    protected abstract void writeFloat(float value);

    public abstract void writeBytes(byte[] values);
}
