/*
 * Tests the stream protocol's two encodings and its request channel. The first test round-trips a
 * chat with its users through the binary form (FileHelper) and the string form
 * (StringStreamHelper), and a log through a temporary file; it then checks that cut-off input and
 * a missing file give the caller's default. The other tests feed byte buffers to parse on Channel,
 * a RequestStreamChannel that keeps what it decodes. They check that a message split over two
 * buffers is decoded once it is whole. They also check that a reply finds its pending request by
 * the header index, and that an EXCEPTION header fails that request.
 */
package net.sylania.streamprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Writer;
import net.sylania.streamprotocol.request.Header;
import net.sylania.streamprotocol.request.RequestStreamChannel;
import net.sylania.streamprotocol.request.StreamResponseException;

import org.junit.Test;

public class StreamProtocolTest {

    private static ChatUser user(long accountNo, String nick) {
        // The member number is the account number times ten, so user(2, ...) gets member 20.
        Member member = new Member(accountNo * 10, nick, FileInfo.Image.NULL, true);
        return new ChatUser(accountNo, accountNo * 10, 1, new Profile(accountNo, member, null, Sex.FEMALE, 1990, 5L, "hi", false));
    }

    private static ChatWithUser chat() {
        Chat chat = new Chat(7, "Tea room", null, 2, 10, FileInfo.Image.NULL, Chat.Type.NORMAL, true);
        // The second nick is non-ASCII, so assertSameChat checks that multibyte text survives each
        // encoding.
        return new ChatWithUser(chat, Arrays.asList(user(1, "Ann"), user(2, "한글")), false);
    }

    private static void assertSameChat(ChatWithUser expected, ChatWithUser actual) {
        assertEquals(expected.chat.title, actual.chat.title);
        // chat() gives the chat a null comment, so this checks that null is kept, not turned into
        // an empty string.
        assertNull(actual.chat.comment);
        assertEquals(expected.chat.type, actual.chat.type);
        assertEquals(expected.getHash(), actual.getHash());
        assertEquals("한글", actual.userList.get(1).profile.member.nick);
    }

    @Test
    public void modelsRoundTripInBinaryAndStringForm() throws Exception {
        ChatWithUser chat = chat();
        // The last argument is the default a read returns when it fails; the reads at the end of
        // this test return null and "none".
        assertSameChat(chat, FileHelper.read(FileHelper.write(chat), ChatWithUser::new, null));
        assertSameChat(chat, StringStreamHelper.read(StringStreamHelper.write(chat), ChatWithUser::new, null));

        // A log goes through its type byte to the matching subclass; the file form is what the DB keeps.
        File file = File.createTempFile("log", ".bin");
        file.deleteOnExit();
        FileHelper.write(file, new Message(7, 3, 100, 9, user(1, "Ann"), "hello"));
        // Log::parse picks the subclass, so the cast holds only if the log's type byte was written
        // and read back.
        Message message = (Message) FileHelper.read(file, Log::parse, null);
        assertEquals("hello", message.message);
        // 3 and 9 are the second and fourth arguments given to Message above.
        assertEquals(3, message.getNo());
        assertEquals(9, message.clientNo);

        // Input that ends inside a message gives the default; a missing file too.
        byte[] bytes = FileHelper.write(chat);
        // Dropping only the last byte leaves the message unfinished, so the read gives the default
        // null instead of a partial chat.
        assertNull(FileHelper.read(Arrays.copyOf(bytes, bytes.length - 1), ChatWithUser::new, null));
        assertEquals("none", FileHelper.read(new File(file.getPath() + ".missing"), ReadStream::nextString, "none"));
    }

    /** A channel whose replies and requests are those fed to it; what it sends is kept. */
    private static class Channel extends RequestStreamChannel {
        final List<Object> requests = new ArrayList<>();
        Exception closed;

        Channel() {
            super(60000, -1, -1);
        }

        @Override
        public void parseRequest(ReadStream stream, Response response) {
            // Each REQUEST-control message's body is read as one string, in arrival order.
            requests.add(stream.nextString());
        }

        @Override
        public Object parseResponse(ReadStream stream, Object... requestBodys) {
            // The body passed to request() is prefixed, so request("second") answered with "two"
            // yields "second:two".
            return requestBodys[0] + ":" + stream.nextString();
        }

        @Override
        public StreamResponseException parseException(ReadStream stream) {
            return ResponseException.parse(stream);
        }

        /**
         * Nothing is sent anywhere; the tests write the replies themselves.
         */
        @Override
        public void send(Writer... writers) {
        }

        @Override
        public void close(Exception e) {
            closed = e;
        }
    }

    private static ByteBuf bytes(Object... objects) {
        return FileHelper.writeBuf(objects);
    }

    @Test
    public void messageCutInTwoArrivesWhole() {
        Channel channel = new Channel();
        // readRetainedSlice moves whole's reader index past the first 10 bytes, so whole now holds
        // only the rest of the message.
        ByteBuf whole = bytes(new Header(Header.Control.REQUEST, 0), "a push that is long enough to cut");
        ByteBuf first = whole.readRetainedSlice(10);
        channel.parse(first);
        // Ten bytes are not a whole message, so nothing is decoded yet.
        assertTrue(channel.requests.isEmpty());
        // The rest of the first message and a whole second one arrive in one buffer, and both come
        // out in order.
        channel.parse(Unpooled.wrappedBuffer(whole, bytes(new Header(Header.Control.REQUEST, 1), "second")));
        assertEquals(Arrays.asList("a push that is long enough to cut", "second"), channel.requests);
        assertNull(channel.closed);
    }

    @Test
    public void responsesMatchRequestsByIndexAndExceptionsFailThem() throws Exception {
        Channel channel = new Channel();
        RequestStreamChannel.RequestFuture first = channel.request("first");
        RequestStreamChannel.RequestFuture second = channel.request("second");
        // The second request is answered first, so the match is by index and not by order.
        channel.parse(bytes(new Header(Header.Control.SUCCESS, second.header.index), "two"));
        assertEquals("second:two", second.get());
        assertTrue(!first.isDone());
        try {
            first.get(1, TimeUnit.MILLISECONDS);
            throw new AssertionError("no timeout");
        } catch (TimeoutException expected) {
            // a timed get that runs out leaves the request waiting for its reply
        }

        // An EXCEPTION header with the first request's index makes that request fail with the
        // decoded ResponseException as its cause.
        channel.parse(bytes(new Header(Header.Control.EXCEPTION, first.header.index), new ResponseException(ResponseException.Type.NO_CHAT)));
        try {
            first.get();
            throw new AssertionError("no failure");
        } catch (ExecutionException e) {
            assertEquals(ResponseException.Type.NO_CHAT, ((ResponseException) e.getCause()).type);
        }

        // A reply to no request closes the channel.
        channel.parse(bytes(new Header(Header.Control.SUCCESS, 99), "stray"));
        assertTrue(channel.closed instanceof RequestStreamChannel.StreamException);
        RequestStreamChannel.stopTimer();
    }
}
