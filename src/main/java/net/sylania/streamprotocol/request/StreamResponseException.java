/*
 * Exception a request handler throws; it is written back as an exception reply.
 */
package net.sylania.streamprotocol.request;

import net.sylania.streamprotocol.parser.Writer;

public abstract class StreamResponseException extends Exception implements Writer {
}
