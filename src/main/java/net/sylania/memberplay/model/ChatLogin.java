/*
 * Login state of a chat: an unread count and an optional last log, written as the int followed by
 * the optional wrapper.
 */
package net.sylania.memberplay.model;

import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatLogin implements Writer {

	public final int unreadCount;
	public final OptionalModel<Log> lastLog;

	public ChatLogin(ReadStream rs) {
		unreadCount = rs.nextInt();
		// Uses a reader that delegates to Log.parse, and is read after the count to match write's
		// order.
		lastLog = new OptionalModel<Log>(rs, new Reader<Log>() {
			@Override
			public Log read(ReadStream rs) {
				return Log.parse(rs);
			}
		});
	}

	public ChatLogin(int unreadCount, OptionalModel<Log> lastLog) {
		this.unreadCount = unreadCount;
		this.lastLog = lastLog;
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(unreadCount, lastLog);
	}
}
