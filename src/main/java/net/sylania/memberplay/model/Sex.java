/*
 * Maps sexes to the int codes 0, 1 and 2, and encodes each value as its code.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public enum Sex implements Writer {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2)
    ;
    public final int value;

    Sex(int value) {
        this.value = value;
    }


    @Override
    public void write(WriteStream buc) {
        buc.write(value);
    }

    public static Sex parse(ReadStream buc) {
        return valueOf(buc.nextInt());
    }

    /**
     * Unknown codes fall back to UNKNOWN instead of null. For example, a stored 7 is parsed as
     * UNKNOWN and re-encoded as 2, not 7.
     */
    public static Sex valueOf(int value) {
        for (Sex sex : values()) {
            if (sex.value == value) {
                return sex;
            }
        }
        return UNKNOWN;
    }
}
