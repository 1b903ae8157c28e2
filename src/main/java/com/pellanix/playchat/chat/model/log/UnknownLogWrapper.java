/*
 * Fallback feed entry for a log of any kind, declared on the raw LogWrapper type. It shows a fixed
 * localized placeholder, never belongs to the local user and is never sending.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.log.Log;

public class UnknownLogWrapper extends LogWrapper implements Feed {
    public UnknownLogWrapper(Log log) {
        super(log);
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public String getMessage() {
        // Ignores the log's contents entirely.
        return C.context().getString(R.string.txt_unknown_log);
    }

    @Override
    public boolean isSending() {
        return false;
    }
}
