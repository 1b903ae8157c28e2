/*
 * Keeps a client socket connection to a server whose "host:port" comes from a provider, and
 * reconnects on a timer with backoff after the connection drops. Each connection attempt runs a
 * Session thread. It connects, starts a RequestThread that writes queued writers to the socket,
 * and then parses incoming bytes through the inherited stream parser until something fails.
 * Writers wait in two queues: those given to requestFirst go out until finishFirst posts a wake-up
 * marker, and after that the normal queue drains. When a session closes, both queues are cleared,
 * pending requests fail through onClosed, and a reconnect is scheduled unless autoSchedule has
 * been switched off.
 */
package net.sylania.streamprotocol.request;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sylania.streamprotocol.Logger;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public abstract class RequestConnection extends RequestStreamChannel {

    /**
     * Shared by every instance for reconnect delays; resetSchedule creates it lazily and stopTimer
     * tears it down.
     */
    private static HashedWheelTimer timer;

    /**
     * The returned value must look like "host:port": Session splits it on ':' and parses the
     * second piece as the port, so a value without a colon throws a non-IO exception and disables
     * automatic reconnects.
     */
    public interface HostPortProvider {
        String getServerHost() throws Exception;
    }

    private final HostPortProvider hostPortProvider;
    /**
     * Cleared when a session fails with a non-IO exception or when closeForce runs;
     * onLoginComplete sets it again.
     */
    private boolean autoSchedule = true;
    private Timeout reconnectTimeout;
    private Session session;
    /**
     * True while the request thread only drains requestFirstQueue; RequestThread sets it back to
     * true for every new session, and finishFirst clears it.
     */
    private boolean first = true;
    private LinkedBlockingQueue<Writer> requestQueue = null;
    private LinkedBlockingQueue<Writer> requestFirstQueue = new LinkedBlockingQueue<>();
    private Random random = new Random();
    /**
     * Input to getNextRetryMillis; it goes up by one per scheduled reconnect, and onLoginComplete
     * resets it to 0.
     */
    private int retryCount = 0;

    public RequestConnection(HostPortProvider hostPortProvider) {
        // A 15 s response timeout; ping and first-stream timeouts are off because the base class
        // skips non-positive values.
        super(TimeUnit.SECONDS.toMillis(15), -1, -1);
        this.hostPortProvider = hostPortProvider;
        this.requestQueue = new LinkedBlockingQueue<>();
        // Starts connecting right away on construction.
        start();
    }

    @Override
    public void send(Writer... writers) {
        for (Writer w : writers) {
            requestQueue.add(w);
        }
        start();
    }

    private void sendFirst(Writer... writers) {
        for (Writer w : writers) {
            requestFirstQueue.add(w);
        }
        start();
    }

    /**
     * Registers a future through createRequest, which assigns its index and starts its response
     * timer, then queues it in the first-phase queue so it goes out before anything passed to
     * send.
     */
    public RequestFuture requestFirst(Object... b) {
        RequestFuture future = createRequest(b);
        sendFirst(future);
        return future;
    }

    // Queued to wake the request thread without writing anything.
    private static Writer DUMMY_WRITER = new Writer() {
        @Override
        public void write(WriteStream stream) {
        }
    };

    /**
     * Acts only while first is true, so once per session. The marker wakes a request thread
     * blocked in take(), which then sees first=false and moves on to requestQueue.
     */
    public void finishFirst() {
        if (!first) {
            return;
        }
        first = false;
        sendFirst(DUMMY_WRITER);
    }

    /**
     * Writer side of one session: each queued Writer is serialized into a single reused buffer and
     * copied to the socket's output stream.
     */
    private static class RequestThread extends Thread {
        private ByteBufWriteStream stream = new ByteBufWriteStream();
        private RequestConnection conn;
        private Session session;
        private OutputStream os;

        public RequestThread(RequestConnection conn, Session session, OutputStream os) {
            super("client.requestThread");
            this.conn = conn;
            this.session = session;
            this.os = os;
        }

        @Override
        public void run() {
            Logger.log("reqeustThread started!");
            Exception e = null;
            conn.first = true;
            try {
                // The buffer is reused for every writer; readBytes drains it completely after each
                // write, so nothing builds up between writers.
                ByteBuf buf = Unpooled.buffer();
                stream.byteBuf(buf);
                // First phase: it ends when finishFirst clears conn.first and its marker unblocks
                // take().
                while (!Thread.currentThread().isInterrupted() && conn.first) {
                    Writer w = conn.requestFirstQueue.take();
                    if (w == null) {
                        continue;
                    }
                    // The marker carries no data and only forces the loop condition to be checked
                    // again.
                    if (w == DUMMY_WRITER) {
                        continue;
                    }
                    // An interrupt set by Session.closed after take() returned stops the thread
                    // before it writes to a closing socket.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    stream.write(w);
                    buf.readBytes(os, buf.readableBytes());
                    os.flush();
                }
                // Second phase, which runs until interrupted; an interrupt during a blocked take()
                // throws InterruptedException and lands in the catch.
                while (!Thread.currentThread().isInterrupted()) {
                    Writer w = conn.requestQueue.take();
                    if (w == null) {
                        continue;
                    }
                    if (w == DUMMY_WRITER) {
                        continue;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    stream.write(w);
                    buf.readBytes(os, buf.readableBytes());
                    os.flush();
                }
            } catch (Exception ex) {
                e = ex;
            } finally {
                // Any exit closes the output stream and asks the session to close with the cause.
                // The session then interrupts its reader and closes the input stream.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        e = ex;
                    }
                }
                session.close(e);
                conn = null;
                session = null;
                os = null;
            }
            Logger.log("requestThread finished!");
        }
    }

    /**
     * Reader side of one connection attempt. A new Session thread is created for each attempt.
     */
    private static class Session extends Thread {

        private Socket socket;
        /**
         * Set only inside closed(), which keeps onClosedInner to one call per session; start()
         * treats the session as live until it is set.
         */
        private boolean closed;
        private InputStream is;
        private RequestThread requestThread;
        private RequestConnection conn;
        private ByteBufReadStream stream;
        /**
         * The cause reported to onClosedInner. close(e) overwrites it unconditionally, so a cause
         * passed to close wins over the reader's own exception.
         */
        private Exception firstException = null;

        private Session(RequestConnection conn) {
            super("client.sessionThread");
            this.conn = conn;
        }

        @Override
        public void run() {
            Logger.log("sessionThread started!");
            Exception e = null;
            try {
                String serverHost = conn.hostPortProvider.getServerHost();
                Logger.log("serverHost:" + serverHost);
                // Example: "example.org:9000" gives ip "example.org" and port 9000; pieces after a
                // second ':' are ignored.
                String[] split = serverHost.split(":");
                String ip = split[0];
                int port = Integer.valueOf(split[1]);
                socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), (int) TimeUnit.SECONDS.toMillis(10));
                // onConnected runs before the writer thread exists; if it throws, the catch-all
                // below disables reconnection.
                conn.onConnected();
                is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                requestThread = new RequestThread(conn, this, os);
                requestThread.start();
                stream = new ByteBufReadStream(true);
                // Reads until end of stream, an interrupt or a parse error; a negative return from
                // parse means the peer closed the stream.
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    int read = stream.parse(is, conn);
                    if (read < 0) {
                        throw new EndOfSocketException();
                    }
                }
            } catch (IOException ex) {
                e = ex;
            } catch (Exception ex) {
                conn.autoSchedule = false;
                e = ex;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (stream != null) {
                    stream.release();
                }
                // Runs after the socket is closed and the read buffer released, so the reconnect
                // that closed() may schedule starts from a finished session.
                closed(e);
                is = null;
                conn = null;
                socket = null;
                Logger.log("sessionThread finished!");
            }
        }

        /**
         * Synchronized and idempotent. It interrupts the writer thread, then notifies the
         * connection, which clears the queues, schedules a reconnect and fails pending futures.
         */
        private synchronized void closed(Exception e) {
            if (closed) {
                return;
            }
            closed = true;
            Logger.log("closed:" + e);
            if (firstException == null) {
                firstException = e;
            }
            if (requestThread != null) {
                requestThread.interrupt();
                requestThread = null;
            }
            conn.onClosedInner(firstException);
        }

        public boolean isClosed() {
            return closed;
        }

        /**
         * Closing the input stream unblocks a socket read, which a thread interrupt alone does not
         * wake.
         */
        public void interruptWithInputStream() {
            interrupt();
            if (is == null) {
                return;
            }
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Called from the writer thread and from RequestConnection.close. It only records the
         * cause and wakes the reader; the cleanup happens when the reader thread exits.
         */
        public synchronized void close(Exception e) {
            firstException = e;
            interruptWithInputStream();
        }

    }

    public void setAutoSchedule(boolean autoSchedule) {
        this.autoSchedule = autoSchedule;
    }

    /**
     * Does nothing while a session exists that has not yet reported closed. Otherwise it cancels
     * any pending reconnect and starts a fresh session thread. It is reached from the constructor,
     * every send, and the reconnect timer.
     */
    private synchronized void start() {
        if (session != null && !session.isClosed()) {
            return;
        }
        if (reconnectTimeout != null) {
            reconnectTimeout.cancel();
            reconnectTimeout = null;
        }
        session = new RequestConnection.Session(this);
        session.start();
    }

    /**
     * Turns reconnection off before closing, so onClosedInner only logs "force closed".
     */
    public synchronized void closeForce(Exception e) {
        autoSchedule = false;
        close(e);
    }

    /**
     * Delay by attempt count: 0 gives 0 ms, 1–2 give 1000, 3–6 give 5000, 7–9 give 10000, and 10
     * or more give a random 15000–29999.
     */
    protected long getNextRetryMillis(int count) {
        if (count == 0) return 0;
        if (count < 3) return 1000;
        if (count < 7) return 5000;
        if (count < 10) return 10000;
        return random.nextInt(15000)+15000;
    }
    protected void onLoginComplete() {
        autoSchedule = true;
        retryCount = 0;
    }
    /**
     * Runs on the session thread through Session.closed. Queued writers are dropped here, not
     * resent after reconnecting.
     */
    private void onClosedInner(Exception e) {
        Logger.log("onClosedInner:"+e);
        requestFirstQueue.clear();
        requestQueue.clear();
        resetSchedule();
        onClosed(e);
    }

    public abstract void onConnected() throws Exception;

    /**
     * Uses the current retryCount and then increments it. After a login reset, the first drop
     * reconnects after 0 ms, the second and third after 1000 ms, and the fourth after 5000 ms.
     */
    private void resetSchedule() {
        if (reconnectTimeout != null) {
            reconnectTimeout.cancel();
            reconnectTimeout = null;
        }
        if (autoSchedule) {
            final long msec = getNextRetryMillis(retryCount++);
            if (timer == null) {
                timer = new HashedWheelTimer();
                timer.start();
            }
            reconnectTimeout = timer.newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) throws Exception {
                    start();
                }
            }, msec, TimeUnit.MILLISECONDS);
            Logger.log("schedule after "+msec+"ms");
        } else {
            Logger.log("force closed");
        }
    }
    @Override
    public synchronized void close(Exception e) {
        if (session != null && !session.isClosed()) {
            session.close(e);
        }
    }

    /**
     * A later resetSchedule creates a new timer if reconnection is still on.
     */
    public static void stopTimer() {
        if (timer == null) return;
        timer.stop();
        timer = null;
    }


    /**
     * Thrown when the read stream reports end of input; since it is an IOException, automatic
     * reconnection stays on.
     */
    public static class EndOfSocketException extends IOException {
        public EndOfSocketException() {
            super("end of socket");
        }
    }
}
