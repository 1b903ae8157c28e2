/*
 * Bundles a list of ad-clear items with a timestamp. Each list element is decoded through
 * AdClearItem's stream constructor and the long follows, which is the order write emits them.
 */
package net.sylania.memberplay.model;

import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class AdClearInfo implements Writer {

	public final List<AdClearItem> items;
	public final long adClearAt;

	public AdClearInfo(List<AdClearItem> items, long adClearAt) {
		// The list reference is stored as passed.
		this.items = items;
		this.adClearAt = adClearAt;
	}

	public AdClearInfo(ReadStream rs) {
		items = rs.nextList(new Reader<AdClearItem>() {
			@Override
			public AdClearItem read(ReadStream rs) {
				return new AdClearItem(rs);
			}
		});
		adClearAt = rs.nextLong();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(items, adClearAt);
	}
}
