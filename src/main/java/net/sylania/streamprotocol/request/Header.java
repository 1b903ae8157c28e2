/*
 * Each message starts with a one-byte control code and an int index. write() and the ReadStream
 * constructor handle them in that same order, so the two must change together. Through
 * ByteBufWriteStream a header takes five bytes.
 */
package net.sylania.streamprotocol.request;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

/**
 * Starts every message: what it is (control) and which request it belongs to (index).
 */
public class Header implements Writer {

    public enum Control {
        REQUEST(0),
        SUCCESS(1),
        EXCEPTION(2);

        public final byte value;

        Control(int value) {
            this.value = (byte) value;
        }

        /**
         * An unknown code gives null.
         */
        public static Control valueOf(byte value) {
            // Linear scan of the three codes, e.g. byte 2 gives EXCEPTION.
            for (Control control : values()) {
                if (control.value == value) {
                    return control;
                }
            }
            return null;
        }
    }

    private Control control;
    public final int index;

    public Header(Control control, int index) {
        this.control = control;
        this.index = index;
    }

    public Header(ReadStream stream) {
        // An unknown code leaves control null, and write() then fails on control.value until
        // setControl is called.
        this.control = Control.valueOf(stream.nextByte());
        this.index = stream.nextInt();
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    @Override
    public void write(WriteStream stream) {
        // The values box to Byte and Integer, so writeObject writes one byte, then an int.
        stream.write(control.value, index);
    }

    @Override
    public String toString() {
        return "Header{" +
                "control=" + control +
                ", index=" + index +
                '}';
    }
}
