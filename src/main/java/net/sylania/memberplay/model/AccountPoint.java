/*
 * Holds an account's point total and last mining time, written as long, int, long in the same
 * order the stream constructor reads them. copy builds a new instance with only the point replaced
 * and leaves this one unchanged.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class AccountPoint implements Writer {

	public final long accountNo;
	public final int point;
	public final long lastMiningMillis;

	public AccountPoint(long accountNo, int point, long lastMiningMillis) {
		this.accountNo = accountNo;
		this.point = point;
		this.lastMiningMillis = lastMiningMillis;
	}

	/**
	 * Reads must keep write's order, because AccountPointVideo reads its extra long directly after
	 * these three.
	 */
	public AccountPoint(ReadStream rs) {
		accountNo = rs.nextLong();
		point = rs.nextInt();
		lastMiningMillis = rs.nextLong();
	}

	@Override
	public void write(WriteStream ws) {
		ws.write(accountNo, point, lastMiningMillis);
	}

	@Override
	public String toString() {
		return "AccountPoint{" +
				"accountNo=" + accountNo +
				", point=" + point +
				", lastMiningMillis=" + lastMiningMillis +
				'}';
	}

	public AccountPoint copy(int point) {
		return new AccountPoint(accountNo, point, lastMiningMillis);
	}
}
