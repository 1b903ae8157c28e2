/*
 * An error response carrying one text message, written after the base header and read back from
 * the same position.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class MessageResponseException extends ResponseException {
    public final String message;

    protected MessageResponseException(Type type, ReadStream stream) {
        super(type, stream);
        message = stream.nextString();
    }

    /**
     * Defaults the type to MESSAGE.
     */
    public MessageResponseException(String message) {
        this(Type.MESSAGE, message);
    }

    public MessageResponseException(Type type, String message) {
        super(type);
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Extends the base text, which is the type name: MESSAGE with message hello gives "MESSAGE
        // hello".
        return super.getMessage() + " " + message;
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(message);
    }
}
