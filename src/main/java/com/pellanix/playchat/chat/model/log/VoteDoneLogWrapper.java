/*
 * Adapts a finished-vote log entry for the chat feed. It shows a fixed localized vote-done text
 * and attributes the entry to the user stored on the nested vote.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.VoteDone;

public class VoteDoneLogWrapper extends LogWrapper<VoteDone> implements Accountable, Feed {
    protected VoteDoneLogWrapper(VoteDone log) {
        super(log);
    }

    @Override
    public ChatUser getUser() {
        // Both the user and the ownership check read through log.vote rather than through a user
        // field on the log itself.
        return log.vote.user;
    }

    @Override
    public boolean isMine() {
        // Mine when the ChatManager account number matches that vote user's account number.
        return ChatManager.getInstance().getAccountNo() == log.vote.user.accountNo;
    }

    @Override
    public String getMessage() {
        return C.context().getString(R.string.txt_vote_done);
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
