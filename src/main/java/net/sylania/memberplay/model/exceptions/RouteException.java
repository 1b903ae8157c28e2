/*
 * An error response of type ROUTE that carries a Server. Both constructors fix the type, and the
 * server's fields follow the common header on the wire, where write also puts them.
 */
package net.sylania.memberplay.model.exceptions;

import net.sylania.memberplay.model.Server;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;

public class RouteException extends ResponseException {
    public final Server server;

    public RouteException(Server server) {
        super(ResponseException.Type.ROUTE);
        this.server = server;
    }

    public RouteException(ReadStream stream) {
        super(Type.ROUTE, stream);
        server = new Server(stream);
    }

    @Override
    public void write(WriteStream stream) {
        super.write(stream);
        stream.write(server);
    }

}
