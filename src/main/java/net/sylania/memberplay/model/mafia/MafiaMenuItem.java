/*
 * One selectable menu entry: a long key with a display title, encoded as key then title.
 */
package net.sylania.memberplay.model.mafia;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class MafiaMenuItem implements Writer {

    public final long key;
    public final String title;

    public MafiaMenuItem(long key, String title) {
        this.key = key;
        this.title = title;
    }
    public MafiaMenuItem(ReadStream stream) {
        this.key = stream.nextLong();
        this.title = stream.nextString();
    }

    /**
     * Keeps the key, so the copy still refers to the same entry, and swaps only the title.
     */
    public MafiaMenuItem copy(String title) {
        return new MafiaMenuItem(key, title);
    }

    @Override
    public void write(WriteStream stream) {
        stream.write(key, title);
    }

}
