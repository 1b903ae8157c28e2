/*
 * A log pairing a finished Vote with a map of int keys to int values. The stream constructor reads
 * base Log fields, then a whole nested log through Log.parse, then the map using one int reader
 * for keys and one for values; write emits the vote and then the map.
 */
package net.sylania.memberplay.model.log;

import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;

public class VoteDone extends Log {
    public final Vote vote;
    
    public final Map<Integer, Integer> data;
    
    public VoteDone(ReadStream r) {
        super(Type.VOTE_DONE, r);
        // The nested log is cast to Vote; a nested log of any other kind throws ClassCastException
        // here.
        vote = (Vote) Log.parse(r);
        data = r.nextMap(new Reader<Integer>() {
            @Override
            public Integer read(ReadStream r) {
                return r.nextInt();
            }
        }, new Reader<Integer>() {
            @Override
            public Integer read(ReadStream r) {
                return r.nextInt();
            }
        });
    }
    
    public VoteDone(long chatNo, long no, int createSeconds, int clientNo, Vote vote, Map<Integer, Integer> data) {
        super(Type.VOTE_DONE, chatNo, no, createSeconds, clientNo);
        this.vote = vote;
        this.data = data;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(vote, data);
    }

    @Override
    public String toString() {
        return "VoteDone{" +
                "vote=" + vote +
                ", data=" + data +
                '}';
    }
}
