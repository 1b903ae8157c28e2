/*
 * An error response carrying a title and a message. It writes the common header first and then
 * both strings, matching the reading constructor, which lets the base class take the header before
 * reading title and message.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class AlertResponseException extends ResponseException {
    public final String title;
    public final String message;

    protected AlertResponseException(Type type, ReadStream stream) {
        super(type, stream);
        this.title = stream.nextString();
        this.message = stream.nextString();
    }

    public AlertResponseException(Type type, String title, String message) {
        super(type);
        this.title = title;
        this.message = message;
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(title, message);
    }
}
