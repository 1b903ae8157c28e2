/*
 * Wraps a notice log as a feed entry that is never counted as mine and never sending.
 */
package com.pellanix.playchat.chat.model.log;

import android.text.TextUtils;

import net.sylania.memberplay.model.log.Notice2;

public class Notice2LogWrapper extends LogWrapper<Notice2> implements Feed {

    public Notice2LogWrapper(Notice2 log) {
        super(log);
    }

    @Override
    public String getMessage() {
        String message = "";
        // A null or empty log message yields an empty string rather than null; otherwise the log's
        // message is returned unchanged.
        if (!TextUtils.isEmpty(this.log.message)) {
            if (message.length() == 0) {
                message = this.log.message;
            } else {
                message += "\n" + this.log.message;
            }
        }
        return message;
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
