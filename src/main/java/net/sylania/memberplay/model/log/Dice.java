/*
 * A chat log entry recording a user's dice roll as two integers, size and value, after the common
 * log header and the user. write emits user, size and value in the order the stream constructor
 * reads them.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Dice extends Log implements OwnerLog {

    public final ChatUser user;
    public final int size;
    public final int value;

    /**
     * Nothing ties value to size; whatever integers are passed are stored and written as given.
     */
    public Dice(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, int size, int value) {
        super(Type.DICE, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.size = size;
        this.value = value;
    }

    public Dice(ReadStream readStream) {
        super(Type.DICE, readStream);
        user = new ChatUser(readStream);
        size = readStream.nextInt();
        value = readStream.nextInt();
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(user, size, value);
    }

    @Override
    public String toString() {
        return "Dice{" +
                "user=" + user +
                ", size=" + size +
                ", value=" + value +
                '}';
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
