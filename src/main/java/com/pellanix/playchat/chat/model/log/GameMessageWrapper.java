/*
 * Wraps a game message log as a feed entry tied to its user and never marked as sending.
 */
package com.pellanix.playchat.chat.model.log;

import com.pellanix.playchat.chat.ChatManager;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.GameMessage;

public class GameMessageWrapper extends LogWrapper<GameMessage> implements Accountable, Feed {
	
    protected GameMessageWrapper(GameMessage log) {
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
    	// The postfix is appended directly with no separator, so nick "Ann" and postfix " wins"
    	// give "Ann wins".
    	return this.log.user.profile.member.nick + this.log.postfix;
    }

    @Override
    public boolean isSending() {
        return false;
    }
      
}
