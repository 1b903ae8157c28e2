/*
 * Adapts a vote log entry for the chat feed with a fixed localized vote message. It attributes the
 * entry to the log's user and never reports it as sending.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Vote;

public class VoteLogWrapper extends LogWrapper<Vote> implements Accountable, Feed {
    protected VoteLogWrapper(Vote log) {
        super(log);
    }

    @Override
    public ChatUser getUser() {
        return log.user;
    }

    @Override
    public boolean isMine() {
        // Ownership compares the ChatManager singleton's account number with the voter's, so the
        // entry reads as mine only for the account that voted.
        return ChatManager.getInstance().getAccountNo() == log.user.accountNo;
    }

    @Override
    public String getMessage() {
        return C.context().getString(R.string.msg_vote);
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
