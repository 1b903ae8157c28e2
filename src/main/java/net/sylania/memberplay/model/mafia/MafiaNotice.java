/*
 * A log entry of type MAFIA_NOTICE that carries a message and a button label. The Log base class
 * reads and writes its own fields first, and message and button follow them in the stream.
 */
package net.sylania.memberplay.model.mafia;

import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class MafiaNotice extends Log {

    public final String message;
    public final String button;


    public MafiaNotice(ReadStream stream) {
        super(Type.MAFIA_NOTICE, stream);
        this.message = stream.nextString();
        this.button = stream.nextString();
    }

    public MafiaNotice(long chatNo, long no, int createSeconds, int clientNo, String message, String button) {
        super(Type.MAFIA_NOTICE, chatNo, no, createSeconds, clientNo);
        this.message = message;
        this.button = button;
    }

    /**
     * Keeps chatNo, number, creation seconds and clientNo from this notice and replaces only the
     * two text fields.
     */
    public MafiaNotice copy(String message, String button) {
        return new MafiaNotice(chatNo, getNo(), getCreateSeconds(), clientNo, message, button);
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(message, button);
    }

}
