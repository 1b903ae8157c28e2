/*
 * Maps the int code of a Notice2 log to its type; PRIVATE with code 1 is the only known code.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;

public class Notice2Helper {
    public enum Notice2Type {
        PRIVATE(1);

        public final int value;

        Notice2Type(int value) {
            this.value = value;
        }

        /**
         * Returns null rather than a default for any code other than 1.
         */
        public static Notice2Type parse(ReadStream r) {
            int value = r.nextInt();
            for (Notice2Type t : Notice2Type.values()) {
                if (t.value == value)
                    return t;
            }
            return null;
        }
    }
}
