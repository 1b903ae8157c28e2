/*
 * A chat log entry holding the sending user and the message text, built from fields or from a
 * ReadStream and written back with write. Reading and writing use one order: base Log fields, then
 * the user, then the text, so a change on one side must be mirrored on the other.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Message extends Log implements OwnerLog {
    public final ChatUser user;
    
    public final String message;
    
    /**
     * Takes the log type so subclasses can store this same layout under their own type, as
     * MessageBlind does with MESSAGE_BLIND.
     */
    public Message(Type type, long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String message) {
        super(type, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.message = message;
    }
    
    public Message(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String message) {
        this(Type.MESSAGE, chatNo, no, createSeconds, clientNo, user, message);
    }
    
    public Message(Type type, ReadStream r) {
        super(type, r);
        user = new ChatUser(r);
        message = r.nextString();
    }
    
    public Message(ReadStream r) {
        this(Type.MESSAGE, r);
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(user, message);
    }

    @Override
    public String toString() {
        return "Message{" +
                "user=" + user +
                ", message='" + message + '\'' +
                "} " + super.toString();
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
