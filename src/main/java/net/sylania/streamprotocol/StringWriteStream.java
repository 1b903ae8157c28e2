/*
 * Builds the text that StringReadStream reads. Each non-null value becomes the length of its text,
 * the delimiter, then the text itself, and values are appended with nothing between them.
 */
package net.sylania.streamprotocol;

import net.sylania.streamprotocol.parser.WriteStream;

public class StringWriteStream extends WriteStream {

    private StringBuilder sb = new StringBuilder();

    protected StringWriteStream() {
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    @Override
    protected void writeNull() {
        // The reader's next() turns this marker, which has no text after it, back into null.
        sb.append(-1).append(StringStreamHelper.DELIMITER);
    }

    @Override
    public void writeInt(int value) {
        String string = String.valueOf(value);
        // Example: 42 becomes "2|42", and -7 also becomes "2|-7", since the sign counts toward the
        // length.
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);
    }

    @Override
    public void writeLong(long value) {
        String string = String.valueOf(value);
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);

    }

    @Override
    public void writeBoolean(boolean value) {
        String string = String.valueOf(value);
        // true is written as "4|true" and false as "5|false".
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);
    }

    @Override
    public void writeByte(byte value) {
        String string = String.valueOf(value);
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);
    }

    @Override
    public void writeString(String value) {
        // The prefix is the String length in chars, which matches the substring arithmetic in
        // StringReadStream.next, so text that contains the delimiter still decodes.
        sb.append(value.length()).append(StringStreamHelper.DELIMITER).append(value);
    }

    @Override
    public void writeShort(short value) {
        String string = String.valueOf(value);
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);
    }

    @Override
    protected void writeFloat(float value) {
        String string = String.valueOf(value);
        sb.append(string.length()).append(StringStreamHelper.DELIMITER).append(string);
    }

    @Override
    public void writeBytes(byte[] values) {
        // No count is written, so the reader must already know how many bytes to read.
        for (byte b : values) {
            writeByte(b);
        }
    }
}
