/*
 * Records one point change: when it happened, a message, a signed delta and the balance remaining.
 * write serializes these in that order, and the ReadStream constructor reads them back in the same
 * order.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class PointLog implements Writer {
    public final long createdAt;
    public final String message;
    public final int delta;
    public final int remain;

    public PointLog(long createdAt, String message, int delta, int remain) {
        this.createdAt = createdAt;
        this.message = message;
        this.delta = delta;
        this.remain = remain;
    }

    public PointLog(ReadStream buc) {
        createdAt = buc.nextLong();
        message = buc.nextString();
        delta = buc.nextInt();
        remain = buc.nextInt();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(createdAt, message, delta, remain);
    }
}
