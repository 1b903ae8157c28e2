/*
 * Holds a count and a pushPerPoint value and encodes them as two ints, count first. The ReadStream
 * constructor reads them in that same order.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class TopInfo implements Writer {
    public final int count;
    public final int pushPerPoint;

    public TopInfo(int count, int pushPerPoint) {
        this.count = count;
        this.pushPerPoint = pushPerPoint;
    }

    public TopInfo(ReadStream buc) {
        count = buc.nextInt();
        pushPerPoint = buc.nextInt();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(count, pushPerPoint);
    }

    @Override
    public String toString() {
        return "TopInfo{" +
                "count=" + count +
                ", pushPerPoint=" + pushPerPoint +
                '}';
    }
}
