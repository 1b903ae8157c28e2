/*
 * Describes a market: the bubbles offered, the bubble accounts held (searched by name in
 * BubbleHelper), and an integer limitDays, all carried over the stream protocol. Fields go on the
 * wire as bubbleList, bubbleAccountList, limitDays, and the reading constructor consumes them in
 * that order.
 */
package net.sylania.memberplay.model.bubble;

import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class BubbleMarket implements Writer {
    public final List<Bubble> bubbleList;
    public final List<BubbleAccount> bubbleAccountList;
    public final int limitDays;

    public BubbleMarket(List<Bubble> bubbleList, List<BubbleAccount> bubbleAccountList, int limitDays) {
        this.bubbleList = bubbleList;
        this.bubbleAccountList = bubbleAccountList;
        this.limitDays = limitDays;
    }

    public BubbleMarket(ReadStream stream) {
        // nextList is handed a reader that builds each element from the stream, and the second
        // list repeats this with its own element type.
        bubbleList = stream.nextList(new Reader<Bubble>() {
            @Override
            public Bubble read(ReadStream stream) {
                return new Bubble(stream);
            }
        });
        bubbleAccountList = stream.nextList(new Reader<BubbleAccount>() {
            @Override
            public BubbleAccount read(ReadStream stream) {
                return new BubbleAccount(stream);
            }
        });
        // Read only after both lists are fully consumed.
        limitDays = stream.nextInt();
    }

    @Override
    public void write(WriteStream stream) {
        stream.write(bubbleList, bubbleAccountList, limitDays);
    }

    @Override
    public String toString() {
        return "BubbleMarket{" +
                "bubbleList=" + bubbleList +
                ", bubbleAccountList=" + bubbleAccountList +
                ", limitDays=" + limitDays +
                '}';
    }
}
