/*
 * Holds the account state enum that the mafia model types put on the wire as an int, with a parser
 * that maps the int back to a constant.
 */
package net.sylania.memberplay.model.mafia;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class MafiaGameHelper {

    public enum AccountState implements Writer {
        DEAD(0), LIVE(1);

        public final int value;

        @Override
        public void write(WriteStream stream) {
            stream.write(value);
        }

        AccountState(int value) {
            this.value = value;
        }

        /**
         * Reads one int and returns the constant with that value. An unknown number, such as 7,
         * falls back to DEAD.
         */
        public static AccountState parse(ReadStream stream) {
            int value = stream.nextInt();
            for (AccountState accountState : values()) {
                if (accountState.value == value) {
                    return accountState;
                }
            }
            return DEAD;
        }
    }
}
