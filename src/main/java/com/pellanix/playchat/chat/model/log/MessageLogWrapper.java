/*
 * Wraps a chat message log, showing its text as is and attributing it to its user.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.chat.ChatManager;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Message;

public class MessageLogWrapper<L extends Message> extends LogWrapper<L> implements Accountable {
    /**
     * Fixed at construction, so a wrapper built as sending keeps reporting sending; a different
     * state needs a new wrapper.
     */
    private final boolean sending;

    public MessageLogWrapper(L log, boolean isSending) {
        super(log);
        this.sending = isSending;
    }

    @Override
    public boolean isSending() {
        return this.sending;
    }

    @Override
    public boolean isMine() {
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    @Override
    public String getMessage() {
        return this.log.message;
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

}
