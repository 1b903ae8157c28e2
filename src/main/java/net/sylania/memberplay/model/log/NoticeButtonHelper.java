package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;

public class NoticeButtonHelper {
    public enum Type {
        HTML(0),
        PRIVATE_HTML(1),
        MESSAGE(2),
        PRIVATE_MESSAGE(3);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Unrecognised codes fall back to HTML (0), not MESSAGE as in Notice and Notice3.
         */
        public static Type parse(ReadStream r) {
            int value = r.nextInt();
            for (Type t : Type.values()) {
                if (t.value == value)
                    return t;
            }
            return HTML;
        }
    }
}
