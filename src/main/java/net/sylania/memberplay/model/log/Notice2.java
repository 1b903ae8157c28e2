/*
 * A second notice log kind holding a Notice2Type and a text, read as base Log fields, an int type
 * code and a string, and written by write in that same order.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Notice2 extends Log {
    /**
     * Null when the stream held a code that Notice2Type.parse does not know.
     */
    public final Notice2Helper.Notice2Type notice2Type;

    public final String message;

    public Notice2(ReadStream r) {
        super(Type.NOTICE2, r);
        notice2Type = Notice2Helper.Notice2Type.parse(r);
        message = r.nextString();
    }

    public Notice2(long chatNo, long no, int createSeconds, int clientNo, Notice2Helper.Notice2Type notice2Type, String message) {
        super(Type.NOTICE2, chatNo, no, createSeconds, clientNo);
        this.notice2Type = notice2Type;
        this.message = message;
    }

    /**
     * Returns a new Notice2 with the same chatNo, no, createSeconds, clientNo and type, differing
     * only in the text.
     */
    public Notice2 copy(String message) {
        return new Notice2(chatNo, getNo(), getCreateSeconds(), clientNo, notice2Type, message);
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(notice2Type.value, message);
    }

    @Override
    public String toString() {
        return "Notice2{" +
                "message='" + message + '\'' +
                ", notice2Type=" + notice2Type +
                '}';
    }
}
