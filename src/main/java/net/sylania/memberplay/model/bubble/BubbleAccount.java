/*
 * Ties a bubble to an account number and an expiry time, and serializes the three in the order
 * accountNo, expireAt, bubble, which the reading constructor repeats.
 */
package net.sylania.memberplay.model.bubble;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class BubbleAccount implements Writer {
    public final long accountNo;
    /**
     * BubbleHelper compares this against System.currentTimeMillis(), so it is read as milliseconds
     * on that clock.
     */
    public final long expireAt;
    public final Bubble bubble;

    public BubbleAccount(long accountNo, long expireAt, Bubble bubble) {
        this.accountNo = accountNo;
        this.expireAt = expireAt;
        this.bubble = bubble;
    }

    public BubbleAccount(ReadStream stream) {
        accountNo = stream.nextLong();
        expireAt = stream.nextLong();
        // The nested bubble reads its own four fields right after the two longs.
        bubble = new Bubble(stream);
    }

    @Override
    public void write(WriteStream stream) {
        stream.write(accountNo, expireAt, bubble);
    }

    @Override
    public String toString() {
        return "BubbleAccount{" +
                "accountNo=" + accountNo +
                ", expireAt=" + expireAt +
                ", bubble=" + bubble +
                '}';
    }
}
