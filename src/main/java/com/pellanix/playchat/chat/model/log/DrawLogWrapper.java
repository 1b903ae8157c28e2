/*
 * Wraps a draw log as a feed entry tied to the user who made it, with a fixed resource text; it is
 * never marked as sending.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Draw;

public class DrawLogWrapper extends LogWrapper<Draw> implements Accountable, Feed {
    protected DrawLogWrapper(Draw log) {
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

    @Override
    public String getMessage() {
        // The text ignores the log's contents, so every draw log reads the same.
        return C.context().getString(R.string.txt_draw_log_message);
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
