/*
 * An ad-clear item with a name, a price and a day count, written and read as string, int, int.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class AdClearItem implements Writer {

	public final String name;
	public final int price;
	public final int days;

	public AdClearItem(String name, int price, int days) {
		this.name = name;
		this.price = price;
		this.days = days;
	}

	/**
	 * Reads must follow write's order, because AdClearInfo decodes items back to back from one
	 * stream.
	 */
	public AdClearItem(ReadStream rs) {
		name = rs.nextString();
		price = rs.nextInt();
		days = rs.nextInt();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(name, price, days);
	}
}
