/*
 * Decodes values from the length-prefixed text that StringWriteStream produces, consuming src from
 * the front one token at a time. Each parse method turns the next token back into its type with
 * the matching valueOf.
 */
package net.sylania.streamprotocol;

import net.sylania.streamprotocol.parser.NeedMoreException;
import net.sylania.streamprotocol.parser.ReadStream;

public class StringReadStream extends ReadStream {

    /**
     * The unconsumed remainder of the input, set to null once the last token has been taken.
     */
    private String src;

    // Each value is encoded as "<length>|<text>"; a length of -1 marks null.
    private String next() {
        // Example: src "3|abc2|10" gives index 1 and length 3, returns "abc" from characters 2 to
        // 4, and leaves "2|10". With no delimiter left, the whole remainder is returned as it is.
        int index = src.indexOf(StringStreamHelper.DELIMITER);
        if (index < 0) {
            return src;
        }
        int length = Integer.valueOf(src.substring(0, index));
        if (length == -1) {
            // Skips the delimiter so that the remainder starts at the next token.
            index++;
            if (index != src.length()) {
                src = src.substring(index, src.length());
            } else {
                src = null;
            }
            return null;
        } else {
            String result = src.substring(index + 1, index + length + 1);
            int nextIndex = index + length + 1;
            if (nextIndex != src.length()) {
                src = src.substring(nextIndex, src.length());
            } else {
                src = null;
            }
            return result;
        }
    }

    protected StringReadStream(String src) {
        this.src = src;
    }

    @Override
    protected boolean parseBoolean() throws NeedMoreException {
        // Boolean.valueOf maps a null token, and any text other than true in any case, to false.
        return Boolean.valueOf(next());
    }

    @Override
    protected byte parseByte() throws NeedMoreException {
        return Byte.valueOf(next());
    }

    @Override
    protected int parseInt() throws NeedMoreException {
        String next = next();
        // A null token reads as -1 here instead of failing.
        if (next == null) {
            return -1;
        }
        return Integer.valueOf(next);
    }

    @Override
    protected long parseLong() throws NeedMoreException {
        return Long.valueOf(next());
    }

    @Override
    protected byte[] parseBytes(int length) throws NeedMoreException {
        // Bytes share no prefix: each one is its own token, as StringWriteStream.writeBytes emits
        // them, and the count comes from the caller.
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = parseByte();
        }
        return result;
    }

    /**
     * Returns the token directly, so a -1 marker yields a null string.
     */
    @Override
    public String nextString() {
        return next();
    }

    @Override
    protected short parseShort() throws NeedMoreException {
        return Short.valueOf(next());
    }

    @Override
    protected float parseFloat() throws NeedMoreException {
        return Float.valueOf(next());
    }
}
