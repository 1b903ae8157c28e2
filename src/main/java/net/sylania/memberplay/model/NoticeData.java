/*
 * Carries a revision number and a url, encoded as a long and then a string. The ReadStream
 * constructor reads them back in that same order.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class NoticeData implements Writer, Serializable {
    public final long revision;
    public final String url;

    public NoticeData(long revision, String url) {
        this.revision = revision;
        this.url = url;
    }

    /**
     * Must consume exactly what write produces: one long and then one string.
     */
    public NoticeData(ReadStream buc) {
        revision = buc.nextLong();
        url = buc.nextString();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(revision, url);
    }

    @Override
    public String toString() {
        return "NoticeData{" +
                "revision=" + revision +
                ", url='" + url + '\'' +
                '}';
    }
}
