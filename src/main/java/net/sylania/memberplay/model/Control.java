/*
 * Packs a set of Flag values into the bits of a long, each flag using the bit position given by
 * its number, and serializes that as a version int followed by the long. Instances never change:
 * on, off and flip return this when nothing would change, and otherwise build a new Control from
 * the flags currently on.
 */
package net.sylania.memberplay.model;

import java.util.HashSet;
import java.util.Set;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Control implements Writer {

    public enum Flag {
        AD(0),
        AD_TOP(1),
        LOGGING(2),
        REVIEW_COMPLETE_ONLY(3),
        APP_LINK(4),
        AD_TAB(5),
        AD_SPLIT_ALL(6),
        AD_SPLIT_CAULY(7),
        AD_SPLIT_ADMOB(8),
        ;

        private final int bit;

        Flag(int bit) {
            this.bit = bit;
        }
    }

    /**
     * The result is taken from a HashSet, so the order of the returned flags is not fixed.
     */
    public Flag[] onFlags() {
        final Set<Flag> flags = new HashSet<>();
        for ( final Flag flag : Flag.values() ) {
            if (this.isOn(flag)) {
                flags.add(flag);
            }
        }
        return flags.toArray(new Flag[flags.size()]);
    }

    public static final int VERSION = 0;

    public final int version;
    public final long data;

    public Control(Flag... flags) {
        this.version = VERSION;
        long data = 0;
        for ( final Flag flag : flags ) {
            // Sets bit flag.bit; e.g. AD and LOGGING give 1 | 4 = 5, and a repeated flag leaves
            // the value unchanged.
            data |= 1 << flag.bit;
        }
        this.data = data;
    }

    public Control(int version, long data) {
        this.version = version;
        this.data = data;
    }

    public Control(ReadStream is) {
        this.version = is.nextInt();
        this.data = is.nextLong();
    }

    public boolean isOn(Flag flag) {
        // With data 5, LOGGING tests 5 & 4, which is nonzero, while AD_TOP tests 5 & 2, which is
        // zero.
        return (data & (1 << flag.bit)) != 0;
    }

    public Control on(Flag flag) {
        if (isOn(flag)) {
            return this;
        }

        final Set<Flag> flags = new HashSet<>();
        for ( final Flag flag2 : Flag.values() ) {
            if (this.isOn(flag2)) {
                flags.add(flag2);
            }
        }
        flags.add(flag);

        // Rebuilding through the varargs constructor sets version back to VERSION rather than
        // keeping this instance's version.
        return new Control(flags.toArray(new Flag[flags.size()]));
    }

    public Control flip(Flag flag) {
        if (isOn(flag)) {
            return off(flag);
        }
        return on(flag);
    }

    public Control off(Flag flag) {
        if (isOn(flag) == false) {
            return this;
        }

        final Set<Flag> flags = new HashSet<>();
        for ( final Flag flag2 : Flag.values() ) {
            if (this.isOn(flag2)) {
                flags.add(flag2);
            }
        }
        flags.remove(flag);

        return new Control(flags.toArray(new Flag[flags.size()]));
    }

    @Override
    public void write(WriteStream os) {
        os.write(version, data);
    }

    @Override
    public String toString() {
        return "Control{" +
                "version=" + version +
                ", data=" + data +
                '}';
    }

}
