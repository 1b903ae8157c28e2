/*
 * A page of ChatOpen entries with a minKey, written as the list followed by the long. Each element
 * is decoded through ChatOpen's stream constructor, so decoded entries carry the maximum client
 * version.
 */
package net.sylania.memberplay.model;

import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatOpenPage implements Writer {

	public final List<ChatOpen> list;
	public final long minKey;

	public ChatOpenPage(List<ChatOpen> list, long minKey) {
		this.list = list;
		this.minKey = minKey;
	}

	public ChatOpenPage(ReadStream rs) {
		list = rs.nextList(ChatOpen::new);
		minKey = rs.nextLong();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(list, minKey);
	}

	@Override
	public String toString() {
		return "ChatOpenPage{" +
				"list=" + list +
				", minKey=" + minKey +
				'}';
	}
}
