/*
 * A chat log entry for a user joining, holding the user and a JoinType. Joins are always created
 * with client number 0. The join type is written as an int after the user, and decoding reads it
 * back with JoinType.parse, which falls back to NORMAL for values it does not recognize.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Join extends Log {
    public final ChatUser user;
    public final JoinType joinType;

    public Join(long chatNo, long no, int createSeconds, ChatUser user, JoinType joinType) {
        // The client number is fixed at 0, the same value Log gives records read at version 0.
        super(Type.JOIN, chatNo, no, createSeconds, 0);
        this.user = user;
        this.joinType = joinType;
    }

    public Join(ReadStream readStream) {
        super(Type.JOIN, readStream);
        user = new ChatUser(readStream);
        joinType = JoinType.parse(readStream);
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(user, joinType);
    }

    @Override
    public String toString() {
        return "Join{" +
                "user=" + user +
                ", joinType=" + joinType +
                "} " + super.toString();
    }

    /**
     * Written as an int and read back with nextInt, so both sides must keep the same width.
     */
    public enum JoinType implements Writer {
        NORMAL(0),
        INVISIBLE(1),;
        public final int value;

        JoinType(int value) {
            this.value = value;
        }

        @Override
        public void write(WriteStream writeStream) {
            writeStream.write(value);
        }

        /**
         * An unrecognized value such as 5 yields NORMAL instead of null, so a decoded Join always
         * has a non-null joinType.
         */
        public static JoinType parse(ReadStream readStream) {
            int value = readStream.nextInt();
            for (JoinType joinType : JoinType.values())
                if (joinType.value == value)
                    return joinType;
            return NORMAL;
        }
    }
}
