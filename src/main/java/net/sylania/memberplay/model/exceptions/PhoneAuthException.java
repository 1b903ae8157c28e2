/*
 * An error response that carries a phone string after the common header, and write and the reading
 * constructor handle it in that same position.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class PhoneAuthException extends ResponseException {
    public final String phone;

    protected PhoneAuthException(Type type, ReadStream stream) {
        super(type, stream);
        phone = stream.nextString();
    }

    public PhoneAuthException(Type type, String phone) {
        super(type);
        this.phone = phone;
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(phone);
    }
}
