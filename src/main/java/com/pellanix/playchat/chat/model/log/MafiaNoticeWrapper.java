/*
 * Wraps a mafia game notice as a feed entry that shows the log's message as is; it is never
 * counted as mine and never sending.
 */
package com.pellanix.playchat.chat.model.log;

import net.sylania.memberplay.model.mafia.MafiaNotice;

public class MafiaNoticeWrapper extends LogWrapper<MafiaNotice> implements Feed {
    public MafiaNoticeWrapper(MafiaNotice log) {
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
