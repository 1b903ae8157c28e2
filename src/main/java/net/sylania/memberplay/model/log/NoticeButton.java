/*
 * A notice log that carries a NoticeButtonHelper.Type, a message, a button string and a link. The
 * stream constructor reads base Log fields, the type code, then the three strings in the order
 * message, button, link; write emits the same sequence, so the two must be kept in step.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class NoticeButton extends Log {
    public final NoticeButtonHelper.Type noticeType;
    
    public final String message;
    
    public final String button;
    
    public final String link;
    
    public NoticeButton(ReadStream r) {
        super(Type.NOTICE_BUTTON, r);
        // Unknown codes become HTML, so they are written back as 0.
        noticeType = NoticeButtonHelper.Type.parse(r);
        message = r.nextString();
        button = r.nextString();
        link = r.nextString();
    }
    
    public NoticeButton(long chatNo, long no, int createSeconds, int clientNo, NoticeButtonHelper.Type noticeType,
                        String message, String button, String link) {
        super(Type.NOTICE_BUTTON, chatNo, no, createSeconds, clientNo);
        this.noticeType = noticeType;
        this.message = message;
        this.button = button;
        this.link = link;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        // noticeType.value goes out as the int that NoticeButtonHelper.Type.parse reads back.
        w.write(noticeType.value, message, button, link);
    }

    @Override
    public String toString() {
        return "NoticeButton{" +
                "noticeType=" + noticeType +
                ", message='" + message + '\'' +
                ", button='" + button + '\'' +
                ", link='" + link + '\'' +
                "} " + super.toString();
    }
}
