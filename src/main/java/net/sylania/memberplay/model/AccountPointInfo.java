/*
 * Combines an account's points with the server time and a mining period to decide whether mining
 * is due. Period boundaries are multiples of miningMillis. The current period starts at
 * serverTimeMillis rounded down to such a multiple, and mining is available when the last mining
 * happened before that boundary.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class AccountPointInfo implements Writer {

	public final AccountPoint accountPoint;
	public final long serverTimeMillis;
	public final int miningPoint;
	public final long miningMillis;

	public AccountPointInfo(AccountPoint accountPoint, long serverTimeMillis, int miningPoint, long miningMillis) {
		this.accountPoint = accountPoint;
		this.serverTimeMillis = serverTimeMillis;
		this.miningPoint = miningPoint;
		this.miningMillis = miningMillis;
	}

	public AccountPointInfo(ReadStream rs) {
		accountPoint = new AccountPoint(rs);
		serverTimeMillis = rs.nextLong();
		miningPoint = rs.nextInt();
		miningMillis = rs.nextLong();
	}

	/**
	 * Example: with a period of 1000 and a server time of 3500 the boundary is 3000, so a last
	 * mining time of 2900 allows mining and 3200 does not.
	 */
	public boolean isAvailableMining() {
		return getBeforeMiningMillis() > accountPoint.lastMiningMillis;
	}

	/**
	 * miningMillis must be non-zero, since the modulo throws ArithmeticException on zero.
	 */
	public long getBeforeMiningMillis() {
		return serverTimeMillis - serverTimeMillis % miningMillis;
	}

	public long getNextMiningMillis() {
		return getBeforeMiningMillis() + miningMillis;
	}

	/**
	 * Rounds the last mining time down to the start of its period, so 2900 becomes 2000 with a
	 * period of 1000.
	 */
	public long getLastStandardMiningMillis() {
		return accountPoint.lastMiningMillis - accountPoint.lastMiningMillis % miningMillis;
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(accountPoint, serverTimeMillis, miningPoint, miningMillis);
	}

	@Override
	public String toString() {
		return "AccountPointInfo{" +
				"accountPoint=" + accountPoint +
				", serverTimeMillis=" + serverTimeMillis +
				", miningPoint=" + miningPoint +
				", miningMillis=" + miningMillis +
				'}';
	}
}
