/*
 * Wraps a dice log as a feed entry owned by the rolling user, whose text is a format string filled
 * with the log's size; it is never shown as sending.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Dice;

public class DiceLogWrapper extends LogWrapper<Dice> implements Accountable, Feed {
    protected DiceLogWrapper(Dice log) {
        super(log);
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

    @Override
    public boolean isMine() {
        // Counts as mine when ChatManager's account number equals the log user's account number.
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    @Override
    public String getMessage() {
        return C.context().getString(R.string.fmt_dice, this.log.size);
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
