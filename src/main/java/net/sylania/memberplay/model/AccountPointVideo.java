/*
 * Extends the point record with a last video mining time. On both read and write this field is
 * appended after the three inherited fields.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class AccountPointVideo extends AccountPoint {

	public final long lastVideoMiningMillis;

	public AccountPointVideo(long accountNo, int point, long lastMiningMillis, long lastVideoMiningMillis) {
		super(accountNo, point, lastMiningMillis);
		this.lastVideoMiningMillis = lastVideoMiningMillis;
	}

	public AccountPointVideo(ReadStream rs) {
		super(rs);
		lastVideoMiningMillis = rs.nextLong();
	}

	/**
	 * Video mining is allowed only after a regular mining newer than the last video mining. For
	 * example, 5000 > 4000 gives true.
	 */
	public boolean isAvailableMining() {
		return lastMiningMillis > lastVideoMiningMillis;
	}

	@Override
	public void write(WriteStream ws) {
		super.write(ws);
		ws.write(lastVideoMiningMillis);
	}
}
