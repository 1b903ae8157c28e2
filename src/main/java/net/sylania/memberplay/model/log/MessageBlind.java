/*
 * A Message stored under the MESSAGE_BLIND type; it adds no fields, so its stream layout equals
 * Message's.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.streamprotocol.parser.ReadStream;

public class MessageBlind extends Message implements BlindChat {
    /**
     * Returns user.copy of a profile whose member has its nick set to nick and its image set to
     * FileInfo.Image.NULL.
     */
    public static ChatUser createBlindUser(ChatUser user, String nick) {
        return user.copy(user.profile.copy(user.profile.member.copyNick(nick).copyImage(FileInfo.Image.NULL)));
    }
    
    public MessageBlind(long chatNo, long no, int createSeconds, int clientNo, ChatUser user, String message) {
        super(Type.MESSAGE_BLIND, chatNo, no, createSeconds, clientNo, user, message);
    }
    
    public MessageBlind(ReadStream r) {
        super(Type.MESSAGE_BLIND, r);
    }
}
