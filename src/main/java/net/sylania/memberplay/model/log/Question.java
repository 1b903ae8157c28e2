/*
 * A log holding the asking user with a question and an answer string. The stream constructor reads
 * base Log fields, the user, the question and then the answer, and write emits them in the same
 * order; getOwner exposes the stored user.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class Question extends Log implements OwnerLog {
    public final ChatUser user;

    public final String question;

    public final String answer;

    public Question(ReadStream r) {
        super(Type.QUESTION, r);
        user = new ChatUser(r);
        question = r.nextString();
        answer = r.nextString();
    }

    public Question(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String question, String answer) {
        super(Type.QUESTION, chatNo, no, createSeconds, clientNo);
        this.user = user;
        this.question = question;
        this.answer = answer;
    }

    @Override
    public void write(WriteStream w) {
        super.write(w);
        w.write(user, question, answer);
    }

    /**
     * Unlike Message, the string omits the base Log fields.
     */
    @Override
    public String toString() {
        return "Question{" +
                "user=" + user +
                ", question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }

    @Override
    public ChatUser getOwner() {
        return user;
    }
}
