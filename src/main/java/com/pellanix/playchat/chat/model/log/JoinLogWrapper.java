/*
 * Wraps a join log as a feed entry naming the joining user, with different wording when that user
 * is the current account.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Join;

public class JoinLogWrapper extends LogWrapper<Join> implements Accountable, Feed {
    protected JoinLogWrapper(Join log) {
        super(log);
    }

    @Override
    public boolean isMine() {
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    @Override
    public String getMessage() {
        String nick = this.log.user.profile.member.nick;
        // Own joins use the fmt_join_mine format and other users' joins use fmt_join; both formats
        // receive the nickname.
        if (this.isMine()) {
            return C.context().getString(R.string.fmt_join_mine, nick);
        }
        return C.context().getString(R.string.fmt_join, nick);
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
