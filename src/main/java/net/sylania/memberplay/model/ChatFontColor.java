/*
 * A font color with an expiry time in epoch milliseconds, written as int then long in the same
 * order the stream constructor reads them. ChatFontColorHelper compares expireAt with the system
 * clock.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatFontColor implements Writer, Serializable {

	public final int color;
	public final long expireAt;

	public ChatFontColor(int color, long expireAt) {
		this.color = color;
		this.expireAt = expireAt;
	}

	public ChatFontColor(ReadStream rs) {
		color = rs.nextInt();
		expireAt = rs.nextLong();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(color, expireAt);
	}

	@Override
	public String toString() {
		return "ChatFontColor{" +
				"color=" + color +
				", expireAt=" + expireAt +
				'}';
	}
}
