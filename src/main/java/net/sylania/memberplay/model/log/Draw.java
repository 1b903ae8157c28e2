/*
 * A chat log entry linking two users, the one who acted and a target, stored as two ChatUser
 * records after the common log header. getOwner returns the acting user, and write emits user
 * before target, matching the order the stream constructor reads them.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Draw extends Log implements OwnerLog {

    public final ChatUser user;
    public final ChatUser target;

    public Draw(ReadStream readStream) {
        super(Type.DRAW, readStream);
        user = new ChatUser(readStream);
        target = new ChatUser(readStream);
    }

    public Draw(long chatNo, long no, int createSeconds, int clientNo, ChatUser user,
                ChatUser target) {
        super(Type.DRAW, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.target = target;
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        // Swapping these would exchange user and target on the next parse.
        writeStream.write(user, target);
    }

    @Override
    public String toString() {
        return "Draw{" +
                "user=" + user +
                ", target=" + target +
                '}';
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
