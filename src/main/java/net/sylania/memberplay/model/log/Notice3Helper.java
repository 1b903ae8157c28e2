/*
 * Holds the four Notice3 types with codes 0 to 3 and parses them from a stream.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;

public class Notice3Helper {
    public enum Type {
        MESSAGE(0),
        MESSAGE_TOAST(1),
        HTML(2),
        HTML_TOAST(3);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * An unknown code such as 9 yields MESSAGE, whose code is 0.
         */
        public static Type parse(ReadStream r) {
            int value = r.nextInt();
            for (Type t : Type.values()) {
                if (t.value == value)
                    return t;
            }
            return MESSAGE;
        }
    }
}
