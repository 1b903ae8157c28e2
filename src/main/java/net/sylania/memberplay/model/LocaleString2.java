/*
 * Builds a tree of localizable text: a SINGLE node is a key with parameters, VALUE holds a literal
 * in key, JOIN combines child nodes with a delimiter, and GROUP pairs a key with child nodes.
 * Every node writes all five fields in the same order whatever its type, and reading recurses into
 * the child list, so a whole tree goes through the stream or serializeString in one pass.
 */
package net.sylania.memberplay.model;

import java.util.Arrays;
import java.util.List;

import net.sylania.streamprotocol.StringStreamHelper;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class LocaleString2 implements Writer {

    public enum Type implements Writer {
        SINGLE((byte) 0),   // key, params
        JOIN((byte) 1),     // delimiter, list
        VALUE((byte) 3), // key
        GROUP((byte) 4), // key, list
        ;
        private final byte value;

        Type(byte value) {
            this.value = value;
        }

        @Override
        public void write(WriteStream os) {
            os.write(value);
        }

        /**
         * Consumes one type byte; a code other than 0, 1, 3 or 4 returns null.
         */
        public static Type valueOf(ReadStream is) {
            byte v = is.nextByte();
            for ( final Type t : Type.values() ) {
                if (t.value == v) {
                    return t;
                }
            }
            return null;
        }
    }

    public final Type type;
    public final String key;
    public final String delimiter;
    public final List<LocaleString2> list;
    public final List<String> params;

    public static LocaleString2 ofGroup(String key, LocaleString2... list) {
        // An empty varargs array is stored as a null list rather than an empty one.
        return new LocaleString2(Type.GROUP, key, null, list.length == 0 ? null : Arrays.asList(list), null);
    }

    public static LocaleString2 ofKey(String key) {
        // A call with only a key resolves to this overload rather than the String varargs one, and
        // yields a GROUP node with no list.
        return new LocaleString2(Type.GROUP, key, null, null, null);
    }

    public static LocaleString2 ofKey(String key, LocaleString2... list) {
        return new LocaleString2(Type.GROUP, key, null, list.length == 0 ? null : Arrays.asList(list), null);
    }

    public static LocaleString2 ofKey(String key, List<LocaleString2> list) {
        return new LocaleString2(Type.GROUP, key, null, list, null);
    }

    public static LocaleString2 ofJoin(String delimiter, LocaleString2... list) {
        return new LocaleString2(Type.JOIN, null, delimiter, list.length == 0 ? null : Arrays.asList(list), null);
    }

    public static LocaleString2 ofJoin(List<LocaleString2> list) {
        // No delimiter is given here, so it is stored as null.
        return new LocaleString2(Type.JOIN, null, null, list, null);
    }

    public static LocaleString2 ofJoin(String delimiter, List<LocaleString2> list) {
        return new LocaleString2(Type.JOIN, null, delimiter, list, null);
    }

    public static LocaleString2 ofValue(String value) {
        return new LocaleString2(Type.VALUE, value, null, null, null);
    }

    public static LocaleString2 ofKey(String key, String... params) {
        // Builds a SINGLE node; with no parameters the list is stored as null.
        return new LocaleString2(Type.SINGLE, key, null, null, params.length == 0 ? null : Arrays.asList(params));
    }
    private LocaleString2(Type type, String key, String delimiter, List<LocaleString2> list, List<String> params) {
        this.type = type;
        this.key = key;
        this.delimiter = delimiter;
        this.list = list;
        this.params = params;
    }

    public LocaleString2(ReadStream is) {
        this.type = Type.valueOf(is);
        this.key = is.nextString();
        this.delimiter = is.nextString();
        // Child nodes are read with this same constructor, so nested lists are parsed depth-first.
        this.list = is.nextList(LocaleString2::new);
        this.params = is.nextList(new Reader<String>() {
            @Override
            public String read(ReadStream is) {
                return is.nextString();
            }
        });
    }

    public String serializeString() {
        // Produces the string form through StringStreamHelper.write, passing this node as the
        // Writer.
        return StringStreamHelper.write(this);
    }

    @Override
    public void write(WriteStream os) {
        os.write(type, key, delimiter, list, params);
    }

    @Override
    public String toString() {
        return "LocaleString2{" +
                "type=" + type +
                ", key='" + key + '\'' +
                ", delimiter='" + delimiter + '\'' +
                ", list=" + list +
                ", params=" + params +
                '}';
    }
}
