/*
 * Lists the message codes sent by the server, eleven contiguous bytes from 0 to 10. write emits a
 * code, and parse maps one byte back to its constant.
 */
package net.sylania.memberplay;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public enum ServerProtocol implements Writer {
	LOG((byte) 0),
	PING((byte) 1),
	CHAT((byte) 2),
	LOGS((byte) 3),
	NOTICE_DATA((byte) 4),
	POINT_INFO((byte) 5),
	FONT_COLOR_MAP((byte) 6),
	PERMISSION_MAP((byte) 7),
	MAFIA_GAME_INFO((byte) 8),
	BUBBLE_INFO((byte) 9),
	AD_CLEAR((byte) 10),
	
	;
	
	private final byte value;
	ServerProtocol(byte value) { this.value = value; }

	/**
	 * Consumes one byte; any value outside 0–10 returns null, and the byte is still spent.
	 */
	public static ServerProtocol parse(ReadStream stream) {
		byte b = stream.nextByte();
		for (ServerProtocol p : ServerProtocol.values())
			if (p.value == b) return p;
		return null;
	}
	
	public void write(WriteStream stream) { stream.write(value); }
	
}
