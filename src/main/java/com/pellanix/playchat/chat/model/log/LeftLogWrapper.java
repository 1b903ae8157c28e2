/*
 * Wraps a leave log as a feed entry whose text depends on how the user left, with any message
 * carried by the log appended.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Left;

public class LeftLogWrapper extends LogWrapper<Left> implements Accountable, Feed {
    protected LeftLogWrapper(Left log) {
        super(log);
    }

    @Override
    public boolean isMine() {
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

    @Override
    public String getMessage() {
        String nick = this.log.user.profile.member.nick;

        String message = null;
        // Normal and forced leaves name the user, while a bomb leave uses fixed text without the
        // nickname; a type not listed here leaves message null.
        switch (this.log.leftType) {
            case NORMAL:
                message = C.context().getString(R.string.fmt_left, nick);
                break;
            case FORCED:
                message = C.context().getString(R.string.fmt_left_forced, nick);
                break;
            case BOMB:
                message = C.context().getString(R.string.txt_left_msg_bomb);
                break;
        }

        // The log's own message follows on a new line, or stands alone when no type text was
        // chosen: FORCED with message "spam" gives the forced text, a newline, then "spam". With
        // neither present, null is returned.
        if (this.log.message != null) {
            if (message == null) {
                message = this.log.message;
            } else {
                message += "\n" + this.log.message;
            }
        }

        return message;
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
