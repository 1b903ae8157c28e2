package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;

/**
 * Implemented by the logs that have a sending user (Message, Image, Question, Answer, Vote, Dice,
 * Draw, GameMessage), each returning its stored user.
 */
public interface OwnerLog {
    ChatUser getOwner();
}
