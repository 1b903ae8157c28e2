/*
 * Wraps a button notice log as a feed entry whose text is the log's message unchanged; it is never
 * counted as mine and never sending.
 */
package com.pellanix.playchat.chat.model.log;

import net.sylania.memberplay.model.log.NoticeButton2;

public class NoticeButton2LogWrapper extends LogWrapper<NoticeButton2> implements Feed {

    public NoticeButton2LogWrapper(NoticeButton2 log) {
        super(log);
    }

    @Override
    public String getMessage() {
        return this.log.message;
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
