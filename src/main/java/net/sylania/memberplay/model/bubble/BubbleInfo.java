/*
 * Associates a chat number with a map of bubble accounts, which BubbleHelper looks up by account
 * number, and serializes chatNo followed by the map.
 */
package net.sylania.memberplay.model.bubble;

import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class BubbleInfo implements Writer {
    public final long chatNo;
    public final Map<Long, BubbleAccount> bubbleAccountMap;

    public BubbleInfo(long chatNo, Map<Long, BubbleAccount> bubbleAccountMap) {
        this.chatNo = chatNo;
        this.bubbleAccountMap = bubbleAccountMap;
    }

    public BubbleInfo(ReadStream stream) {
        chatNo = stream.nextLong();
        // nextMap takes two readers, one for each key and one for each value. The key reader takes
        // a long and the value reader builds a full BubbleAccount from the stream.
        bubbleAccountMap = stream.nextMap(new Reader<Long>() {
            @Override
            public Long read(ReadStream stream) {
                return stream.nextLong();
            }
        }, new Reader<BubbleAccount>() {
            @Override
            public BubbleAccount read(ReadStream stream) {
                return new BubbleAccount(stream);
            }
        });
    }

    @Override
    public void write(WriteStream stream) {
        // Written in the order the reading constructor consumes them.
        stream.write(chatNo, bubbleAccountMap);
    }

    @Override
    public String toString() {
        return "BubbleInfo{" +
                "chatNo=" + chatNo +
                ", bubbleAccountMap=" + bubbleAccountMap +
                '}';
    }
}
