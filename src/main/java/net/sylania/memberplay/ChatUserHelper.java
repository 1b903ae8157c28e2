/*
 * Reads a chat user's member, and that member's nick, through the user's profile.
 */
package net.sylania.memberplay;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.Member;

public class ChatUserHelper {

	public static String getNick(ChatUser chatUser, Chat chat) {
		return getMember(chatUser, chat).nick;
	}

	/**
	 * Follows chatUser.profile.member.
	 */
	public static Member getMember(ChatUser chatUser, Chat chat) {
		return chatUser.profile.member;
	}
}
