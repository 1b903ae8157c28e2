/*
 * Adds a video mining point to the mining info and keeps the record typed as AccountPointVideo, so
 * video availability can be checked.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class AccountPointVideoInfo extends AccountPointInfo {

	public final AccountPointVideo accountPointVideo;
	public final int videoMiningPoint;

	public AccountPointVideoInfo(AccountPointVideo accountPointVideo, long serverTimeMillis, int miningPoint, long miningMillis, int videoMiningPoint) {
		// The same object becomes the parent's accountPoint and this field, so both refer to one
		// instance.
		super(accountPointVideo, serverTimeMillis, miningPoint, miningMillis);
		this.accountPointVideo = accountPointVideo;
		this.videoMiningPoint = videoMiningPoint;
	}

	/**
	 * Java evaluates the arguments left to right, so the video record is read first, followed by
	 * server time, mining point, period and video point, matching write.
	 */
	public AccountPointVideoInfo(ReadStream rs) {
		this(
				new AccountPointVideo(rs),
				rs.nextLong(),
				rs.nextInt(),
				rs.nextLong(),
				rs.nextInt()
		);
	}

	public boolean isAvailableVideoMining() {
		return accountPointVideo.isAvailableMining();
	}

	@Override
	public void write(WriteStream ws) {
		// Writes the video record in place of the plain accountPoint, so its extra long comes
		// before serverTimeMillis.
		ws.write(accountPointVideo, serverTimeMillis, miningPoint, miningMillis, videoMiningPoint);
	}

	@Override
	public String toString() {
		return "AccountPointVideoInfo{" +
				"videoMiningPoint=" + videoMiningPoint +
				"} " + super.toString();
	}
}
