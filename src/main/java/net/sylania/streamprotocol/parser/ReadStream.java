package net.sylania.streamprotocol.parser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads values in the order WriteStream wrote them. Values carry no tags: a String is its length
 * then its bytes (length -1 is null), a list or map is its size (-1 is null) then its items.
 */
public abstract class ReadStream {

    public interface Parser {
        /**
         * Called once per message.
         */
        void parseStream(ReadStream stream) throws NeedMoreException;
    }

    protected abstract boolean parseBoolean() throws NeedMoreException;

    protected abstract byte parseByte() throws NeedMoreException;

    protected abstract short parseShort() throws NeedMoreException;

    protected abstract int parseInt() throws NeedMoreException;

    protected abstract long parseLong() throws NeedMoreException;

    protected abstract float parseFloat() throws NeedMoreException;

    protected abstract byte[] parseBytes(int length) throws NeedMoreException;

    public boolean nextBoolean() {
        return parseBoolean();
    }

    public byte nextByte() {
        return parseByte();
    }

    public short nextShort() {
        return parseShort();
    }

    public int nextInt() {
        return parseInt();
    }

    public long nextLong() {
        return parseLong();
    }

    public String nextString() {
        int length = parseInt();
        if (length < 0) {
            return null;
        }
        return new String(parseBytes(length), StandardCharsets.UTF_8);
    }

    public <T> T next(Reader<T> reader) {
        return reader.read(this);
    }

    public <T> List<T> nextList(Reader<T> reader) {
        int size = parseInt();
        if (size < 0) {
            return null;
        }
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(reader.read(this));
        }
        return list;
    }

    public <K, V> Map<K, V> nextMap(Reader<K> keyReader, Reader<V> valueReader) {
        int size = parseInt();
        if (size < 0) {
            return null;
        }
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = keyReader.read(this);
            map.put(key, valueReader.read(this));
        }
        return map;
    }

    /**
     * Drops what is left of the current input.
     */
    public void clear() {
    }
}
