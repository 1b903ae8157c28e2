/*
 * A notice log with five strings and no type code: message, button, contents, linkTitle and link.
 * They are read after the base Log fields in exactly that order and written by write in the same
 * order; since all five are strings, swapping two on one side would not fail to parse but would
 * quietly exchange their values.
 */
package net.sylania.memberplay.model.log;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class NoticeButton2 extends Log {
    public final String message;

    public final String button;

    public final String contents;

    public final String linkTitle;

    public final String link;

    public NoticeButton2(ReadStream r) {
        super(Type.NOTICE_BUTTON2, r);
        message = r.nextString();
        button = r.nextString();
        contents = r.nextString();
        linkTitle = r.nextString();
        link = r.nextString();
    }

    /**
     * Parameters follow the stream order of the five strings.
     */
    public NoticeButton2(long chatNo, long no, int createSeconds, int clientNo, String message, String button,
                         String contents, String linkTitle, String link) {
        super(Type.NOTICE_BUTTON2, chatNo, no, createSeconds, clientNo);
        this.message = message;
        this.button = button;
        this.contents = contents;
        this.linkTitle = linkTitle;
        this.link = link;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(message, button, contents, linkTitle, link);
    }

    @Override
    public String toString() {
        return "NoticeButton2{" +
                "message='" + message + '\'' +
                ", button='" + button + '\'' +
                ", contents='" + contents + '\'' +
                ", linkTitle='" + linkTitle + '\'' +
                ", link='" + link + '\'' +
                "} " + super.toString();
    }
}
