/*
 * Records a timestamp in milliseconds, a name and a count. write emits them as a long, a string
 * and an int, and the ReadStream constructor reads them back in that order.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class TopHistory implements Writer {
    public final long createMillis;
    public final String name;
    public final int count;

    public TopHistory(ReadStream buc) {
        createMillis = buc.nextLong();
        name = buc.nextString();
        count = buc.nextInt();
    }

    public TopHistory(long createMillis, String name, int count) {
        this.createMillis = createMillis;
        this.name = name;
        this.count = count;
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(createMillis, name, count);
    }
}
