/*
 * A third notice log kind pairing a Notice3Helper.Type with a text; the stream constructor reads
 * base fields, the type code and the text, and write emits them in the same order.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Notice3 extends Log {
    public final Notice3Helper.Type noticeType;
    
    public final String message;
    
    public Notice3(ReadStream r) {
        super(Type.NOTICE3, r);
        noticeType = Notice3Helper.Type.parse(r);
        message = r.nextString();
    }
    
    public Notice3(long chatNo, long no, int createSeconds, int clientNo, Notice3Helper.Type noticeType, String message) {
        super(Type.NOTICE3, chatNo, no, createSeconds, clientNo);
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
        return "Notice3{" +
                "message='" + message + '\'' +
                ", noticeType=" + noticeType +
                '}';
    }

    /**
     * Keeps the base fields and type of this notice and swaps in the new text; the result is typed
     * as Log though it is always a Notice3.
     */
    public Log copy(String message) {
        return new Notice3(chatNo, getNo(), getCreateSeconds(), clientNo, noticeType, message);
    }
}
