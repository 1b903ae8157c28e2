/*
 * Shared singleton payload whose write puts nothing on the stream, for messages that carry no
 * fields.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Empty implements Writer {

    public static final Empty INSTANCE = new Empty();

    @Override
    public void write(WriteStream os) {
    }

}
