// Stand-in server (stubs/server), not the real chat server: one client connection of the stand-in's
// chat port. It is the server side of the project's own stream protocol (ServerChannel), read with a
// plain blocking socket loop.
package server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.sylania.memberplay.ServerChannel;
import net.sylania.memberplay.model.Empty;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Writer;
import net.sylania.streamprotocol.request.ByteBufWriteStream;

class ChatSession extends ServerChannel implements Runnable {

    private final ChatService service;
    private final Socket socket;
    private final OutputStream out;
    private final ByteBufWriteStream writeStream = new ByteBufWriteStream();
    private boolean closed;

    /** Set by LOGIN. */
    long accountNo = -1;
    int clientVersion;

    ChatSession(ChatService service, Socket socket) throws Exception {
        // ServerChannel's defaults: 15 s response timeout; a connection that sends nothing in its
        // first 3 s is closed.
        this.service = service;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        Exception e = new EOFException("end of socket");
        try {
            InputStream in = socket.getInputStream();
            byte[] bytes = new byte[8192];
            int read;
            while ((read = in.read(bytes)) >= 0) {
                parse(Unpooled.wrappedBuffer(bytes, 0, read));
            }
        } catch (Exception ex) {
            e = ex;
        }
        close(e);
    }

    @Override
    public void parseRequest(ReadStream stream, Response response) throws Exception {
        service.handle(this, stream, response);
    }

    @Override
    public Object parseResponse(ReadStream stream, Object... requestBodys) {
        // The client answers every push with a bodiless SUCCESS.
        return Empty.INSTANCE;
    }

    @Override
    public synchronized void send(Writer... writers) {
        if (closed) {
            return;
        }
        ByteBuf buf = Unpooled.buffer();
        writeStream.byteBuf(buf);
        try {
            for (Writer writer : writers) {
                writeStream.write(writer);
            }
            buf.readBytes(out, buf.readableBytes());
            out.flush();
        } catch (Exception e) {
            close(e);
        }
    }

    @Override
    public void close(Exception e) {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
        service.closed(this);
        onClosed(e);
    }
}
