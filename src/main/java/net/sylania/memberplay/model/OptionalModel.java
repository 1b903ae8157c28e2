/*
 * Wraps a value that may be null and encodes it as a presence boolean. The value itself follows
 * only when that flag is true. Decoding takes a Reader so the caller supplies how to parse T once
 * the flag reads true.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class OptionalModel<T> implements Writer, Serializable {
    public final T value;

    public OptionalModel(T value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isPresent() {
        return value != null;
    }

    public OptionalModel(ReadStream buc, Reader<T> reader) {
        // A false flag means write emitted nothing after it, so no further bytes are consumed for
        // the value.
        if (buc.nextBoolean()) {
            value = reader.read(buc);
        } else {
            value = null;
        }
    }

    @Override
    public void write(WriteStream buc) {
        buc.write((isPresent()));
        if (isPresent()) {
            buc.write(value);
        }
    }

    @Override
    public String toString() {
        return "OptionalModel{" +
                "value=" + value +
                '}';
    }

    public static <T> OptionalModel<T> empty() {
        return new OptionalModel<>(null);
    }

    /**
     * Null goes to empty(), so of(null).isNull() is true instead of failing.
     */
    public static <T> OptionalModel<T> of(T value) {
        if (value == null) {
            return empty();
        } else {
            return new OptionalModel<>(value);
        }
    }

    /**
     * Same as the two-argument constructor: it reads the flag first, then calls reader only when
     * the flag is set.
     */
    public static <T> OptionalModel<T> of(ReadStream buc, Reader<T> reader) {
        return new OptionalModel<>(buc, reader);
    }
}
