/*
 * An error response carrying a title, a message, and the name and URL of a left button. write puts
 * the base header first and then these four strings, in the same order the reading constructor
 * reads them, so a new field must be added to both in step.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class AlertWithLeftButtonResponseException extends ResponseException {
    public final String title;
    public final String message;
    public final String leftButtonName;
    public final String leftButtonUrl;

    /**
     * Reached through ResponseException.Type parsing, after the type code has been read.
     */
    protected AlertWithLeftButtonResponseException(Type type, ReadStream stream) {
        super(type, stream);
        title = stream.nextString();
        message = stream.nextString();
        leftButtonName = stream.nextString();
        leftButtonUrl = stream.nextString();
    }

    public AlertWithLeftButtonResponseException(Type type, String title, String message, String leftButtonName, String leftButtonUrl) {
        super(type);
        this.title = title;
        this.message = message;
        this.leftButtonName = leftButtonName;
        this.leftButtonUrl = leftButtonUrl;
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(title, message, leftButtonName, leftButtonUrl);
    }
}
