/*
 * Wraps an answer log so the chat list can show who answered and whether the answer matched the
 * question's answer.
 */
package com.pellanix.playchat.chat.model.log;

import android.text.TextUtils;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Answer;

public class AnswerLogWrapper extends LogWrapper<Answer> implements Accountable, Feed {
    protected AnswerLogWrapper(Answer log) {
        super(log);
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

    @Override
    public boolean isMine() {
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    /**
     * Both answers are trimmed before comparing, but case still matters: " Apple" matches "Apple",
     * while "apple" does not.
     */
    public boolean isRight() {
       return TextUtils.equals(this.log.answer.trim(), this.log.question.answer.trim());
    }

    @Override
    public String getMessage() {
        if (isRight()) {
            return C.context().getString(R.string.txt_answer_right);
        }
        // A wrong answer is shown with the submitted text filled into the format string.
        return C.context().getString(R.string.fmt_answer_left, this.log.answer);
    }

    @Override
    public boolean isSending() {
        return false;
    }

}
