/*
 * Gives access to the chat user a log belongs to.
 */
package com.pellanix.playchat.chat.model.log;

import net.sylania.memberplay.model.ChatUser;

public interface Accountable {
    public ChatUser getUser();
}
