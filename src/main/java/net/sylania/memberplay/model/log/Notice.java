/*
 * A notice log holding a NoticeType and a text. The stream constructor reads the base Log fields,
 * then the type code as an int, then the text, and write emits them in that order. copyMessage
 * builds a new notice that keeps chatNo, no, createSeconds and clientNo of this one but takes a
 * new type and text.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Notice extends Log {
    public final NoticeType noticeType;
    
    public final String message;
    
    public Notice copyMessage(NoticeType noticeType, String message) {
        return new Notice(chatNo, getNo(), getCreateSeconds(), clientNo, noticeType, message);
    }

    public enum NoticeType {
        MESSAGE(0),
        CHAT_CHANGED(1),
        LOCALE_MESSAGE(2),
        LOCALE_MESSAGE2(3);

        private final int value;

        private NoticeType(int value) {
            this.value = value;
        }
        
        /**
         * Reads one int and returns the constant with that code; any unknown code falls back to
         * MESSAGE, so a notice read with code 7 is later written back as 0.
         */
        public static NoticeType parse(ReadStream r) {
            int value = r.nextInt();
            for (NoticeType t : NoticeType.values()) {
                if (t.value == value)
                    return t;
            }
            return MESSAGE;
        }
    }
    
    public Notice(ReadStream r) {
        super(Type.NOTICE, r);
        noticeType = NoticeType.parse(r);
        message = r.nextString();
    }
    
    public Notice(long chatNo, long no, int createSeconds, int clientNo, NoticeType noticeType, String message) {
        super(Type.NOTICE, chatNo, no, createSeconds, clientNo);
        this.noticeType = noticeType;
        this.message = message;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(noticeType.value, message);
    }

    @Override
    public String toString() {
        return "Notice{" +
                "message='" + message + '\'' +
                ", noticeType=" + noticeType +
                '}';
    }
}
