/*
 * Base for request channels: when the server sends an error reply, it is decoded from the stream
 * with ResponseException.parse.
 */
package net.sylania.memberplay;

import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.request.RequestStreamChannel;
import net.sylania.streamprotocol.request.StreamResponseException;

public abstract class ServerChannel extends RequestStreamChannel {

	@Override
	public StreamResponseException parseException(ReadStream stream) throws Exception {
		return ResponseException.parse(stream);
	}

}
