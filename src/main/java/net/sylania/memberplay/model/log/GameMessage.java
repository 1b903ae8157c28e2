/*
 * A chat log entry carrying a user's game message as a postfix string, an HTML body and a loading
 * time in milliseconds. After the common header, the stream constructor and write agree on the
 * order user, postfix, messageHtml, loadingMillis. copy builds a variant with new text while
 * keeping the log's identity fields.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class GameMessage extends Log implements OwnerLog {
    public final ChatUser user;
    public final String postfix;
    public final String messageHtml;
    public final long loadingMillis;

    public GameMessage(ReadStream readStream) {
        super(Type.GAME_MESSAGE, readStream);
        user = new ChatUser(readStream);
        postfix = readStream.nextString();
        messageHtml = readStream.nextString();
        loadingMillis = readStream.nextLong();
    }

    public GameMessage(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String postfix, String messageHtml, long loadingMillis) {
        super(Type.GAME_MESSAGE, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.postfix = postfix;
        this.messageHtml = messageHtml;
        this.loadingMillis = loadingMillis;
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        writeStream.write(user, postfix, messageHtml, loadingMillis);
    }

    @Override
    public String toString() {
        return "GameMessage{" +
                "user=" + user +
                ", postfix='" + postfix + '\'' +
                ", messageHtml='" + messageHtml + '\'' +
                ", loadingMillis=" + loadingMillis +
                "} " + super.toString();
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }

    /**
     * Keeps chatNo, number, creation seconds, client number, user and loadingMillis and replaces
     * only the two strings. The copy gets the current log version rather than the version this log
     * was read with. Later setNo or setCreateSeconds calls on either object leave the other
     * unchanged.
     */
    public GameMessage copy(String postfix, String messageHtml) {
        return new GameMessage(chatNo, getNo(), getCreateSeconds(), clientNo, user, postfix, messageHtml, loadingMillis);
    }
}
