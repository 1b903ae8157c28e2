// Stand-in server (stubs/server), not the real chat server: the state (accounts, profiles, chats and
// their logs, all in memory) and the answers to the stream-protocol requests, written with the
// project's own ClientProtocol/ServerProtocol and model classes; a request it does not serve is
// answered with a ResponseException. The top place is held by the chat pushed last; the Hall of
// Fame ranks the chats by their pushes. The chat games' results are drawn here; mafia is a plain
// stand-in, not a game server: members join and choose another member, and the banner lists them.
// The item market sells font colours, a speech bubble and ad-free periods for points; a direct
// chat costs its requester points until the target accepts.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.ToLongFunction;

import net.sylania.memberplay.ChatConnection;
import net.sylania.memberplay.ClientProtocol;
import net.sylania.memberplay.PointHelper;
import net.sylania.memberplay.ServerProtocol;
import net.sylania.memberplay.SimpleCrypto;
import net.sylania.memberplay.model.Account;
import net.sylania.memberplay.model.AccountPointVideo;
import net.sylania.memberplay.model.AccountPointVideoInfo;
import net.sylania.memberplay.model.AdClearInfo;
import net.sylania.memberplay.model.AdClearItem;
import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatFontColorType;
import net.sylania.memberplay.model.ChatFontColorWithType;
import net.sylania.memberplay.model.ChatLogin;
import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatOpenPage;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.FileUploadInfo;
import net.sylania.memberplay.model.Login;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.NoticeData;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.PermissionHelper;
import net.sylania.memberplay.model.PermissionHelper.Perm;
import net.sylania.memberplay.model.PointLog;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.ProfileImage;
import net.sylania.memberplay.model.PurchaseItem;
import net.sylania.memberplay.model.Push;
import net.sylania.memberplay.model.SessionKeyAccount;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.Sync;
import net.sylania.memberplay.model.TopHistory;
import net.sylania.memberplay.model.TopInfo2;
import net.sylania.memberplay.model.bubble.Bubble;
import net.sylania.memberplay.model.bubble.BubbleAccount;
import net.sylania.memberplay.model.bubble.BubbleHelper;
import net.sylania.memberplay.model.bubble.BubbleInfo;
import net.sylania.memberplay.model.bubble.BubbleMarket;
import net.sylania.memberplay.model.exceptions.MessageResponseException;
import net.sylania.memberplay.model.exceptions.PhoneAuthException;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.memberplay.model.log.Answer;
import net.sylania.memberplay.model.log.Dice;
import net.sylania.memberplay.model.log.Draw;
import net.sylania.memberplay.model.log.GameMessage;
import net.sylania.memberplay.model.log.Image;
import net.sylania.memberplay.model.log.ImageBlind;
import net.sylania.memberplay.model.log.Join;
import net.sylania.memberplay.model.log.Left;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.MessageBlind;
import net.sylania.memberplay.model.log.NoticeButton;
import net.sylania.memberplay.model.log.NoticeButton2;
import net.sylania.memberplay.model.log.NoticeButtonHelper;
import net.sylania.memberplay.model.log.Question;
import net.sylania.memberplay.model.log.Vote;
import net.sylania.memberplay.model.log.VoteDone;
import net.sylania.memberplay.model.mafia.MafiaGameHelper;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;
import net.sylania.memberplay.model.mafia.MafiaMenu;
import net.sylania.memberplay.model.mafia.MafiaMenuItem;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.request.RequestStreamChannel.Response;

class ChatService {

    private static final long SERVER_NO = 1;
    private static final int PAGE_SIZE = 20;
    private static final int MINING_POINT = 10;
    private static final long MINING_MILLIS = 60 * 60 * 1000L;
    private static final int VIDEO_MINING_POINT = 10;
    private static final int TOP_PUSH_POINT = 10;

    /**
     * The body of each request, in the wire order of the ChatConnection request methods: L long,
     * I int, S String, B boolean, F FileInfo.Image, A Account, N List of Long, T List of String,
     * P Push, G Log, U ChatUser, X Sex. Every body is read whole before anything is answered, so
     * the stream stays in step whatever the answer. OUT, REPORT, TOP_PUSH, TOP_INFO, PURCHASE and
     * PURCHASE_CONSUME are sent by no client code and have no body here.
     */
    private static final Map<ClientProtocol, String> BODIES = new EnumMap<>(ClientProtocol.class);

    static {
        String bodies = "LOGIN:ISSAN MESSAGE:LIS LEFT:L PING: PUSH:P FILE_UPLOAD:L IMAGE:LIF FILE_SERVER:I"
                + " LOGIN_COMPLETE: CREATE:SSILFBL JOIN:LL LIST_OPEN:I CHAT:L MODIFY:LSSIFBL SEARCH:SLI"
                + " CREATE_DIRECT:LLS CREATE_RANDOM:LB DICE:LI QUESTION:LSS ANSWER:LGS DRAW:L RANK:L VOTE:LSTL"
                + " VOTING:LLI MUTE:LLL CHAT_BLOCK:LLL OUT2:LLL NOTICE_DATA: POINT_MINING: POINT_INFO:"
                + " PURCHASE_PAYLOAD:S PURCHASE_ITEM: PERMISSION:L PERMISSION_SET:LLI POINT_SEND:LLI"
                + " HALL_OF_FAME: CHAT_FONT_COLOR:L CHAT_FONT_COLOR_SET:LI CHAT_FONT_COLOR_TYPES:L"
                + " PERMISSION_MASTER:LL REPORT2:LUSGSFS TOP_INFO2:L TOP_PUSH2:LI CHAT_DIVE:L MAFIA_MENU:LB"
                + " MAFIA_MENU_SELECT:LIL BUBBLE_MARKET: BUBBLE_SET:LS AUTH_PHONE:S POINT_LOG:L SIGNOUT:"
                + " AD_CLEAR_INFO: AD_CLEAR_PURCHASE:S HALL_OF_FAME2:I READ:L CHAT_REPORT:LS LOG:G"
                + " ACCOUNT_BLOCK_GET:L ACCOUNT_BLOCK_CLEAR:L SYNC:LLI BLIND_CHAT_SET:LB TERMS_AGREE:"
                + " SIGNOUT_GET:L PROFILE_LIST_NEXT:L PROFILE_REPORT:LS PURCHASE_CONSUME2:S TOP_HISTORY:LL"
                + " VIDEO_MINING:SI PROFILE_MY: PROFILE_SAVE:LFSSSXIB PROFILE:LL PROFILE_LIST:"
                + " PROFILE_IMAGE_LIST:L PROFILE_IMAGE_DEL:L PROFILE_IMAGE_NEW:LF PHONE_AUTH_OR_THROW:"
                + " ACCOUNT_BLOCK:L";
        for (String body : bodies.split(" ")) {
            String[] pair = body.split(":", -1);
            BODIES.put(ClientProtocol.valueOf(pair[0]), pair[1]);
        }
    }

    private static class AccountState {
        final long no;
        final String token;
        String locale = "ko_KR";
        String pushToken;
        boolean termsAgree;
        boolean signedOut;
        long lastLoginMillis;
        long masterProfileNo = -1;
        int point;
        long lastMiningMillis;
        long lastVideoMiningMillis;
        /** Verified by AUTH_PHONE; null until then. */
        String phone;
        /** Oldest first. */
        final List<PointLog> pointLogs = new ArrayList<>();
        /** The payloads handed out for purchases that are not consumed yet, with their items. */
        final Map<String, PurchaseItem> purchasePayloads = new HashMap<>();
        /** The accounts this account blocked. */
        final Set<Long> blocked = new HashSet<>();
        /** The font colours it bought, to the millis they last until. */
        final Map<Integer, Long> fontColors = new HashMap<>();
        /** The speech bubbles it bought, by name. */
        final Map<String, BubbleAccount> bubbles = new HashMap<>();
        /** The end of its ad-free period; 0 for none. */
        long adClearAt;

        AccountState(long no, String token) {
            this.no = no;
            this.token = token;
        }
    }

    private static class ProfileState {
        final long no;
        final long accountNo;
        final boolean master;
        FileInfo.Image image;
        String nick;
        String statusMsg;
        String introduceMsg;
        Sex sex;
        int birthYear;
        final List<ProfileImage> images = new ArrayList<>();

        ProfileState(long no, long accountNo, boolean master) {
            this.no = no;
            this.accountNo = accountNo;
            this.master = master;
        }
    }

    /** A member of a chat: the profile it joined with and the number of its Join log. */
    private static class Joined {
        final long profileNo;
        final long joinNo;

        Joined(long profileNo, long joinNo) {
            this.profileNo = profileNo;
            this.joinNo = joinNo;
        }
    }

    private static class ChatState {
        final long no;
        final long createdAt;
        String title;
        String comment;
        int maxSize;
        FileInfo.Image image;
        Chat.Type type;
        long diveMillis;
        long lastLogMillis;
        final Map<Long, Joined> members = new LinkedHashMap<>();
        final Map<Long, Integer> permissions = new HashMap<>();
        final Map<Long, Long> lastRead = new HashMap<>();
        final Map<Long, Long> blockedUntil = new HashMap<>();
        /** Account number to its last message millis; -1 is the chat. */
        final Map<Long, Long> lastMessageMillis = new HashMap<>();
        /** Log number n is at index n - 1. */
        final List<Log> logs = new ArrayList<>();
        /** False for a direct chat until its target replies. */
        boolean enabled = true;
        boolean blind;
        final Map<Long, Long> mutedUntil = new HashMap<>();
        /** The log number of each running vote to its ballots: account number to the chosen item. */
        final Map<Long, Map<Long, Integer>> ballots = new HashMap<>();
        /** The mafia players' account numbers to their lines on the banner. */
        final Map<Long, String> mafia = new LinkedHashMap<>();
        /** The pushes to the top place, oldest first, and the pushes they bought together. */
        final List<TopHistory> topPushes = new ArrayList<>();
        int topTotal;
        /** The members' font colours and speech bubbles, by account number. */
        final Map<Long, Integer> fontColors = new HashMap<>();
        final Map<Long, BubbleAccount> bubbles = new HashMap<>();

        ChatState(long no, long createdAt) {
            this.no = no;
            this.createdAt = createdAt;
        }
    }

    private final FileStorage storage;
    private final Map<String, AccountState> accountsByToken = new HashMap<>();
    private final Map<Long, AccountState> accounts = new HashMap<>();
    private final Map<Long, ProfileState> profiles = new LinkedHashMap<>();
    private final Map<Long, ChatState> chats = new LinkedHashMap<>();
    private final List<ChatSession> sessions = new ArrayList<>();
    private long nextAccountNo = 1;
    private long nextProfileNo = 1;
    private long nextChatNo = 1;
    private long nextFileNo = 1;
    private long nextImageNo = 1;
    private long lastTick;
    /** The stand-in publishes no notice page. */
    private final NoticeData noticeData = new NoticeData(0, null);
    /** The point items the store sells: sku, points, price. */
    private static final List<PurchaseItem> PURCHASE_ITEMS = Arrays.asList(
            new PurchaseItem("point_1000", 1000, 1100), new PurchaseItem("point_5000", 5000, 5000));
    /** The random chat whose one member waits for a second account. */
    private ChatState randomWaiting;
    /** The bodies of REPORT2 and PROFILE_REPORT, kept as they came. */
    private final List<Object[]> reports = new ArrayList<>();
    /** The operator's notice logs written into every new chat, set from system properties. */
    private final String[] notice;
    private final String[] notice2;
    /** The states of the stand-in's mafia menus. */
    private static final int MAFIA_JOIN = 0;
    private static final int MAFIA_CHOOSE = 1;
    private final Random random = new Random();
    /** Ends votes and ad-free periods. */
    private final Timer timer = new Timer("stand-in timer", true);
    /** The chat that holds the top place: the one pushed last. */
    private ChatState topPlace;
    /** The item market: font colours, ad-free periods and the days a bought colour or bubble lasts. */
    private static final List<ChatFontColorType> FONT_COLORS = Arrays.asList(new ChatFontColorType("Default", 0, 0),
            new ChatFontColorType("Red", 0xFFE53935, 10), new ChatFontColorType("Blue", 0xFF1E88E5, 10));
    private static final List<AdClearItem> AD_CLEAR_ITEMS = Arrays.asList(new AdClearItem("1 day", 10, 1), new AdClearItem("30 days", 100, 30));
    private static final int LIMIT_DAYS = 30;
    /** The market's day; -Dstandin.dayMillis shortens it, so that a test sees a period end. */
    private final long dayMillis = Long.getLong("standin.dayMillis", 24 * 60 * 60 * 1000L);

    ChatService(FileStorage storage, String[] notice, String[] notice2) {
        this.storage = storage;
        this.notice = notice;
        this.notice2 = notice2;
    }

    synchronized void accepted(ChatSession session) {
        sessions.add(session);
    }

    synchronized void closed(ChatSession session) {
        sessions.remove(session);
    }

    void handle(ChatSession session, ReadStream stream, Response response) throws Exception {
        ClientProtocol protocol = ClientProtocol.parse(stream);
        String body = protocol == null ? null : BODIES.get(protocol);
        if (body == null) {
            // The body is unknown, so the channel drops the rest of the input.
            throw new MessageResponseException("Request " + protocol + " is not served by the stand-in server.");
        }
        Object[] args = read(stream, body);
        List<Runnable> pushes = new ArrayList<>();
        synchronized (this) {
            try {
                answer(session, protocol, args, response, pushes);
            } catch (ResponseException e) {
                response.setException(e);
            }
        }
        if (!pushes.isEmpty()) {
            // The answer goes first, then the pushes.
            response.afterSend(() -> {
                for (Runnable push : pushes) {
                    push.run();
                }
            });
        }
    }

    private static Object[] read(ReadStream stream, String body) {
        Object[] args = new Object[body.length()];
        for (int i = 0; i < args.length; i++) {
            switch (body.charAt(i)) {
                case 'L': args[i] = stream.nextLong(); break;
                case 'I': args[i] = stream.nextInt(); break;
                case 'S': args[i] = stream.nextString(); break;
                case 'B': args[i] = stream.nextBoolean(); break;
                case 'F': args[i] = new FileInfo.Image(stream); break;
                case 'A': args[i] = new Account(stream); break;
                case 'N': args[i] = stream.nextList(ReadStream::nextLong); break;
                case 'T': args[i] = stream.nextList(ReadStream::nextString); break;
                case 'P': args[i] = new Push(stream); break;
                case 'G': args[i] = Log.parse(stream); break;
                case 'U': args[i] = new ChatUser(stream); break;
                case 'X': args[i] = Sex.parse(stream); break;
            }
        }
        return args;
    }

    @SuppressWarnings("unchecked")
    private void answer(ChatSession session, ClientProtocol protocol, Object[] a, Response response, List<Runnable> pushes) throws ResponseException {
        if (protocol == ClientProtocol.LOGIN) {
            login(session, (Integer) a[0], (String) a[1], (Account) a[3], (List<Long>) a[4], response);
            return;
        }
        AccountState me = accounts.get(session.accountNo);
        if (me == null) {
            throw new MessageResponseException("Log in first.");
        }
        long now = System.currentTimeMillis();
        ChatState chat;
        switch (protocol) {
            case LOGIN_COMPLETE:
            case PING:
                break;
            case TERMS_AGREE:
                me.termsAgree = true;
                break;
            case SIGNOUT: {
                // The account is dropped; the new token logs in as a new account.
                me.signedOut = true;
                accountsByToken.remove(me.token);
                AccountState fresh = new AccountState(nextAccountNo++, UUID.randomUUID().toString());
                accounts.put(fresh.no, fresh);
                accountsByToken.put(fresh.token, fresh);
                response.setSuccess(fresh.token);
                break;
            }
            case SIGNOUT_GET: {
                ProfileState profile = profiles.get((Long) a[0]);
                response.setSuccess(profile != null && accounts.get(profile.accountNo).signedOut);
                break;
            }
            case PUSH:
                me.pushToken = ((Push) a[0]).token;
                break;
            case NOTICE_DATA:
                response.setSuccess(noticeData);
                break;
            case POINT_INFO:
                response.setSuccess(pointInfo(me));
                break;
            case LIST_OPEN: {
                List<ChatState> list = listed();
                list.sort(Comparator.comparingLong((ChatState c) -> c.lastLogMillis).thenComparingLong(c -> c.no).reversed());
                List<ChatOpen> result = new ArrayList<>();
                for (ChatState c : list.subList(0, Math.min(Math.max((Integer) a[0], 0), list.size()))) {
                    result.add(open(c, session));
                }
                // the top-place section comes first; the app keeps its type for the chat's ordinary row
                if (list.contains(topPlace)) {
                    result.add(0, open(topPlace, session).copyForType(ChatOpen.Type.TOP_PLACE));
                }
                response.setSuccess(result);
                break;
            }
            case SEARCH: {
                String keyword = (String) a[0];
                long minKey = (Long) a[1];
                List<ChatOpen> result = new ArrayList<>();
                List<ChatState> list = listed();
                for (int i = list.size() - 1; i >= 0 && result.size() < (Integer) a[2]; i--) {
                    ChatState c = list.get(i);
                    if ((minKey < 0 || c.no < minKey) && chat(c).containsText(keyword)) {
                        result.add(open(c, session));
                    }
                }
                response.setSuccess(new ChatOpenPage(result, result.isEmpty() ? -1 : result.get(result.size() - 1).chat.chat.no));
                break;
            }
            case CHAT:
                response.setSuccess(open(openChat((Long) a[0]), session));
                break;
            case CREATE: {
                ProfileState profile = profiles.get((Long) a[3]);
                if (profile == null || profile.accountNo != me.no) {
                    throw new ResponseException(ResponseException.Type.NEED_MASTER_PROFILE);
                }
                chat = new ChatState(nextChatNo++, now);
                chat.title = (String) a[0];
                chat.comment = (String) a[1];
                chat.maxSize = (Integer) a[2];
                chat.image = (FileInfo.Image) a[4];
                chat.type = (Boolean) a[5] ? Chat.Type.SECRET : Chat.Type.NORMAL;
                chat.diveMillis = (Long) a[6];
                chat.lastMessageMillis.put(-1L, now);
                chat.permissions.put(me.no, PermissionHelper.bit(Perm.MASTER));
                chats.put(chat.no, chat);
                Log join = join(chat, me.no, profile.no, now);
                response.setSuccess(withUser(chat));
                pushLog(chat, join, pushes);
                if (notice != null) {
                    Log log = new NoticeButton(chat.no, chat.logs.size() + 1, seconds(now), 0, NoticeButtonHelper.Type.MESSAGE,
                            notice[0], notice[1], notice[2]);
                    addLog(chat, log, now);
                    pushLog(chat, log, pushes);
                }
                if (notice2 != null) {
                    Log log = new NoticeButton2(chat.no, chat.logs.size() + 1, seconds(now), 0, notice2[0], notice2[1], notice2[2],
                            notice2[3], notice2[4]);
                    addLog(chat, log, now);
                    pushLog(chat, log, pushes);
                }
                break;
            }
            case JOIN: {
                chat = openChat((Long) a[0]);
                if (chat.members.containsKey(me.no)) {
                    throw new ResponseException(ResponseException.Type.CHAT_ALREADY_JOIN);
                }
                Long blockedUntil = chat.blockedUntil.get(me.no);
                if (blockedUntil != null && blockedUntil > now) {
                    throw new ResponseException(ResponseException.Type.CHAT_FORCED_LEFT);
                }
                if (chat.members.size() >= chat.maxSize) {
                    throw new MessageResponseException("The chat is full.");
                }
                // The second number is the profile that joins, as CREATE's.
                ProfileState joining = profiles.get((Long) a[1]);
                if (joining == null || joining.accountNo != me.no) {
                    throw new ResponseException(ResponseException.Type.NEED_MASTER_PROFILE);
                }
                Log join = join(chat, me.no, joining.no, now);
                response.setSuccess(withUser(chat));
                pushLog(chat, join, pushes);
                pushChat(chat, session, pushes);
                break;
            }
            case MODIFY:
                chat = openChat((Long) a[0]);
                member(chat, me);
                if (!PermissionHelper.isOnOr(permission(chat, me.no), Perm.MODIFY, Perm.MASTER)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MASTER);
                }
                chat.title = (String) a[1];
                chat.comment = (String) a[2];
                chat.maxSize = (Integer) a[3];
                chat.image = (FileInfo.Image) a[4];
                chat.type = (Boolean) a[5] ? Chat.Type.SECRET : Chat.Type.NORMAL;
                chat.diveMillis = (Long) a[6];
                response.setSuccess(withUser(chat));
                pushChat(chat, session, pushes);
                break;
            case CHAT_REPORT:
                // chatNo, the reason; only a chat that is there can be reported
                openChat((Long) a[0]);
                break;
            case LEFT:
                chat = openChat((Long) a[0]);
                member(chat, me);
                left(chat, me.no, Left.LeftType.NORMAL, session, now, pushes);
                response.setSuccess(chat.no);
                break;
            case OUT2: {
                chat = openChat((Long) a[0]);
                member(chat, me);
                long target = (Long) a[1];
                if (!PermissionHelper.isOnOr(permission(chat, me.no), Perm.OUT, Perm.MASTER)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MASTER);
                }
                if (!chat.members.containsKey(target)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                }
                if (target == me.no || PermissionHelper.isOn(permission(chat, target), Perm.MASTER)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MASTER);
                }
                chat.blockedUntil.put(target, now + (Long) a[2]);
                left(chat, target, Left.LeftType.FORCED, session, now, pushes);
                response.setSuccess(open(chat, session));
                break;
            }
            case MESSAGE:
            case IMAGE: {
                chat = openChat((Long) a[0]);
                member(chat, me);
                Long mutedUntil = chat.mutedUntil.get(me.no);
                if (mutedUntil != null && mutedUntil > now) {
                    throw new MessageResponseException("You are muted in this chat.");
                }
                // The int after the chat number is the sender's clientNo, which comes back in the log.
                long no = chat.logs.size() + 1;
                payDirect(chat, me, pushes);
                ChatUser user = chatUser(chat, me.no);
                Log log = protocol == ClientProtocol.MESSAGE
                        ? (chat.blind ? new MessageBlind(chat.no, no, seconds(now), (Integer) a[1], user, (String) a[2])
                                : new Message(chat.no, no, seconds(now), (Integer) a[1], user, (String) a[2]))
                        : (chat.blind ? new ImageBlind(chat.no, no, seconds(now), (Integer) a[1], user, (FileInfo.Image) a[2])
                                : new Image(chat.no, no, seconds(now), (Integer) a[1], user, (FileInfo.Image) a[2]));
                addLog(chat, log, now);
                response.setSuccess(log);
                chat.lastRead.put(me.no, no);
                chat.lastMessageMillis.put(me.no, now);
                chat.lastMessageMillis.put(-1L, now);
                pushLog(chat, log, pushes);
                if (!chat.enabled && chat.members.keySet().iterator().next() != me.no) {
                    // the target's first reply accepts the direct chat
                    chat.enabled = true;
                    pushChat(chat, null, pushes);
                }
                break;
            }
            case READ:
                chat = openChat((Long) a[0]);
                member(chat, me);
                chat.lastRead.put(me.no, (long) chat.logs.size());
                break;
            case PERMISSION:
                chat = openChat((Long) a[0]);
                member(chat, me);
                response.setSuccess(new HashMap<>(chat.permissions));
                break;
            case CHAT_DIVE:
                chat = openChat((Long) a[0]);
                response.setSuccess(new ChatDive(now, chat.diveMillis, new HashMap<>(chat.lastMessageMillis)));
                break;
            case SYNC: {
                // chatNo, the log number to read below (-1: from the newest), the page size
                chat = chats.get((Long) a[0]);
                Joined joined = chat == null ? null : chat.members.get(me.no);
                if (joined == null) {
                    response.setSuccess(new Sync(new ArrayList<>(), true, true));
                    break;
                }
                long before = (Long) a[1];
                int to = before < 0 ? chat.logs.size() : (int) Math.min(before - 1, chat.logs.size());
                int first = (int) joined.joinNo - 1;
                to = Math.max(to, first);
                int from = Math.max(to - Math.max((Integer) a[2], 0), first);
                response.setSuccess(new Sync(new ArrayList<>(chat.logs.subList(from, to)), from == first, false));
                break;
            }
            case FILE_UPLOAD:
                response.setSuccess(new FileUploadInfo(storage.fileServer,
                        new FileInfo.Meta(storage.fileServer.no, (Long) a[0], nextFileNo++)));
                break;
            case FILE_SERVER:
                if ((Integer) a[0] != storage.fileServer.no) {
                    throw new ResponseException(ResponseException.Type.NO_FILE_SERVER);
                }
                response.setSuccess(storage.fileServer);
                break;
            case PROFILE: {
                // chatNo, profileNo
                ProfileState profile = profiles.get((Long) a[1]);
                if (profile == null) {
                    throw new MessageResponseException("No such profile.");
                }
                response.setSuccess(profile(profile));
                break;
            }
            case PROFILE_LIST_NEXT: {
                // the smallest lastLoginMillis of the pages so far, -1 for the first page
                long cursor = (Long) a[0];
                List<Profile> list = new ArrayList<>();
                for (AccountState account : accounts.values()) {
                    ProfileState master = profiles.get(account.masterProfileNo);
                    if (master != null && account.no != me.no && (cursor < 0 || account.lastLoginMillis < cursor)) {
                        list.add(profile(master));
                    }
                }
                list.sort(Comparator.comparingLong((Profile p) -> p.lastLoginMillis).reversed());
                response.setSuccess(new ArrayList<>(list.subList(0, Math.min(PAGE_SIZE, list.size()))));
                break;
            }
            case PROFILE_SAVE: {
                // profileNo (-1: new), image, nick, status message, introduction, sex, birth year, master
                String nick = (String) a[2];
                if (nick == null || nick.trim().isEmpty()) {
                    throw new MessageResponseException("Enter a nick.");
                }
                long profileNo = (Long) a[0];
                boolean master = (Boolean) a[7];
                ProfileState profile;
                if (profileNo < 0 && !(master && me.masterProfileNo >= 0)) {
                    profile = new ProfileState(nextProfileNo++, me.no, master);
                    profiles.put(profile.no, profile);
                    if (master) {
                        me.masterProfileNo = profile.no;
                    }
                } else {
                    profile = myProfile(me, profileNo < 0 ? me.masterProfileNo : profileNo);
                }
                profile.image = (FileInfo.Image) a[1];
                profile.nick = nick;
                profile.statusMsg = (String) a[3];
                profile.introduceMsg = (String) a[4];
                profile.sex = (Sex) a[5];
                profile.birthYear = (Integer) a[6];
                response.setSuccess(profile(profile));
                for (ChatState c : chats.values()) {
                    for (Joined joined : c.members.values()) {
                        if (joined.profileNo == profile.no) {
                            pushChat(c, null, pushes);
                            break;
                        }
                    }
                }
                break;
            }
            case PROFILE_IMAGE_LIST: {
                ProfileState profile = profiles.get((Long) a[0]);
                response.setSuccess(profile == null ? new ArrayList<ProfileImage>() : new ArrayList<>(profile.images));
                break;
            }
            case PROFILE_IMAGE_NEW: {
                ProfileImage image = new ProfileImage(nextImageNo++, (FileInfo.Image) a[1]);
                myProfile(me, (Long) a[0]).images.add(image);
                response.setSuccess(image);
                break;
            }
            case PROFILE_IMAGE_DEL:
                for (ProfileState profile : profiles.values()) {
                    if (profile.accountNo == me.no && profile.images.removeIf(image -> image.no == (Long) a[0])) {
                        return;
                    }
                }
                throw new MessageResponseException("No such image.");
            case AUTH_PHONE: {
                // "<millis>_<phone>", encrypted with the seed the client and the server share
                String phone;
                try {
                    phone = SimpleCrypto.decrypt2(ChatConnection.AUTH_PHONE_SEED, (String) a[0]).split("_", 2)[1];
                } catch (Exception e) {
                    throw new MessageResponseException("Phone verification failed.");
                }
                for (AccountState other : accounts.values()) {
                    if (other != me && phone.equals(other.phone)) {
                        throw new PhoneAuthException(ResponseException.Type.PHONE_AUTH_EXCEPTION, phone);
                    }
                }
                me.phone = phone;
                response.setSuccess(new SessionKeyAccount(me.token, new Account(me.no, me.locale)));
                break;
            }
            case POINT_MINING:
                // once in each mining window (see AccountPointInfo)
                if (!pointInfo(me).isAvailableMining()) {
                    throw new MessageResponseException("Points can be mined again from the next mining time.");
                }
                me.lastMiningMillis = now;
                changePoints(me, MINING_POINT, "Mining", pushes);
                response.setSuccess(pointInfo(me));
                break;
            case VIDEO_MINING:
                // the reward type and amount of the watched video; once after each mining
                if (!pointInfo(me).isAvailableVideoMining()) {
                    throw new MessageResponseException("Watch a video again after the next mining.");
                }
                me.lastVideoMiningMillis = now;
                changePoints(me, (Integer) a[1], "Video: " + a[0], pushes);
                response.setSuccess(pointInfo(me));
                break;
            case PURCHASE_ITEM:
                response.setSuccess(new ArrayList<>(PURCHASE_ITEMS));
                break;
            case PURCHASE_PAYLOAD:
                // the sku; the store hands the payload back inside the purchase
                for (PurchaseItem item : PURCHASE_ITEMS) {
                    if (item.sku.equals(a[0])) {
                        String payload = UUID.randomUUID().toString();
                        me.purchasePayloads.put(payload, item);
                        response.setSuccess(payload);
                        return;
                    }
                }
                throw new MessageResponseException("No such item.");
            case PURCHASE_CONSUME2: {
                // the store's purchase JSON: its sku and the payload handed out for it, used once
                JsonObject purchase = new Gson().fromJson((String) a[0], JsonObject.class);
                PurchaseItem item = me.purchasePayloads.remove(purchase.get("developerPayload").getAsString());
                if (item == null || !item.sku.equals(purchase.get("productId").getAsString())) {
                    throw new MessageResponseException("Unknown purchase.");
                }
                changePoints(me, item.point, "Purchase: " + item.sku, pushes);
                break;
            }
            case PHONE_AUTH_OR_THROW:
                if (me.phone == null) {
                    throw new ResponseException(ResponseException.Type.NEED_PHONE_AUTH);
                }
                break;
            case POINT_SEND: {
                // chatNo, the receiver's account number, the points
                chat = openChat((Long) a[0]);
                member(chat, me);
                AccountState receiver = accounts.get((Long) a[1]);
                if (receiver == null || receiver == me || !chat.members.containsKey(receiver.no)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                }
                int point = (Integer) a[2];
                if (point <= 0) {
                    throw new MessageResponseException("Send at least one point.");
                }
                pay(me, point, "Sent to " + profiles.get(chat.members.get(receiver.no).profileNo).nick, pushes);
                changePoints(receiver, point, "Received from " + profiles.get(chat.members.get(me.no).profileNo).nick, pushes);
                response.setSuccess(pointInfo(me));
                break;
            }
            case POINT_LOG:
                // the createdAt of the last row shown, -1 for the first page; newest first
                response.setSuccess(newestFirst(me.pointLogs, (Long) a[0], log -> log.createdAt));
                break;
            case CREATE_DIRECT: {
                // the chat it is asked from (-1: none), the target's profile, the first message
                long from = (Long) a[0];
                ProfileState target = profiles.get((Long) a[1]);
                if (target == null) {
                    throw new MessageResponseException("No such profile.");
                }
                if (accounts.get(target.accountNo).blocked.contains(me.no)) {
                    throw new MessageResponseException("This member does not take your requests.");
                }
                long profileNo = me.masterProfileNo;
                if (from > 0) {
                    ChatState origin = openChat(from);
                    member(origin, me);
                    profileNo = origin.members.get(me.no).profileNo;
                } else if (profileNo < 0) {
                    throw new ResponseException(ResponseException.Type.NEED_MASTER_PROFILE);
                }
                pay(me, directPrice(from), "Direct chat: " + target.nick, pushes);
                chat = pairChat(Chat.Type.DIRECT, String.valueOf(from), now);
                chat.enabled = false;
                // no Join logs: both members start at the message, the first log, the requester first
                chat.members.put(me.no, new Joined(profileNo, 1));
                chat.members.put(target.accountNo, new Joined(target.no, 1));
                Log log = new Message(chat.no, 1, seconds(now), 0, chatUser(chat, me.no), (String) a[2]);
                addLog(chat, log, now);
                chat.lastRead.put(me.no, 1L);
                chat.lastMessageMillis.put(me.no, now);
                response.setSuccess(withUser(chat));
                pushChat(chat, session, pushes);
                pushLog(chat, log, pushes);
                break;
            }
            case CREATE_RANDOM: {
                // the age limit and the account filter are not applied: any two accounts are paired
                ProfileState profile = profiles.get(me.masterProfileNo);
                if (profile == null) {
                    throw new ResponseException(ResponseException.Type.NEED_MASTER_PROFILE);
                }
                chat = randomWaiting;
                if (chat != null && chat.members.containsKey(me.no)) {
                    throw new ResponseException(ResponseException.Type.ALREADY_MATCHING);
                }
                if (chat == null || chat.members.isEmpty()) {
                    // alone in a new random chat until a second account asks
                    chat = randomWaiting = pairChat(Chat.Type.RANDOM, "", now);
                } else {
                    randomWaiting = null;
                }
                Log join = join(chat, me.no, profile.no, now);
                response.setSuccess(withUser(chat));
                pushLog(chat, join, pushes);
                pushChat(chat, session, pushes);
                break;
            }
            case BLIND_CHAT_SET:
                // chatNo, on or off; the CHAT push carries the flag and the members' blind names
                chat = masterOf((Long) a[0], me);
                chat.blind = (Boolean) a[1];
                pushChat(chat, null, pushes);
                break;
            case PERMISSION_SET: {
                // chatNo, the member's account, the sub-master bits
                chat = masterOf((Long) a[0], me);
                long target = (Long) a[1];
                if (!chat.members.containsKey(target) || target == me.no) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                }
                chat.permissions.put(target, (Integer) a[2]);
                pushPermissionMap(chat, pushes);
                break;
            }
            case PERMISSION_MASTER: {
                // chatNo, the member's account
                chat = masterOf((Long) a[0], me);
                long target = (Long) a[1];
                if (!chat.members.containsKey(target) || target == me.no) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                }
                chat.permissions.put(target, PermissionHelper.bit(Perm.MASTER));
                chat.permissions.remove(me.no);
                pushPermissionMap(chat, pushes);
                break;
            }
            case CHAT_BLOCK:
            case MUTE: {
                // chatNo, the account, millis; a block keeps out one who is not in the chat, a
                // mute silences a member
                chat = openChat((Long) a[0]);
                member(chat, me);
                long target = (Long) a[1];
                Perm perm = protocol == ClientProtocol.MUTE ? Perm.MUTE : Perm.OUT;
                if (!PermissionHelper.isOnOr(permission(chat, me.no), perm, Perm.MASTER)
                        || PermissionHelper.isOn(permission(chat, target), Perm.MASTER) || target == me.no) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MASTER);
                }
                if (chat.members.containsKey(target) != (protocol == ClientProtocol.MUTE)) {
                    throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                }
                (protocol == ClientProtocol.MUTE ? chat.mutedUntil : chat.blockedUntil).put(target, now + (Long) a[2]);
                break;
            }
            case REPORT2:
            case PROFILE_REPORT:
                reports.add(a);
                break;
            case ACCOUNT_BLOCK_GET:
                response.setSuccess(me.blocked.contains((Long) a[0]));
                break;
            case ACCOUNT_BLOCK:
                me.blocked.add((Long) a[0]);
                break;
            case ACCOUNT_BLOCK_CLEAR:
                me.blocked.remove((Long) a[0]);
                break;
            case DICE:
            case DRAW:
            case QUESTION:
            case ANSWER:
            case RANK:
            case VOTE: {
                // chatNo, then the values of the game; its log goes to every member
                chat = openChat((Long) a[0]);
                member(chat, me);
                payDirect(chat, me, pushes);
                Log log = game(protocol, chat, chatUser(chat, me.no), a, now);
                addLog(chat, log, now);
                pushLog(chat, log, pushes);
                break;
            }
            case VOTING: {
                // chatNo, the number of the Vote log, the chosen item
                chat = openChat((Long) a[0]);
                member(chat, me);
                Map<Long, Integer> ballots = chat.ballots.get((Long) a[1]);
                if (ballots == null) {
                    throw new MessageResponseException("The vote has ended.");
                }
                if (ballots.putIfAbsent(me.no, (Integer) a[2]) != null) {
                    throw new MessageResponseException("You have voted already.");
                }
                break;
            }
            case MAFIA_MENU: {
                // chatNo, true from the banner's second button: the menu to join the game; else,
                // once joined, a choice of the other members
                chat = openChat((Long) a[0]);
                member(chat, me);
                List<MafiaMenuItem> items = new ArrayList<>();
                if ((Boolean) a[1] || !chat.mafia.containsKey(me.no)) {
                    items.add(new MafiaMenuItem(me.no, "Join"));
                    response.setSuccess(new MafiaMenu(MAFIA_JOIN, "Mafia", items));
                    break;
                }
                for (Long accountNo : chat.members.keySet()) {
                    if (accountNo != me.no) {
                        items.add(new MafiaMenuItem(accountNo, chatUser(chat, accountNo).profile.member.nick));
                    }
                }
                response.setSuccess(new MafiaMenu(MAFIA_CHOOSE, "Choose a member", items));
                break;
            }
            case MAFIA_MENU_SELECT: {
                // chatNo, the state of the menu, the key of the chosen item
                chat = openChat((Long) a[0]);
                member(chat, me);
                String line = chatUser(chat, me.no).profile.member.nick;
                if ((Integer) a[1] == MAFIA_CHOOSE) {
                    if (!chat.members.containsKey((Long) a[2])) {
                        throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
                    }
                    line += " chose " + chatUser(chat, (Long) a[2]).profile.member.nick;
                }
                chat.mafia.put(me.no, line);
                Map<Long, MafiaGameHelper.AccountState> states = new HashMap<>();
                for (Long player : chat.mafia.keySet()) {
                    states.put(player, MafiaGameHelper.AccountState.LIVE);
                }
                MafiaGameInfo info = new MafiaGameInfo(chat.no, "<b>Mafia</b><br>" + String.join("<br>", chat.mafia.values()),
                        "Choose", null, -1, states, false, "Join");
                pushMembers(chat, pushes, ServerProtocol.MAFIA_GAME_INFO, info);
                break;
            }
            case TOP_INFO2:
                response.setSuccess(topInfo(openChat((Long) a[0])));
                break;
            case TOP_PUSH2: {
                // chatNo, the pushes to buy at TOP_PUSH_POINT each; the chat takes the top place
                chat = openChat((Long) a[0]);
                int times = (Integer) a[1];
                ProfileState profile = profiles.get(me.masterProfileNo);
                if (profile == null) {
                    throw new ResponseException(ResponseException.Type.NEED_MASTER_PROFILE);
                }
                if (times < 1) {
                    throw new MessageResponseException("Push at least once.");
                }
                pay(me, times * TOP_PUSH_POINT, "Top place: " + chat.title, pushes);
                chat.topPushes.add(new TopHistory(tick(), profile.nick, times));
                chat.topTotal += times;
                topPlace = chat;
                response.setSuccess(topInfo(chat));
                break;
            }
            case TOP_HISTORY:
                // chatNo, the createMillis of the last row shown, -1 for the first page; newest first
                response.setSuccess(newestFirst(openChat((Long) a[0]).topPushes, (Long) a[1], push -> push.createMillis));
                break;
            case HALL_OF_FAME2: {
                // the total of the last row shown, -1 for the first page; the rows of that total
                // come again, so none is lost between pages, and the app drops the ones it has
                int cursor = (Integer) a[0];
                List<ChatState> list = new ArrayList<>();
                for (ChatState c : listed()) {
                    if (c.topTotal > 0 && (cursor < 0 || c.topTotal <= cursor)) {
                        list.add(c);
                    }
                }
                list.sort(Comparator.comparingInt((ChatState c) -> c.topTotal).reversed());
                List<ChatOpen> result = new ArrayList<>();
                for (ChatState c : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
                    result.add(open(c, session).copyForType(ChatOpen.Type.HOF_TOP_PLACE));
                }
                response.setSuccess(result);
                break;
            }
            case CHAT_FONT_COLOR:
                chat = openChat((Long) a[0]);
                member(chat, me);
                response.setSuccess(fontColorMap(chat));
                break;
            case CHAT_FONT_COLOR_TYPES: {
                // chatNo (-1 from the more tab): the colours, the account's bought ones, the chat's map
                chat = itemChat((Long) a[0], me);
                List<ChatFontColor> bought = new ArrayList<>();
                me.fontColors.forEach((color, until) -> bought.add(new ChatFontColor(color, until)));
                response.setSuccess(new ChatFontColorWithType(FONT_COLORS, bought,
                        chat == null ? new HashMap<>() : new HashMap<>(chat.fontColors), LIMIT_DAYS));
                break;
            }
            case CHAT_FONT_COLOR_SET: {
                // chatNo (-1 from the more tab: bought only), the colour; a paid colour is bought unless it lasts
                chat = itemChat((Long) a[0], me);
                ChatFontColorType type = null;
                for (ChatFontColorType t : FONT_COLORS) {
                    if (t.color == (Integer) a[1]) {
                        type = t;
                    }
                }
                if (type == null) {
                    throw new MessageResponseException("No such colour.");
                }
                if (type.point > 0 && me.fontColors.getOrDefault(type.color, 0L) < now) {
                    pay(me, type.point, "Font colour: " + type.name, pushes);
                    me.fontColors.put(type.color, now + LIMIT_DAYS * dayMillis);
                }
                if (chat != null) {
                    chat.fontColors.put(me.no, type.color);
                    pushMembers(chat, pushes, ServerProtocol.FONT_COLOR_MAP, chat.no, fontColorMap(chat));
                }
                break;
            }
            case BUBBLE_MARKET:
                response.setSuccess(new BubbleMarket(bubbles(), new ArrayList<>(me.bubbles.values()), LIMIT_DAYS));
                break;
            case BUBBLE_SET: {
                // chatNo (-1 from the more tab: bought only), the bubble's name (null: the default); a
                // bubble is bought unless it lasts
                chat = itemChat((Long) a[0], me);
                BubbleAccount set = null;
                if (a[1] != null) {
                    for (Bubble bubble : bubbles()) {
                        if (bubble.name.equals(a[1])) {
                            set = me.bubbles.get(bubble.name);
                            if (!BubbleHelper.isAvailable(set)) {
                                pay(me, bubble.price, "Bubble: " + bubble.name, pushes);
                                set = new BubbleAccount(me.no, now + LIMIT_DAYS * dayMillis, bubble);
                                me.bubbles.put(bubble.name, set);
                            }
                        }
                    }
                    if (set == null) {
                        throw new MessageResponseException("No such bubble.");
                    }
                }
                if (chat != null) {
                    if (set == null) {
                        chat.bubbles.remove(me.no);
                    } else {
                        chat.bubbles.put(me.no, set);
                    }
                    pushMembers(chat, pushes, ServerProtocol.BUBBLE_INFO, new BubbleInfo(chat.no, new HashMap<>(chat.bubbles)));
                }
                break;
            }
            case AD_CLEAR_INFO:
                response.setSuccess(new AdClearInfo(AD_CLEAR_ITEMS, me.adClearAt > now ? me.adClearAt : 0));
                break;
            case AD_CLEAR_PURCHASE: {
                // the item's name; its days are added to the period that lasts, whose end is answered and pushed
                for (AdClearItem item : AD_CLEAR_ITEMS) {
                    if (item.name.equals(a[0])) {
                        pay(me, item.price, "Ad removal: " + item.name, pushes);
                        long end = Math.max(me.adClearAt, now) + item.days * dayMillis;
                        me.adClearAt = end;
                        response.setSuccess(end);
                        pushAccount(me, pushes, ServerProtocol.AD_CLEAR, end);
                        // at its end, unless it was lengthened, AD_CLEAR with 0 shows the ads again
                        later(end - now, ended -> {
                            if (me.adClearAt == end) {
                                pushAccount(me, ended, ServerProtocol.AD_CLEAR, 0L);
                            }
                        });
                        return;
                    }
                }
                throw new MessageResponseException("No such item.");
            }
            default:
                throw new MessageResponseException("Request " + protocol + " is not served by the stand-in server.");
        }
    }

    private void login(ChatSession session, int clientVersion, String token, Account account, List<Long> chatNoList, Response response) {
        AccountState me = token == null ? null : accountsByToken.get(token);
        if (me == null) {
            me = new AccountState(nextAccountNo++, UUID.randomUUID().toString());
            accounts.put(me.no, me);
            accountsByToken.put(me.token, me);
        }
        if (account != null && account.locale != null) {
            me.locale = account.locale;
        }
        me.lastLoginMillis = tick();
        session.accountNo = me.no;
        session.clientVersion = clientVersion;

        List<ChatWithUser> chatAll = new ArrayList<>();
        List<BubbleInfo> bubbleInfos = new ArrayList<>();
        Map<Long, ChatLogin> chatLoginMap = new HashMap<>();
        for (ChatState chat : chats.values()) {
            if (chat.members.containsKey(me.no)) {
                chatAll.add(withUser(chat));
                bubbleInfos.add(new BubbleInfo(chat.no, new HashMap<>(chat.bubbles)));
                long lastRead = chat.lastRead.getOrDefault(me.no, 0L);
                chatLoginMap.put(chat.no, new ChatLogin((int) (chat.logs.size() - lastRead),
                        OptionalModel.of(chat.logs.isEmpty() ? null : chat.logs.get(chat.logs.size() - 1))));
            }
        }
        List<Long> unknownChatNoList = new ArrayList<>();
        for (Long no : chatNoList) {
            if (!chatLoginMap.containsKey(no)) {
                unknownChatNoList.add(no);
            }
        }
        ProfileState master = profiles.get(me.masterProfileNo);
        response.setSuccess(new Login(clientVersion, me.token, new Account(me.no, me.locale), chatAll, unknownChatNoList,
                me.pushToken == null, SERVER_NO, new Control(Control.Flag.AD), new ArrayList<>(), bubbleInfos, me.phone == null ? "" : me.phone, false, me.adClearAt,
                chatLoginMap, OptionalModel.of(master == null ? null : profile(master)), me.termsAgree));
    }

    /** Group chats that still have members and are not secret, oldest first. */
    private List<ChatState> listed() {
        List<ChatState> list = new ArrayList<>();
        for (ChatState chat : chats.values()) {
            if (!chat.members.isEmpty() && !chat.type.direct && !chat.type.secret) {
                list.add(chat);
            }
        }
        return list;
    }

    private ChatState openChat(long chatNo) throws ResponseException {
        ChatState chat = chats.get(chatNo);
        if (chat == null || chat.members.isEmpty()) {
            throw new ResponseException(ResponseException.Type.NO_CHAT);
        }
        return chat;
    }

    private static void member(ChatState chat, AccountState me) throws ResponseException {
        if (!chat.members.containsKey(me.no)) {
            throw new ResponseException(ResponseException.Type.CHAT_NO_MEMBER);
        }
    }

    /** A new chat of two members at most, a direct or a random one. */
    private ChatState pairChat(Chat.Type type, String title, long now) {
        ChatState chat = new ChatState(nextChatNo++, now);
        chat.title = title;
        chat.comment = "";
        chat.maxSize = 2;
        chat.image = FileInfo.Image.NULL;
        chat.type = type;
        chat.lastMessageMillis.put(-1L, now);
        chats.put(chat.no, chat);
        return chat;
    }

    private ProfileState myProfile(AccountState me, long profileNo) throws ResponseException {
        ProfileState profile = profiles.get(profileNo);
        if (profile == null || profile.accountNo != me.no) {
            throw new MessageResponseException("Not your profile.");
        }
        return profile;
    }

    /** The chat, when the account is its master. */
    private ChatState masterOf(long chatNo, AccountState me) throws ResponseException {
        ChatState chat = openChat(chatNo);
        if (!PermissionHelper.isOn(permission(chat, me.no), Perm.MASTER)) {
            throw new ResponseException(ResponseException.Type.CHAT_NO_MASTER);
        }
        return chat;
    }

    private static int permission(ChatState chat, long accountNo) {
        return chat.permissions.getOrDefault(accountNo, 0);
    }

    private Log join(ChatState chat, long accountNo, long profileNo, long now) {
        long no = chat.logs.size() + 1;
        chat.members.put(accountNo, new Joined(profileNo, no));
        Log log = new Join(chat.no, no, seconds(now), chatUser(chat, accountNo), Join.JoinType.NORMAL);
        addLog(chat, log, now);
        chat.lastRead.put(accountNo, no);
        chat.lastMessageMillis.put(accountNo, now);
        return log;
    }

    /** The Left log goes to every member, the leaver included; the changed chat to those left. */
    private void left(ChatState chat, long accountNo, Left.LeftType type, ChatSession session, long now, List<Runnable> pushes) {
        Log log = new Left(chat.no, chat.logs.size() + 1, seconds(now), chatUser(chat, accountNo), type, null);
        addLog(chat, log, now);
        pushLog(chat, log, pushes);
        chat.members.remove(accountNo);
        chat.lastRead.remove(accountNo);
        chat.lastMessageMillis.remove(accountNo);
        boolean wasMaster = PermissionHelper.isOn(permission(chat, accountNo), Perm.MASTER);
        chat.permissions.remove(accountNo);
        if (wasMaster && !chat.members.isEmpty()) {
            // the earliest member left becomes the master
            long heir = chat.members.keySet().iterator().next();
            chat.permissions.put(heir, PermissionHelper.bit(permission(chat, heir), Perm.MASTER));
        }
        pushChat(chat, session, pushes);
    }

    private static void addLog(ChatState chat, Log log, long now) {
        chat.logs.add(log);
        chat.lastLogMillis = now;
    }

    /** Pushes the request to the sessions of the chat's members. */
    private void pushMembers(ChatState chat, List<Runnable> pushes, Object... request) {
        for (ChatSession target : sessions) {
            if (chat.members.containsKey(target.accountNo)) {
                pushes.add(() -> target.request(request).send());
            }
        }
    }

    /** Pushes the request to the account's sessions. */
    private void pushAccount(AccountState account, List<Runnable> pushes, Object... request) {
        for (ChatSession target : sessions) {
            if (target.accountNo == account.no) {
                pushes.add(() -> target.request(request).send());
            }
        }
    }

    private void pushLog(ChatState chat, Log log, List<Runnable> pushes) {
        pushMembers(chat, pushes, ServerProtocol.LOG, log);
    }

    private void pushPermissionMap(ChatState chat, List<Runnable> pushes) {
        pushMembers(chat, pushes, ServerProtocol.PERMISSION_MAP, chat.no, new HashMap<>(chat.permissions));
    }

    /** Pushes the chat as it is now to its members' sessions, except the one that asked. */
    private void pushChat(ChatState chat, ChatSession except, List<Runnable> pushes) {
        ChatWithUser changed = withUser(chat);
        for (ChatSession target : sessions) {
            if (target != except && chat.members.containsKey(target.accountNo)) {
                pushes.add(() -> target.request(ServerProtocol.CHAT, changed).send());
            }
        }
    }

    private static AccountPointVideoInfo pointInfo(AccountState account) {
        return new AccountPointVideoInfo(
                new AccountPointVideo(account.no, account.point, account.lastMiningMillis, account.lastVideoMiningMillis),
                System.currentTimeMillis(), MINING_POINT, MINING_MILLIS, VIDEO_MINING_POINT);
    }

    /** Changes the account's points by delta: a PointLog row with the message, and POINT_INFO to its sessions. */
    private void changePoints(AccountState account, int delta, String message, List<Runnable> pushes) {
        account.point += delta;
        account.pointLogs.add(new PointLog(tick(), message, delta, account.point));
        pushAccount(account, pushes, ServerProtocol.POINT_INFO, pointInfo(account));
    }

    private Profile profile(ProfileState profile) {
        return new Profile(profile.accountNo, new Member(profile.no, profile.nick, profile.image, profile.master),
                profile.statusMsg, profile.sex, profile.birthYear, accounts.get(profile.accountNo).lastLoginMillis,
                profile.introduceMsg, false);
    }

    private ChatUser chatUser(ChatState chat, long accountNo) {
        Joined joined = chat.members.get(accountNo);
        ChatUser user = new ChatUser(accountNo, joined.profileNo, joined.joinNo, profile(profiles.get(joined.profileNo)));
        // in a blind chat a member shows by its join number, with no image
        return chat.blind ? MessageBlind.createBlindUser(user, "Anonymous " + joined.joinNo) : user;
    }

    private static Chat chat(ChatState chat) {
        return new Chat(chat.no, chat.title, chat.comment, chat.members.size(), chat.maxSize, chat.image, chat.type, chat.enabled);
    }

    private ChatWithUser withUser(ChatState chat) {
        List<ChatUser> users = new ArrayList<>();
        for (Long accountNo : chat.members.keySet()) {
            users.add(chatUser(chat, accountNo));
        }
        return new ChatWithUser(chat(chat), users, chat.blind);
    }

    private ChatOpen open(ChatState chat, ChatSession session) {
        return new ChatOpen(session.clientVersion, withUser(chat), seconds(chat.lastLogMillis), ChatOpen.Type.NORMAL,
                chat.topPushes.size(), 0, chat.createdAt, topInfo(chat), new HashMap<>(chat.permissions),
                new ChatDive(System.currentTimeMillis(), chat.diveMillis, new HashMap<>(chat.lastMessageMillis)));
    }

    /** The times the chat was pushed to the top place, the pushes bought in all, the points of one. */
    private static TopInfo2 topInfo(ChatState chat) {
        return new TopInfo2(chat.topPushes.size(), chat.topTotal, TOP_PUSH_POINT);
    }

    private static int seconds(long millis) {
        return (int) (millis / 1000);
    }

    /** Now, but never the same value twice, so login times order the profile pages and point log rows theirs. */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    /** The log of a game of the user, from the values after the chat number. */
    @SuppressWarnings("unchecked")
    private Log game(ClientProtocol protocol, ChatState chat, ChatUser user, Object[] a, long now) throws ResponseException {
        long no = chat.logs.size() + 1;
        List<Long> members = new ArrayList<>(chat.members.keySet());
        switch (protocol) {
            case DICE: {
                int sides = (Integer) a[1];
                if (sides < 1) {
                    throw new MessageResponseException("A die needs at least one side.");
                }
                return new Dice(chat.no, no, seconds(now), 0, user, sides, 1 + random.nextInt(sides));
            }
            case DRAW:
                return new Draw(chat.no, no, seconds(now), 0, user, chatUser(chat, members.get(random.nextInt(members.size()))));
            case QUESTION:
                // question, answer
                return new Question(chat.no, no, seconds(now), 0, user, (String) a[1], (String) a[2]);
            case ANSWER: {
                // the Question log as the app has it, the answer; the chat's own log is answered
                long questionNo = ((Log) a[1]).getNo();
                Log question = questionNo >= 1 && questionNo < no ? chat.logs.get((int) questionNo - 1) : null;
                if (!(question instanceof Question)) {
                    throw new MessageResponseException("No such question.");
                }
                return new Answer(chat.no, no, seconds(now), 0, user, (Question) question, (String) a[2]);
            }
            case RANK: {
                Collections.shuffle(members, random);
                StringBuilder html = new StringBuilder();
                for (int i = 0; i < members.size(); i++) {
                    html.append(i == 0 ? "" : "<br>").append(i + 1).append(". ").append(chatUser(chat, members.get(i)).profile.member.nick);
                }
                // shown after 3 s, as the dice's and the draw's results are
                return new GameMessage(chat.no, no, seconds(now), 0, user, "Ranking", html.toString(), 3000);
            }
            default: {
                // VOTE: topic, items, time limit in milliseconds
                Vote vote = new Vote(chat.no, no, seconds(now), 0, user, (String) a[1], (List<String>) a[2], now + (Long) a[3]);
                chat.ballots.put(no, new HashMap<>());
                later((Long) a[3], pushes -> voteDone(chat, vote, pushes));
                return vote;
            }
        }
    }

    /** The time of the vote is up: the VoteDone log with the count of each chosen item goes to the members. */
    private void voteDone(ChatState chat, Vote vote, List<Runnable> pushes) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (Integer choice : chat.ballots.remove(vote.getNo()).values()) {
            counts.merge(choice, 1, Integer::sum);
        }
        long now = System.currentTimeMillis();
        Log log = new VoteDone(chat.no, chat.logs.size() + 1, seconds(now), 0, vote, counts);
        addLog(chat, log, now);
        pushLog(chat, log, pushes);
    }

    /** Does the work on the timer after the delay, as a request is answered: under the lock, then the pushes. */
    private void later(long delayMillis, Consumer<List<Runnable>> work) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<Runnable> pushes = new ArrayList<>();
                synchronized (ChatService.this) {
                    work.accept(pushes);
                }
                for (Runnable push : pushes) {
                    push.run();
                }
            }
        }, delayMillis);
    }

    /** A page of the rows made before that time (-1: from the newest), newest first; the list holds them oldest first. */
    private static <T> List<T> newestFirst(List<T> all, long before, ToLongFunction<T> createdAt) {
        List<T> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
            if (before < 0 || createdAt.applyAsLong(all.get(i)) < before) {
                page.add(all.get(i));
            }
        }
        return page;
    }

    /** The chat an item is set in, or null for -1, the more tab's shop, where it is bought only. */
    private ChatState itemChat(long chatNo, AccountState me) throws ResponseException {
        if (chatNo < 0) {
            return null;
        }
        ChatState chat = openChat(chatNo);
        member(chat, me);
        return chat;
    }

    /** Takes the price (of an item, a push, the points sent); refused when the balance can't pay it. */
    private void pay(AccountState account, int price, String item, List<Runnable> pushes) throws ResponseException {
        if (price > account.point) {
            throw new MessageResponseException("Not enough points.");
        }
        changePoints(account, -price, item, pushes);
    }

    /** A direct chat's price, as the app shows it: 200 points when asked from a chat (from > 0), else 500. */
    private static int directPrice(long from) {
        return from > 0 ? PointHelper.INSIDE_CHAT_POINT : PointHelper.OUTSIDE_CHAT_POINT;
    }

    /** Until the target accepts a direct chat, each log its requester sends costs the chat's price again. */
    private void payDirect(ChatState chat, AccountState me, List<Runnable> pushes) throws ResponseException {
        if (!chat.enabled && chat.members.keySet().iterator().next() == me.no) {
            pay(me, directPrice(Long.parseLong(chat.title)), "Direct chat: " + chat.no, pushes);
        }
    }

    /** The speech bubbles on sale, their images in the storage. */
    private List<Bubble> bubbles() {
        return Collections.singletonList(new Bubble("Square", 10, storage.bubbleMe, storage.bubbleOther));
    }

    /** The chat's font colours: each member's colour, until the member's bought colour ends. */
    private Map<Long, ChatFontColor> fontColorMap(ChatState chat) {
        Map<Long, ChatFontColor> map = new HashMap<>();
        chat.fontColors.forEach((accountNo, color) ->
                map.put(accountNo, new ChatFontColor(color, accounts.get(accountNo).fontColors.getOrDefault(color, Long.MAX_VALUE))));
        return map;
    }
}
