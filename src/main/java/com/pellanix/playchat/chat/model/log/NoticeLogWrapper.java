/*
 * Adapts a notice log entry for the chat feed that is never owned by the local user and never
 * sending. Its text joins a localized prefix chosen by notice type with the log's own message.
 */
package com.pellanix.playchat.chat.model.log;

import android.text.TextUtils;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.log.Notice;

public class NoticeLogWrapper extends LogWrapper<Notice> implements Feed {
    public NoticeLogWrapper(Notice log) {
        super(log);
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public String getMessage() {
        String message = "";
        // Only CHAT_CHANGED contributes a localized line, and every other type leaves the prefix
        // empty.
        switch (log.noticeType) {
            case CHAT_CHANGED:
                message = C.context().getString(R.string.txt_notice_chat_changed);
                break;
        }

        // The log message goes on a new line after a prefix, stands alone without one, and is
        // skipped when null or empty, so a missing prefix and message yield an empty string.
        if (!TextUtils.isEmpty(log.message)) {
            if (message.length() == 0) {
                message = log.message;
            } else {
                message += "\n" + log.message;
            }
        }
        return message;
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
