package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;

/**
 * Implemented by Message, Question and Vote, each returning its stored user.
 */
public interface OwnerLog {
    ChatUser getOwner();
}
