/*
 * A chat log entry for a user leaving, holding the user, a LeftType and an optional message. The
 * message exists only from log version 2: records read at earlier versions get a null message,
 * while write always emits it along with the current version. LeftType values travel as raw bytes,
 * and like lets a base leave type match its two locale variants.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Left extends Log {

    public final ChatUser user;
    public final LeftType leftType;
    public final String message;

    /**
     * Rebuilds the entry with a new type and message, keeping chatNo, number, creation seconds and
     * user; the result gets client number 0 and the current version, whatever this log had.
     */
    public Log copy(LeftType leftType, String message) {
        return new Left(chatNo, getNo(), getCreateSeconds(), user, leftType, message);
    }

    public Left(long chatNo, long no, int createSeconds, ChatUser user, LeftType leftType, String message) {
        super(Type.LEFT, chatNo, no, createSeconds, 0);
        this.user = user;
        this.leftType = leftType;
        this.message = message;
    }

    /**
     * The message is read only when the header version is at least 2; a version 0 or 1 record
     * carries no message bytes, so its message stays null.
     */
    public Left(ReadStream readStream) {
        super(Type.LEFT, readStream);
        user = new ChatUser(readStream);
        leftType = LeftType.parse(readStream);
        // message is only serialized from version 2 on
        if (this.version >= 2)
            this.message = readStream.nextString();
        else
            this.message = null;
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        // The byte value is written directly because LeftType does not implement Writer, and
        // LeftType.parse reads it back with nextByte. The message may be null here when the entry
        // was decoded from an older version.
        writeStream.write(user, leftType.value, message);
    }

    @Override
    public String toString() {
        return "Left{" +
                "user=" + user +
                ", leftType=" + leftType +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Twelve values in three groups of four, the base types and two locale sets, with byte values
     * 0 to 11 in declaration order.
     */
    public enum LeftType {
        NORMAL(       (byte) 0),
        FORCED(       (byte) 1),
        BOMB(         (byte) 2),
        INVISIBLE(    (byte) 3),

        LOCALE_NORMAL(       (byte) 4),
        LOCALE_FORCED(       (byte) 5),
        LOCALE_BOMB(         (byte) 6),
        LOCALE_INVISIBLE(    (byte) 7),

        LOCALE_NORMAL2(       (byte) 8),
        LOCALE_FORCED2(       (byte) 9),
        LOCALE_BOMB2(         (byte) 10),
        LOCALE_INVISIBLE2(    (byte) 11),;

        private final byte value;

        /**
         * Matching only goes one way: a base type matches itself and its two locale forms, while a
         * locale type matches only itself. For example, FORCED.like(LOCALE_FORCED2) is true, but
         * LOCALE_FORCED2.like(FORCED) is false, and BOMB.like(FORCED) is false.
         */
        public boolean like(LeftType leftType)
        {
            if (leftType == this) return true;

            switch(this)
            {
                case NORMAL:
                    if(leftType == LOCALE_NORMAL)
                        return true;
                    if(leftType == LOCALE_NORMAL2)
                        return true;
                    break;
                case FORCED:
                    if(leftType == LOCALE_FORCED)
                        return true;
                    if(leftType == LOCALE_FORCED2)
                        return true;
                    break;
                case BOMB:
                    if(leftType == LOCALE_BOMB)
                        return true;
                    if(leftType == LOCALE_BOMB2)
                        return true;
                    break;
                case INVISIBLE:
                    if(leftType == LOCALE_INVISIBLE)
                        return true;
                    if(leftType == LOCALE_INVISIBLE2)
                        return true;
                    break;
            }

            return false;
        }

        LeftType(byte value) {
            this.value = value;
        }

        /**
         * A byte outside 0 to 11 yields NORMAL rather than null, so a decoded Left always has a
         * leave type.
         */
        public static LeftType parse(ReadStream readStream) {
            byte value = readStream.nextByte();
            for (LeftType leftType : LeftType.values())
                if (leftType.value == value)
                    return leftType;
            return NORMAL;
        }
    }
}
