/*
 * Compares an expiry with the system clock. A color still counts as available at the exact expiry
 * millisecond, and the remaining time turns negative after that.
 */
package net.sylania.memberplay.model;

public class ChatFontColorHelper {

	public static boolean isAvailable(ChatFontColor chatFontColor) {
		return chatFontColor.expireAt >= System.currentTimeMillis();
	}

	public static long getRemainMillis(ChatFontColor chatFontColor) {
		return chatFontColor.expireAt - System.currentTimeMillis();
	}
}
