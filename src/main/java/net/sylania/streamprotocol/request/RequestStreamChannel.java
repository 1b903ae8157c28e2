/*
 * Matches requests to responses over a framed stream and also serves requests coming from the
 * peer. createRequest gives each outgoing request an increasing index and keeps its future in
 * requestMap until a SUCCESS or EXCEPTION frame with that index completes it. REQUEST frames from
 * the peer go to parseRequest, and a Response carrying the same index is written back through
 * send. A shared wheel timer drives per-request response timeouts, an optional idle ping and an
 * optional deadline for the first frame. Subclasses supply the transport through send and close
 * plus the body codecs, and call onClosed so pending futures fail and state resets.
 */
package net.sylania.streamprotocol.request;

import io.netty.buffer.ByteBuf;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.sylania.streamprotocol.BaseListener;
import net.sylania.streamprotocol.BaseListenerGroup;
import net.sylania.streamprotocol.Logger;
import net.sylania.streamprotocol.parser.NeedMoreException;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.WriteStream;
import net.sylania.streamprotocol.parser.Writer;

public abstract class RequestStreamChannel implements ReadStream.Parser {

    /**
     * Used only to log how long the first frame took to arrive.
     */
    private long channelActiveTimeMillis = 0;
    /**
     * Next request index; onClosed resets it to 0, so indexes restart on every connection.
     */
    private int index;
    private ByteBufReadStream stream = null;
    private long lastReadTimeMillis = 0;
    /**
     * Pending requests keyed by index, read and changed under this object's lock.
     */
    private TreeMap<Integer, RequestFuture> requestMap = new TreeMap<>();
    /**
     * Gives each RequestFuture the last read time, a timeout close and send, without handing it
     * the channel itself.
     */
    private RequestFuture.ChannelAdapter timerListener = new RequestFuture.ChannelAdapter() {

        @Override
        public long lastReadTimeMillis() {
            return lastReadTimeMillis;
        }

        @Override
        public void closeByTimeout() {
            close(new StreamTimeoutException());
        }

        @Override
        public void send(Writer... writers) {
            RequestStreamChannel.this.send(writers);
        }
    };
    /**
     * Static, so the most recently constructed channel sets the response timeout for every future
     * created afterwards, in any channel.
     */
    private static long responseTimeoutMillis;
    private Timeout pingTimeout;
    private long pingTimeoutMillis;
    private Timeout firstStreamTimeout;
    private boolean firstStreamComplete;
    /**
     * Shared by every channel and separate from RequestConnection's reconnect timer.
     */
    private static HashedWheelTimer timer;

    /**
     * Runs on every parsed frame, but only the first call cancels the first-frame deadline.
     */
    private void firstStreamComplete() {
        if (firstStreamComplete) return;
        firstStreamComplete = true;
        Logger.log("firstStreamComplete "+(System.currentTimeMillis() - channelActiveTimeMillis)+"ms "+this);
        if (firstStreamTimeout != null) {
            firstStreamTimeout.cancel();
            firstStreamTimeout = null;
        }
    }
    /**
     * A non-positive pingTimeoutMillis or firstStreamTimeoutMillis turns that timer off.
     */
    public RequestStreamChannel(long responseTimeoutMillis, long pingTimeoutMillis, long firstStreamTimeoutMillis) {
        RequestStreamChannel.responseTimeoutMillis = responseTimeoutMillis;
        this.pingTimeoutMillis = pingTimeoutMillis;
        this.channelActiveTimeMillis = System.currentTimeMillis();
        if (firstStreamTimeoutMillis > 0) {
            this.firstStreamTimeout = getOrNewTimer().newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) throws Exception {
                    if (firstStreamComplete) return;
                    close(new Exception("first stream timeout exception"));
                }
            }, firstStreamTimeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Defaults: 15 s response timeout, 60 s idle ping, 3 s for the first frame.
     */
    public RequestStreamChannel() {
        this(TimeUnit.SECONDS.toMillis(15), TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(3));
    }


    public static synchronized HashedWheelTimer getOrNewTimer() {
        if (timer == null) {
            timer = new HashedWheelTimer();
            timer.start();
        }
        return timer;
    }
    public static synchronized void stopTimer() {
        if (timer == null) return;
        timer.stop();
        timer = null;
    }

    public void parse(ByteBuf buf) {
        if (this.stream == null) {
            this.stream = new ByteBufReadStream();
        }
        stream.parse(buf, this);
    }

    /**
     * The handler reads the request body and fills the response through setSuccess or
     * setException. A thrown StreamResponseException is sent back as an exception reply; any other
     * exception closes the channel.
     */
    public abstract void parseRequest(ReadStream stream, Response response) throws Exception;

    @Override
    public void parseStream(ReadStream stream) {
        firstStreamComplete();
        try {
            // Updated before decoding, so the response-timeout check counts this frame as activity
            // even if decoding it fails.
            lastReadTimeMillis = System.currentTimeMillis();
            Header header = new Header(stream);
            if (header.getControl() == null) {
                throw new StreamException("cannot parse header ");
            }
            switch (header.getControl()) {
                case EXCEPTION:
                case SUCCESS:
                    // The lookup is done under the lock, but the body is decoded outside it, so
                    // slow decoding does not block createRequest.
                    RequestFuture future;
                    synchronized (this) {
                        future = requestMap.get(header.index);
                    }
                    try {
                        // A reply whose index is not pending closes the channel through the outer
                        // catch.
                        if (future == null) {
                            throw new StreamException("future is null");
                        }
                        if (header.getControl() == Header.Control.EXCEPTION) {
                            Exception exception = parseException(stream);
                            future.failure(exception);
                        } else {
                            // success does nothing if the future already finished, for example by
                            // cancel, but successResponse still runs with the decoded body.
                            Object body = parseResponse(stream, future.bodys);
                            future.success(body);
                            successResponse(body, future.bodys);
                        }
                        synchronized (this) {
                            requestMap.remove(header.index);
                        }
                    } catch (NeedMoreException ex) {
                        throw ex;
                    } catch (Exception e) {
                        if (future != null) {
                            future.failure(e);
                        }
                        synchronized (this) {
                            requestMap.remove(header.index);
                        }
                        throw e;
                    }
                    break;
                case REQUEST:
                    // The reply carries the peer's index and defaults to SUCCESS with no body
                    // until parseRequest sets one.
                    Response response = new Response(new Header(Header.Control.SUCCESS, header.index));
                    try {
                        parseRequest(stream, response);
                    } catch (StreamResponseException e) {
                        // Throws away the unread rest of the request before the exception reply is
                        // sent.
                        stream.clear();
                        response.setException(e);
                    }
                    send(response);
                    // Runs after send returns; with RequestConnection that only means the reply
                    // has been queued.
                    if (response.listener != null) {
                        response.listener.run();
                    }
                    break;
            }
            // Re-armed after every frame, so doPing fires only once pingTimeoutMillis pass with no
            // incoming frame.
            if (pingTimeoutMillis > 0) {
                if (pingTimeout != null) {
                    pingTimeout.cancel();
                    pingTimeout = null;
                }
                pingTimeout = getOrNewTimer().newTimeout(new TimerTask() {
                    @Override
                    public void run(Timeout timeout) throws Exception {
                        doPing();
                        pingTimeout = null;
                    }
                }, pingTimeoutMillis, TimeUnit.MILLISECONDS);
            }
        } catch (NeedMoreException ex) {
            throw ex;
        } catch (Exception e) {
            close(e);
        }
    }

    /**
     * Keep-alive hook; does nothing by default.
     */
    public void doPing() {}

    public abstract Object parseResponse(ReadStream stream, Object... requestBodys);

    /**
     * Hook called after a successful reply is decoded, with the result and the original request
     * bodies.
     */
    public void successResponse(Object result, Object... requestBodys) {
    }

    public abstract StreamResponseException parseException(ReadStream stream) throws Exception;

    public abstract void send(Writer... writers);

    /**
     * Registers the future only; the caller must call send() on it to write it.
     */
    public RequestFuture request(Object... b) {
        return createRequest(b);
    }

    /**
     * Synchronized so that taking the index and inserting into the map happen together. The
     * future's response timer starts here, not when it is written.
     */
    protected synchronized RequestFuture createRequest(Object... b) {
        Header header = new Header(Header.Control.REQUEST, index++);
        RequestFuture future = new RequestFuture(timerListener, header, b);
        requestMap.put(header.index, future);
        return future;
    }

    public abstract void close(Exception e);

    /**
     * A new map is swapped in before futures are failed, so failure listeners that create requests
     * on this thread add to the new map instead of the one being iterated.
     */
    public synchronized void onClosed(Exception e) {
        Map map = requestMap;
        requestMap = new TreeMap<>();
        for (Object v : map.values()) {
            ((RequestFuture) v).failure(e);
        }
        map.clear();
        index = 0;
        if (pingTimeout != null) {
            pingTimeout.cancel();
            pingTimeout = null;
        }
        if (stream != null) {
            stream.release();
        }
    }

    /**
     * Future for one outgoing request, and also the Writer that serializes it. It completes once,
     * through success, failure, cancel or the channel closing.
     */
    public static class RequestFuture<T> extends BaseListenerGroupSender<T> implements Future, Writer {

        private boolean cancelled;
        private boolean done;
        private Exception exception;
        /**
         * Released once, by whichever of success or failure wins setDone.
         */
        private CountDownLatch latch = new CountDownLatch(1);
        /**
         * Set when the future is created, not when its bytes reach the socket.
         */
        public long writeTimeMillis = -1;
        private T response;
        private final ChannelAdapter adapter;
        public final Header header;
        public final Object[] bodys;
        private Timeout responseTimeout;

        public RequestFuture(ChannelAdapter adapter, Header header, Object... bodys) {
            this.adapter = adapter;
            this.header = header;
            this.bodys = bodys;
            writeTimeMillis = System.currentTimeMillis();
            Logger.log("requestCreated:" + this);
            // A new future has no timer yet, so the timer always starts here with the static
            // responseTimeoutMillis.
            if (responseTimeout == null) {
                resetTimer(responseTimeoutMillis);
            }
        }

        @Override
        public RequestFuture<T> listener(BaseListener<T> listener) {
            super.listener(listener);
            return this;
        }

        @Override
        public RequestFuture<T> send() {
            adapter.send(this);
            return this;
        }

        /**
         * Completes the future locally only; nothing is sent to the peer, and a later reply is
         * ignored by success.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (done) return false;
            cancelled = true;
            failure(new Exception("cancelled"));
            Logger.log("requestCancelled:" + this);
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        public boolean isFailure() {
            return exception != null;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            // An interrupted wait fails the future with that exception before rethrowing it, so
            // listeners see the interruption too.
            try {
                latch.await();
            } catch (Exception e) {
                failure(e);
                throw e;
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            return response;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            boolean arrived;
            try {
                arrived = latch.await(timeout, unit);
            } catch (Exception e) {
                failure(e);
                throw e;
            }
            // A timed-out wait leaves the future pending; only its response timer or a close ends
            // it.
            if (!arrived) {
                throw new TimeoutException();
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            return response;
        }

        public void success(T response) throws Exception {
            // setDone makes success and failure exclusive: the first caller wins and stops the
            // response timer.
            if (!setDone()) return;
            this.response = response;
            onSuccess(response);
            Logger.log("requestSuccess:" + this);
            latch.countDown();
        }

        /**
         * Synchronized check-and-set that both completion paths depend on.
         */
        private synchronized boolean setDone() {
            if (done) return false;
            done = true;
            if (responseTimeout != null) {
                responseTimeout.cancel();
                responseTimeout = null;
            }
            return true;
        }

        public void failure(Exception exception) {
            if (!setDone()) return;
            this.exception = exception;
            onFailure(exception);
            Logger.log("requestFailure:" + this);
            latch.countDown();
        }


        @Override
        public void write(WriteStream stream) {
            // The header goes first, then each body object is written on its own.
            stream.write(header);
            if (bodys != null) {
                for (Object obj : bodys) {
                    stream.write(obj);
                }
            }

            Logger.log("requestWrited:" + this);
        }

        // Closes the channel only if nothing was read recently; otherwise re-arms with a shorter delay.
        private void resetTimer(final long timeMillis) {
            // Example with 15000: after 15 s, if something was read in the last second, the timer
            // re-arms for 7500, then 3750. A delay under 5000 re-arms for 5000, which is then
            // halved to 2500, so the delays alternate 5000/2500 while reads keep arriving.
            responseTimeout = getOrNewTimer().newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) throws Exception {
                    long msec = System.currentTimeMillis() - adapter.lastReadTimeMillis();
                    Logger.log("responseTimeout:" + msec);
                    if (msec > TimeUnit.SECONDS.toMillis(1L)) {
                        adapter.closeByTimeout();
                        responseTimeout = null;
                    } else if (timeMillis < 5000) {
                        resetTimer(5000);
                    } else {
                        resetTimer(timeMillis / 2);
                    }
                }
            }, timeMillis, TimeUnit.MILLISECONDS);

        }

        @Override
        public String toString() {
            return "RequestFuture{" +
                    "writeTimeMillis=" + writeTimeMillis +
                    ", response=" + response +
                    ", exception=" + exception +
                    ", header=" + header +
                    ", bodys=" + Arrays.toString(bodys) +
                    "} " + super.toString();
        }

        /**
         * Implemented by the channel's timerListener.
         */
        public interface ChannelAdapter {
            long lastReadTimeMillis();

            void closeByTimeout();

            void send(Writer... writers);
        }
    }

    /**
     * Reply to a peer request; its header carries the request's index.
     */
    public static class Response implements Writer {

        private Object[] bodys;
        public final Header header;
        private AfterSendListener listener;

        public Response(Header header) {
            this.header = header;
        }

        /**
         * Replaces both the control and the bodies; the last call of setSuccess or setException
         * wins.
         */
        public Response setSuccess(Object... b) {
            this.header.setControl(Header.Control.SUCCESS);
            this.bodys = b;
            return this;
        }

        public Response setException(Object... b) {
            this.header.setControl(Header.Control.EXCEPTION);
            this.bodys = b;
            return this;
        }

        @Override
        public void write(WriteStream stream) {
            stream.write(header);
            if (bodys != null) {
                // The whole body array is handed to the stream in a single write call.
                stream.write(bodys);
            }
        }

        /**
         * Holds a single listener; calling this again replaces it.
         */
        public Response afterSend(AfterSendListener l) {
            listener = l;
            return this;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "header=" + header +
                    ", bodys=" + Arrays.toString(bodys) +
                    '}';
        }

        public interface AfterSendListener {
            void run() throws Exception;
        }
    }


    /**
     * Lets listener() calls chain while keeping a return type that has send().
     */
    public abstract static class BaseListenerGroupSender<T> extends BaseListenerGroup<T> {
        public abstract BaseListenerGroupSender<T> send();

        @Override
        public BaseListenerGroupSender<T> listener(BaseListener<T> listener) {
            super.listener(listener);
            return this;
        }
    }
    public static class StreamException extends Exception {
        public StreamException(Throwable cause) {
            super(cause);
        }

        public StreamException(String str) {
            super(str);
        }
    }

    /**
     * Used by closeByTimeout when a response timer finds no recent reads; the channel is closed
     * with it.
     */
    public static class StreamTimeoutException extends StreamException {
        public StreamTimeoutException() {
            super("timeout");
        }
    }

    @Override
    public String toString() {
        return "RequestStreamChannel{" +
                "index=" + index +
                ", requestMapSize=" + requestMap.size() +
                ", timerListener=" + timerListener +
                '}';
    }
}
