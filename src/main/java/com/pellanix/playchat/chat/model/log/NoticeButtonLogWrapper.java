/*
 * Adapts a notice-button log entry for the chat feed. The entry is never owned by the local user
 * and never in a sending state, and its text comes from the log's message.
 */
package com.pellanix.playchat.chat.model.log;

import android.text.Html;

import net.sylania.memberplay.model.log.NoticeButton;
import net.sylania.memberplay.model.log.NoticeButtonHelper;

public class NoticeButtonLogWrapper extends LogWrapper<NoticeButton> implements Feed {
    public NoticeButtonLogWrapper(NoticeButton log) {
        super(log);
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public String getMessage() {
        // HTML notices are parsed and flattened to plain text so markup tags do not show, while
        // any other notice type passes its message through unchanged.
        if (log.noticeType == NoticeButtonHelper.Type.HTML) {
            return Html.fromHtml(log.message).toString();
        } else {
            return log.message;
        }
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
