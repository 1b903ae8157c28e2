/*
 * Entry points for the text encoding. write joins the objects through StringWriteStream, and read
 * decodes one value through StringReadStream.
 */
package net.sylania.streamprotocol;

import net.sylania.streamprotocol.parser.Reader;

public class StringStreamHelper {

    public static final String DELIMITER = "|";

    /**
     * Returns defaultValue both when decoding throws and when it yields null.
     */
    public static <T> T read(String source, Reader<T> reader, T defaultValue) {
        try {
            T next = new StringReadStream(source).next(reader);
            if (next != null) {
                return next;
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static String write(Object... objects) {
        return new StringWriteStream().write(objects).toString();
    }
}
