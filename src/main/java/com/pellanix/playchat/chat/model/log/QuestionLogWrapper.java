/*
 * Adapts a question log entry for the chat feed and exposes its author. The message is the
 * question text, and ownership is decided by the author's account number.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.chat.ChatManager;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Question;

public class QuestionLogWrapper extends LogWrapper<Question> implements Accountable, Feed {
    protected QuestionLogWrapper(Question log) {
        super(log);
    }

    @Override
    public ChatUser getUser() {
        return log.user;
    }

    @Override
    public boolean isMine() {
        // Mine when the account number held by the ChatManager singleton equals the question
        // author's.
        return ChatManager.getInstance().getAccountNo() == log.user.accountNo;
    }

    @Override
    public String getMessage() {
        return log.question;
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
