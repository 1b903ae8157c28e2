/*
 * A log for a poll started by a user: a title, a list of item strings and a limitTimeMillis value.
 * The stream constructor reads base Log fields, the user, the title, the list through a Reader
 * that reads one string per element, and a long; write emits the same values in that order.
 */
package net.sylania.memberplay.model.log;

import java.util.List;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;

public class Vote extends Log implements OwnerLog {
    public final ChatUser user;
    
    public final String title;
    
    public final List<String> items;
    
    public final long limitTimeMillis;
    
    public Vote(ReadStream r) {
        super(Type.VOTE, r);
        user = new ChatUser(r);
        title = r.nextString();
        items = r.nextList(new Reader<String>() {
            @Override
            public String read(ReadStream r) {
                return r.nextString();
            }
        });
        limitTimeMillis = r.nextLong();
    }
    
    public Vote(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String title, List<String> items, long limitTimeMillis) {
        super(Type.VOTE, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.title = title;
        // The list is stored by reference, so later changes to the caller's list show through
        // items.
        this.items = items;
        this.limitTimeMillis = limitTimeMillis;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(user, title, items, limitTimeMillis);
    }

    @Override
    public String toString() {
        return "Vote{" +
                "user=" + user +
                ", title='" + title + '\'' +
                ", items=" + items +
                ", limitTimeMillis=" + limitTimeMillis +
                "} " + super.toString();
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
