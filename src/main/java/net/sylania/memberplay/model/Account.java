/*
 * Holds an account number and locale and carries them over the stream protocol. The stream
 * constructor reads a version short, then the number, then the locale, which is the same order
 * write emits them.
 */
package net.sylania.memberplay.model;

import java.io.Serializable;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Account implements Writer, Serializable {

	/**
	 * Sentinel whose number is negative, so isNull reports true for it.
	 */
	public static final Account NULL = new Account(-1, "ko_KR");

	private static final short VERSION = 0;

	public final long no;
	public final String locale;

	public Account(long no, String locale) {
		this.no = no;
		this.locale = locale;
	}

	public Account(ReadStream rs) {
		// The version short is read and discarded, but it must still be consumed to keep the later
		// fields aligned.
		rs.nextShort();
		no = rs.nextLong();
		locale = rs.nextString();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(VERSION, no, locale);
	}

	public int getHash() {
		return (no + locale).hashCode();
	}

	public boolean isNull() {
		return no < 0;
	}

	@Override
	public String toString() {
		return "Account{" +
				"no=" + no +
				", locale='" + locale + '\'' +
				'}';
	}
}
