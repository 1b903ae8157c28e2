/*
 * A mafia menu with an int state, a title and a list of MafiaMenuItem entries, written and read in
 * that field order over the stream protocol.
 */
package net.sylania.memberplay.model.mafia;

import java.util.List;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class MafiaMenu implements Writer {

    public final int state;
    public final String title;
    public final List<MafiaMenuItem> items;

    public MafiaMenu(int state, String title, List<MafiaMenuItem> items) {
        this.state = state;
        this.title = title;
        this.items = items;
    }

    public MafiaMenu(ReadStream stream) {
        this.state = stream.nextInt();
        this.title = stream.nextString();
        // Each list element is built by MafiaMenuItem's stream constructor.
        this.items = stream.nextList(MafiaMenuItem::new);
    }

    /**
     * Keeps this menu's state and replaces only the title and items.
     */
    public MafiaMenu copy(String title, List<MafiaMenuItem> items) {
        return new MafiaMenu(state, title, items);
    }

    @Override
    public void write(WriteStream stream) {
        stream.write(state, title, items);
    }

}
