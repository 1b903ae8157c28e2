package net.sylania.streamprotocol.parser;

/**
 * Thrown by a read when fewer bytes are buffered than the value needs. The stream rewinds to the
 * start of the message and parses it again once more bytes arrive, so no stack trace is kept.
 */
public class NeedMoreException extends RuntimeException {

    public NeedMoreException() {
        super(null, null, false, false);
    }
}
