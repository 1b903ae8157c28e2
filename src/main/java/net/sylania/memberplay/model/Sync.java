/*
 * Carries a batch of logs plus end and left flags, encoded as a list followed by two booleans in
 * that order.
 */
package net.sylania.memberplay.model;

import java.util.List;

import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Sync implements Writer {
    public final List<Log> logs;
    public final boolean end;
    public final boolean left;

    public Sync(List<Log> logs, boolean end, boolean left) {
        this.logs = logs;
        this.end = end;
        this.left = left;
    }

    public Sync(ReadStream buc) {
        // Each list element is decoded with Log.parse. The two flags are read only after the whole
        // list has been read.
        logs = buc.nextList(Log::parse);
        end = buc.nextBoolean();
        left = buc.nextBoolean();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(logs, end, left);
    }
}
