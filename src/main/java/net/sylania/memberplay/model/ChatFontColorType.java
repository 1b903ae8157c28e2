/*
 * A named font color option with its color value and a point value, written as string, int, int
 * and read back in the same order.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class ChatFontColorType implements Writer {

	public final String name;
	public final int color;
	public final int point;

	public ChatFontColorType(String name, int color, int point) {
		this.name = name;
		this.color = color;
		this.point = point;
	}

	/**
	 * Reads must keep write's order, because ChatFontColorWithType decodes these one after another
	 * from a shared stream.
	 */
	public ChatFontColorType(ReadStream rs) {
		name = rs.nextString();
		color = rs.nextInt();
		point = rs.nextInt();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(name, color, point);
	}

	@Override
	public String toString() {
		return "ChatFontColorType{" +
				"name='" + name + '\'' +
				", color=" + color +
				", point=" + point +
				'}';
	}
}
