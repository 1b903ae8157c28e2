/*
 * Static checks that read a ChatDive's limit and per-account times.
 */
package net.sylania.memberplay.model;

public class ChatDiveHelper {

	/**
	 * Example: current 10000, limit 3000 and last message 6000 give 4000 > 3000, so the result is
	 * true. A null dive, a zero limit, or no entry for either the account or -1 all give false.
	 */
	public static boolean isDive(ChatDive dive, long accountNo) {
		if (dive == null) {
			return false;
		}
		if (dive.limitMillis == 0) {
			return false;
		}
		Long lastMillis = dive.accountNoMillisMap.get(accountNo);
		if (lastMillis == null) {
			lastMillis = dive.accountNoMillisMap.get((long) -1);
		}
		if (lastMillis == null) {
			return false;
		}
		return dive.currentMillis - lastMillis > dive.limitMillis;
	}

	/**
	 * Unlike isDive, this has no -1 fallback and returns 0 when the dive or the entry is missing.
	 */
	public static long getLastMessageMillis(ChatDive dive, long accountNo) {
		if (dive == null) {
			return 0;
		}
		Long lastMillis = dive.accountNoMillisMap.get(accountNo);
		if (lastMillis == null) {
			return 0;
		}
		return lastMillis;
	}
}
