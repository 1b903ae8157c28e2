/*
 * Describes a server by number and host-port string, encoded after a short version header.
 */
package net.sylania.memberplay.model;

import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public class Server implements Writer {
    public static final short VERSION = 0;

    public final long no;
    public final String hostPort;

    public Server(long no, String hostPort) {
        this.no = no;
        this.hostPort = hostPort;
    }

    public Server(ReadStream buc) {
        // The version is read first so that no and hostPort line up with what write emits. Its
        // value does not affect how the rest is parsed.
        short version = buc.nextShort();

        no = buc.nextLong();
        hostPort = buc.nextString();
    }

    @Override
    public void write(WriteStream buc) {
        buc.write(VERSION, no, hostPort);
    }

    @Override
    public String toString() {
        return "Server{" +
                "no=" + no +
                ", hostPort='" + hostPort + '\'' +
                '}';
    }

}
