/*
 * A chat log entry in which a user answers a question, carrying the answering user, the Question
 * log it replies to and the answer text. The question is stored as a whole nested log, written
 * with its own type byte and header and decoded through Log.parse.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Answer extends Log implements OwnerLog {

    public final ChatUser user;
    public final Question question;
    public final String answer;

    public Answer(ReadStream readStream) {
        super(Type.ANSWER, readStream);
        user = new ChatUser(readStream);
        // Log.parse reads a type byte and builds whatever log it names; a non-Question type makes
        // this cast throw ClassCastException, and an unknown byte gives null, which the cast lets
        // through.
        question = (Question) Log.parse(readStream);
        answer = readStream.nextString();
    }

    public Answer(long chatNo, long no, int createSeconds, int clientNo, ChatUser user,
                  Question question, String answer) {
        super(Type.ANSWER, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.question = question;
        this.answer = answer;
    }

    @Override
    public void write(WriteStream writeStream) {
        super.write(writeStream);
        // The question is written through Log.write, which puts its type byte first; Log.parse on
        // the reading side needs that byte.
        writeStream.write(user, question, answer);
    }

    @Override
    public String toString() {
        return "Answer{" +
                "user=" + user +
                ", question=" + question +
                ", answer='" + answer + '\'' +
                '}';
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
