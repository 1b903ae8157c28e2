/*
 * Snapshot of a chat's last message times per account, together with the current time and a limit.
 * ChatDiveHelper compares the elapsed time against that limit. It is written as two longs and a
 * long-to-long map and read back in the same order.
 */
package net.sylania.memberplay.model;

import java.util.Map;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatDive implements Writer {

	public final long currentMillis;
	public final long limitMillis;
	/**
	 * Key -1 holds the chat-wide last message time, which isDive uses when the account has no
	 * entry of its own.
	 */
	public final Map<Long/*account no. -1 is chat*/, Long/*lastMessageCreatedAt*/> accountNoMillisMap;

	public ChatDive(long currentMillis, long limitMillis, Map<Long, Long> accountNoMillisMap) {
		this.currentMillis = currentMillis;
		this.limitMillis = limitMillis;
		this.accountNoMillisMap = accountNoMillisMap;
	}

	public ChatDive(ReadStream rs) {
		currentMillis = rs.nextLong();
		limitMillis = rs.nextLong();
		// Keys and values are both read as longs, using separate reader instances.
		accountNoMillisMap = rs.nextMap(
				new Reader<Long>() {
					@Override
					public Long read(ReadStream rs) {
						return rs.nextLong();
					}
				},
				new Reader<Long>() {
					@Override
					public Long read(ReadStream rs) {
						return rs.nextLong();
					}
				}
		);
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(currentMillis, limitMillis, accountNoMillisMap);
	}

	@Override
	public String toString() {
		return "ChatDive{" +
				"currentMillis=" + currentMillis +
				", limitMillis=" + limitMillis +
				", accountNoMillisMap=" + accountNoMillisMap +
				'}';
	}
}
