/*
 * Holds a push type and a token, encoded as the type's byte, then a short format version, then the
 * token. NULL is a shared instance of type NULL with no token.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Push implements Writer, Serializable {
    private static final short VERSION = 0;

    public enum Type {
        GCM((byte) 0),
        APNS((byte) 1),
        NULL((byte) 2),
        ;

        public final byte value;

        Type(byte value) {
            this.value = value;
        }

        /**
         * Searches the constants in order. An unknown byte returns null instead of throwing, so a
         * decoded Push can carry a null type.
         */
        public static Type parse(byte value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        public static Type parse(ReadStream buc) {
            return parse(buc.nextByte());
        }
    }

    public static final Push NULL = new Push(Type.NULL, null);

    public final Type type;

    public final String token;

    public Push(Type type, String token) {
        this.type = type;
        this.token = token;
    }

    public Push(ReadStream buc) {
        type = Type.parse(buc);
        // The version short sits between the type byte and the token. It is read so that the token
        // starts at the right place. Its value does not change how the token is parsed.
        short version = buc.nextShort();

        token = buc.nextString();
    }

    @Override
    public String toString() {
        return "Push{" +
                "type=" + type +
                ", token='" + token + '\'' +
                '}';
    }

    @Override
    public void write(WriteStream buc) {
        // Writes the class's VERSION, not any version read from a stream, so decoding and
        // re-encoding always emits 0.
        buc.write(type.value, VERSION, token);
    }
}
