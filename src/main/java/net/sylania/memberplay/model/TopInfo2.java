/*
 * Holds count, total and pushPerPoint and encodes them as three ints in that order. Because total
 * sits between the other two, this encoding cannot be read as a TopInfo, nor a TopInfo encoding as
 * this.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class TopInfo2 implements Writer {
    public final int count;
    public final int total;
    public final int pushPerPoint;

    public TopInfo2(int count, int total, int pushPerPoint) {
        this.count = count;
        this.total = total;
        this.pushPerPoint = pushPerPoint;
    }

    /**
     * Reads three ints in write's order. A stream written by TopInfo would be one int short.
     */
    public TopInfo2(ReadStream buc) {
        count = buc.nextInt();
        total = buc.nextInt();
        pushPerPoint = buc.nextInt();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(count, total, pushPerPoint);
    }


    @Override
    public String toString() {
        return "TopInfo2{" +
                "count=" + count +
                ", total=" + total +
                ", pushPerPoint=" + pushPerPoint +
                '}';
    }
}
