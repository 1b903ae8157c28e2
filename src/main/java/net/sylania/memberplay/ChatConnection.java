/*
 * Connects a chat client to its server over a request/response stream and decodes every reply and
 * server push into model objects. Each outgoing call is tagged with a ClientProtocol value, and
 * parseResponse gets that tag back as args[0] to choose how to read the reply body. parseRequest
 * reads a ServerProtocol tag from each server push and hands the decoded object to the Adapter.
 * The Adapter supplies the login inputs and receives the results. When the connection opens,
 * onConnected sends LOGIN, feeds the reply to the adapter in a fixed order, then sends
 * LOGIN_COMPLETE; only that second success calls finishFirst and the completion callbacks, and a
 * failure at either step reports the error and force-closes.
 */
package net.sylania.memberplay;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.Account;
import net.sylania.memberplay.model.AccountPointVideoInfo;
import net.sylania.memberplay.model.AdClearInfo;
import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatFontColorWithType;
import net.sylania.memberplay.model.ChatLogin;
import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatOpenPage;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.FileUploadInfo;
import net.sylania.memberplay.model.Login;
import net.sylania.memberplay.model.NoticeData;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.PointLog;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.ProfileImage;
import net.sylania.memberplay.model.PurchaseItem;
import net.sylania.memberplay.model.Push;
import net.sylania.memberplay.model.SessionKeyAccount;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.Sync;
import net.sylania.memberplay.model.TopHistory;
import net.sylania.memberplay.model.TopInfo;
import net.sylania.memberplay.model.TopInfo2;
import net.sylania.memberplay.model.bubble.BubbleInfo;
import net.sylania.memberplay.model.bubble.BubbleMarket;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.memberplay.model.fileserver.FileServer;
import net.sylania.memberplay.model.log.Image;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.Question;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;
import net.sylania.memberplay.model.mafia.MafiaMenu;
import net.sylania.streamprotocol.BaseListener;
import net.sylania.streamprotocol.Logger;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;
import net.sylania.streamprotocol.request.RequestConnection;
import net.sylania.streamprotocol.request.RequestStreamChannel;
import net.sylania.streamprotocol.request.StreamResponseException;

public class ChatConnection extends RequestConnection {

    /**
     * In this class it is used only as the key argument to SimpleCrypto.encrypt2 in
     * requestAuthPhone, so changing it changes every access key this class produces.
     */
    public static final String AUTH_PHONE_SEED = "AUTH_PHONE_SEED_PLACEHOLDER";

    /**
     * Held with its full Adapter type so that parsing, login and close handling can call back into
     * it; the same object is also passed to the superclass constructor.
     */
    private final Adapter adapter;

    /**
     * The getters supply the arguments of the LOGIN request in onConnected, and the on* methods
     * are called from parseRequest, the login listeners and onClosed. Exceptions thrown by onChat
     * and the other callbacks called directly in parseRequest leave parseRequest, while exceptions
     * from onLog are caught and logged by insertLogWithIgnore.
     */
    public interface Adapter extends HostPortProvider {
        int getClientVersion();
        String getDeviceId() throws IOException;
        String getToken() throws Exception;
        Account getAccount();
        List<Long> getChatNoList();
        List<ChatWithUser> getChatListByJoined() throws IOException;
        /**
         * In this class it is only read to be logged in onConnected; it is not one of the LOGIN
         * arguments.
         */
        Map<Long, Long> getChatLastSeenLogNoMap();
        long getServerNo();

        void onClosed(Exception e);
        void onLoginFailure(Exception e);
        /**
         * Receives the main fields of the LOGIN reply. It is called before onAdClear, onChat and
         * the reset callbacks, so those run after the adapter already has the token, account and
         * control.
         */
        void onLogin(String token, boolean needPush, long serverNo, Control control, String phone, boolean needPhoneAuth, Account user, OptionalModel<Profile> master, boolean termsAgree) throws IOException;
        void onAdClear(long adClearAt);
        /**
         * Called for each CHAT push and once for each chat in the LOGIN reply's chatAll list.
         */
        void onChat(ChatWithUser chat) throws Exception;
        void onLoginComplete();
        /**
         * Reached only through insertLogWithIgnore, so anything it throws is logged and dropped
         * rather than stopping parsing.
         */
        void onLog(Log log) throws Exception;
        /**
         * Fed both by NOTICE_DATA pushes and by the NOTICE_DATA request that noticeDataIfNeeded
         * sends after login completes.
         */
        void onNoticeData(NoticeData noticeData);
        void onPointInfo(AccountPointVideoInfo pointInfo);
        void onFontColorMap(long chatNo, Map<Long, ChatFontColor> map);
        void onPermissionMap(long chatNo, Map<Long, Integer> map);
        void onChatLoginMap(Map<Long, ChatLogin> map) throws IOException;

        /**
         * The reset method gets the whole list from the LOGIN reply, while later MAFIA_GAME_INFO
         * pushes arrive one at a time through onMafiaGameInfo.
         */
        void onMafiaGameInfoReset(List<MafiaGameInfo> mafiaGameInfoList);
        void onMafiaGameInfo(MafiaGameInfo mafiaGameInfo);

        /**
         * Same split as the mafia callbacks: a whole list at login, then single BUBBLE_INFO
         * pushes.
         */
        void onBubbleInfoReset(List<BubbleInfo> infoList);
        void onBubbleInfo(BubbleInfo info);
    }

    public ChatConnection(Adapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    /**
     * Decodes a message the server sends on its own, not a reply. The ServerProtocol tag is read
     * first and picks the body layout. A tag with no case here is logged and then ignored, and the
     * response object is never used.
     */
    @SuppressWarnings("UnnecessaryBoxing")
    @Override public void parseRequest(ReadStream stream, RequestStreamChannel.Response response) throws Exception {
        ServerProtocol protocol = ServerProtocol.parse(stream);
        Logger.log("parseRequest:" + protocol);
        switch (protocol) {
            case LOG:
                Log log = Log.parse(stream);
                // Log.parse can return null; such a push is dropped without calling the adapter.
                if (log == null) return;
                // Routed through insertLogWithIgnore so that a failing adapter handler is logged
                // instead of being thrown out of parseRequest.
                insertLogWithIgnore(log);
                break;
            case CHAT:
                ChatWithUser chat = new ChatWithUser(stream);
                adapter.onChat(chat);
                break;
            case LOGS:
                // nextList calls the Reader once per element, so each entry is decoded with the
                // same Log.parse used for a single LOG push.
                List<Log> logList = stream.nextList(new Reader<Log>() {
                    @Override public Log read(ReadStream stream) {
                        return Log.parse(stream);
                    }
                });

                // Logs are delivered one by one; if one handler call fails, the loop still goes on
                // to the next log.
                for (Log listed : logList) {
                    insertLogWithIgnore(listed);
                }
                break;
            case NOTICE_DATA:
                NoticeData noticeData = new NoticeData(stream);
                adapter.onNoticeData(noticeData);
                break;
            case POINT_INFO:
                AccountPointVideoInfo pointInfo = new AccountPointVideoInfo(stream);
                adapter.onPointInfo(pointInfo);
                break;
            case FONT_COLOR_MAP:
                // The chat number comes before the map in the body, so it must be read first.
                long chatNo = stream.nextLong();
                // Keys are read as longs and values as ChatFontColor, and the finished map is
                // passed on together with the chat number read above.
                Map<Long, ChatFontColor> fontColorMap = stream.nextMap(new Reader<Long>() {
                    @Override public Long read(ReadStream stream) {
                        return stream.nextLong();
                    }
                }, new Reader<ChatFontColor>() {
                    @Override
                    public ChatFontColor read(ReadStream stream) {
                        return new ChatFontColor(stream);
                    }
                });
                adapter.onFontColorMap(chatNo, fontColorMap);
                break;
            case PERMISSION_MAP:
                // Same layout as FONT_COLOR_MAP (chat number, then a map with long keys), but the
                // values are ints.
                long permissionChatNo = stream.nextLong();
                Map<Long, Integer> permissionMap = stream.nextMap(
                        new Reader<Long>() {
                            @Override public Long read(ReadStream stream) {
                                return stream.nextLong();
                            }
                        },
                        new Reader<Integer>() {
                            @Override public Integer read(ReadStream stream) {
                                return stream.nextInt();
                            }
                        });
                adapter.onPermissionMap(permissionChatNo, permissionMap);
                break;
            case MAFIA_GAME_INFO:
                adapter.onMafiaGameInfo(new MafiaGameInfo(stream));
                break;
            case BUBBLE_INFO:
                adapter.onBubbleInfo(new BubbleInfo(stream));
                break;
            case AD_CLEAR:
                // The body is a single long, passed straight on; onAdClear is also fed from the
                // LOGIN reply's adClearAt.
                adapter.onAdClear(stream.nextLong());
                break;
        }
    }

    /**
     * Error bodies are decoded by ResponseException.parse, whatever the request was.
     */
    @Override public StreamResponseException parseException(ReadStream stream) {
        return ResponseException.parse(stream);
    }

    /**
     * The caller passes the ClientProtocol the request was sent with as args[0]; any other type
     * there fails the cast. The return value is untyped, so each request method's RequestFuture
     * type must match what its case returns here; for example, requestLeft expects Long, and LEFT
     * returns the boxed nextLong value.
     */
    @Override public Object parseResponse(ReadStream stream, Object... args) {
        ClientProtocol protocol = (ClientProtocol) args[0];
        Logger.log("parseResponse:" + protocol);
        switch (protocol) {
            // Although default comes first, specific cases still match. Any tag without its own
            // case, such as PING, MUTE, REPORT2 or PURCHASE_CONSUME2, returns Empty.INSTANCE
            // without reading the stream.
            default:
                return Empty.INSTANCE;
            case LOGIN:
                return new Login(stream);
            case LEFT:
                return stream.nextLong();
            case MESSAGE:
            // Both tags are decoded with Log.parse, while requestMessage and requestImage type
            // their futures as Message and Image.
            case IMAGE:
                return Log.parse(stream);
            case FILE_UPLOAD:
                return new FileUploadInfo(stream);
            case FILE_SERVER:
                return FileServer.parse(stream);
            case CREATE:
            case JOIN:
            case MODIFY:
            case CREATE_DIRECT:
            case CREATE_RANDOM:
                return new ChatWithUser(stream);
            case CHAT:
            // CHAT, OUT and OUT2 all reply with one ChatOpen.
            case OUT:
            case OUT2:
                return new ChatOpen(stream);
            case LIST_OPEN:
            // These three tags share one reply layout: a list of ChatOpen.
            case HALL_OF_FAME:
            case HALL_OF_FAME2:
                return stream.nextList(new Reader<ChatOpen>() {
                    @Override public ChatOpen read(ReadStream stream) {
                        return new ChatOpen(stream);
                    }
                });
            case TOP_HISTORY:
                return stream.nextList(new Reader<TopHistory>() {
                    @Override public TopHistory read(ReadStream stream) {
                        return new TopHistory(stream);
                    }
                });
            case SEARCH:
                return new ChatOpenPage(stream);
            case NOTICE_DATA:
                return new NoticeData(stream);
            // All four point requests reply with the same AccountPointVideoInfo layout that the
            // POINT_INFO push uses.
            case VIDEO_MINING:
            case POINT_MINING:
            case POINT_INFO:
            case POINT_SEND:
                return new AccountPointVideoInfo(stream);
            case TOP_INFO:
            // In this class requestTopInfo and requestTopPush send TOP_INFO2 and TOP_PUSH2, which
            // decode to TopInfo2 in the next case.
            case TOP_PUSH:
                return new TopInfo(stream);
            case TOP_INFO2:
            case TOP_PUSH2:
                return new TopInfo2(stream);
            case PURCHASE_PAYLOAD:
                return stream.nextString();
            case PURCHASE_ITEM:
                return stream.nextList(new Reader<PurchaseItem>() {
                    @Override
                    public PurchaseItem read(ReadStream stream) {
                        return new PurchaseItem(stream);
                    }
                });
            case PERMISSION:
                // Same layout as the PERMISSION_MAP push, but with no leading chat number.
                return stream.nextMap(new Reader<Long>() {
                    @Override public Long read(ReadStream stream) {
                        return stream.nextLong();
                    }
                }, new Reader<Integer>() {
                    @Override public Integer read(ReadStream stream) {
                        return stream.nextInt();
                    }
                });
            case CHAT_FONT_COLOR:
                // Same layout as the FONT_COLOR_MAP push, but with no leading chat number.
                return stream.nextMap(new Reader<Long>() {
                    @Override public Long read(ReadStream stream) {
                        return stream.nextLong();
                    }
                }, new Reader<ChatFontColor>() {
                    @Override public ChatFontColor read(ReadStream stream) {
                        return new ChatFontColor(stream);
                    }
                });
            case CHAT_FONT_COLOR_TYPES:
                return new ChatFontColorWithType(stream);
            case CHAT_DIVE:
                return new ChatDive(stream);
            case MAFIA_MENU:
                return new MafiaMenu(stream);
            case BUBBLE_MARKET:
                return new BubbleMarket(stream);
            case AUTH_PHONE:
                return new SessionKeyAccount(stream);
            case POINT_LOG:
                return stream.nextList(new Reader<PointLog>() {
                    @Override
                    public PointLog read(ReadStream stream) {
                        return new PointLog(stream);
                    }
                });
            case AD_CLEAR_INFO:
                return new AdClearInfo(stream);
            case AD_CLEAR_PURCHASE:
                // The reply is one long, boxed to match requestAdClearPurchase's
                // RequestFuture<Long>.
                return stream.nextLong();
            case LOG:
                return Log.parse(stream);
            case PROFILE_MY:
                // OptionalModel reads the body and uses the Profile constructor reference to
                // decode the wrapped value.
                return new OptionalModel<>(stream, Profile::new);
            case PROFILE_LIST:
            case PROFILE_LIST_NEXT:
                // Profile::new works as a Reader because Profile has a constructor that takes a
                // ReadStream, which matches Reader.read.
                return stream.nextList(Profile::new);
            case PROFILE_SAVE:
            case PROFILE:
                return new Profile(stream);
            case PROFILE_IMAGE_LIST:
                return stream.nextList(ProfileImage::new);
            case PROFILE_IMAGE_NEW:
                return new ProfileImage(stream);
            case ACCOUNT_BLOCK_GET:
                // ACCOUNT_BLOCK_GET and SIGNOUT_GET both reply with a single boolean.
                return stream.nextBoolean();
            case SYNC:
                return new Sync(stream);
            case SIGNOUT:
                return stream.nextString();
            case SIGNOUT_GET:
                return stream.nextBoolean();
        }
    }

    /**
     * Each request method below only passes a ClientProtocol tag plus its arguments to request.
     * The order of the arguments after the tag is part of the request, so reordering parameters
     * changes what is sent. noticeDataIfNeeded shows how a caller attaches a listener and calls
     * send on the returned future.
     */
    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreateRandom(long minAge, boolean isNormalAccount) {
        return request(ClientProtocol.CREATE_RANDOM, minAge, isNormalAccount);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreateDirect(long chatNo, long profileNo, String message) {
        return request(ClientProtocol.CREATE_DIRECT, chatNo, profileNo, message);
    }

    /**
     * Unlike requestModify, this takes a profileNo and no chatNo, and profileNo comes after
     * maxSize.
     */
    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreate(String title, String comment, int maxSize, long profileNo, FileInfo.Image image, boolean secret, long diveLimitMillis) {
        return request(ClientProtocol.CREATE, title, comment, maxSize, profileNo, image, secret, diveLimitMillis);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestModify(long chatNo, String title, String comment, int maxSize, FileInfo.Image image, boolean secret, long diveLimitMillis) {
        return request(ClientProtocol.MODIFY, chatNo, title, comment, maxSize, image, secret, diveLimitMillis);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestJoin(long chatNo, long profileNo) {
        return request(ClientProtocol.JOIN, chatNo, profileNo);
    }

    public RequestStreamChannel.RequestFuture<Profile> requestProfile(long chatNo, long profileNo) {
        return request(ClientProtocol.PROFILE, chatNo, profileNo);
    }

    public RequestStreamChannel.RequestFuture<OptionalModel<Profile>> getProfileMy() {
        return request(ClientProtocol.PROFILE_MY);
    }

    public RequestStreamChannel.RequestFuture<List<Profile>> requestProfileList() {
        return request(ClientProtocol.PROFILE_LIST);
    }

    public RequestStreamChannel.RequestFuture<List<Profile>> requestProfileListNext(long minLastLoginMillis) {
        return request(ClientProtocol.PROFILE_LIST_NEXT, minLastLoginMillis);
    }

    public RequestStreamChannel.RequestFuture<Profile> requestProfileSave(long profileNo, FileInfo.Image image, String nick, String statusMsg, String introduceMsg, Sex sex, int birthYear, boolean master) {
        return request(ClientProtocol.PROFILE_SAVE, profileNo, image, nick, statusMsg, introduceMsg, sex, birthYear, master);
    }

    public RequestStreamChannel.RequestFuture<List<ProfileImage>> requestProfileImageList(long profileNo) {
        return request(ClientProtocol.PROFILE_IMAGE_LIST, profileNo);
    }

    /**
     * PROFILE_IMAGE_DEL has no case in parseResponse, so the reply is Empty.INSTANCE.
     */
    public RequestStreamChannel.RequestFuture<Empty> requestProfileImageDel(long imageSeq) {
        return request(ClientProtocol.PROFILE_IMAGE_DEL, imageSeq);
    }

    public RequestStreamChannel.RequestFuture<ProfileImage> requestProfileImageNew(long profileNo, FileInfo.Image image) {
        return request(ClientProtocol.PROFILE_IMAGE_NEW, profileNo, image);
    }

    public RequestStreamChannel.RequestFuture<FileUploadInfo> requestFileUpload(long category) {
        return request(ClientProtocol.FILE_UPLOAD, category);
    }

    public RequestStreamChannel.RequestFuture<Long> requestLeft(long chatNo) {
        return request(ClientProtocol.LEFT, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestAccountBlock(long userNo) {
        return request(ClientProtocol.ACCOUNT_BLOCK, userNo);
    }

    public RequestStreamChannel.RequestFuture<Boolean> requestAccountBlockGet(long userNo) {
        return request(ClientProtocol.ACCOUNT_BLOCK_GET, userNo);
    }

    /**
     * The reply is decoded by Log.parse under the IMAGE case.
     */
    public RequestStreamChannel.RequestFuture<Image> requestImage(long chatNo, int clientNo, FileInfo.Image image) {
        return request(ClientProtocol.IMAGE, chatNo, clientNo, image);
    }

    /**
     * The reply is decoded by Log.parse under the MESSAGE case.
     */
    public RequestStreamChannel.RequestFuture<Message> requestMessage(long chatNo, int clientNo, String message) {
        return request(ClientProtocol.MESSAGE, chatNo, clientNo, message);
    }

    /**
     * PING has no reply case, so it always resolves to Empty.INSTANCE.
     */
    public RequestStreamChannel.RequestFuture<Empty> requestPing() {
        return request(ClientProtocol.PING);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPush(Push push) {
        return request(ClientProtocol.PUSH, push);
    }

    public RequestStreamChannel.RequestFuture<FileServer> requestFileServer(int serverNo) {
        return request(ClientProtocol.FILE_SERVER, serverNo);
    }

    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestListOpen(int size) {
        return request(ClientProtocol.LIST_OPEN, size);
    }

    public RequestStreamChannel.RequestFuture<ChatOpen> requestChat(long chatNo) {
        return request(ClientProtocol.CHAT, chatNo);
    }

    /**
     * The reply is a single ChatOpenPage object, not a plain list.
     */
    public RequestStreamChannel.RequestFuture<ChatOpenPage> requestSearch(String keyword, long minKey, int size) {
        return request(ClientProtocol.SEARCH, keyword, minKey, size);
    }

    public RequestStreamChannel.RequestFuture<ChatOpen> requestOut2(long chatNo, long userNo, long blockMillis) {
        return request(ClientProtocol.OUT2, chatNo, userNo, blockMillis);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestChatBlock(long chatNo, long userNo, long blockMillis) {
        return request(ClientProtocol.CHAT_BLOCK, chatNo, userNo, blockMillis);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestMute(long chatNo, long userNo, long muteMillis) {
        return request(ClientProtocol.MUTE, chatNo, userNo, muteMillis);
    }

    public RequestStreamChannel.RequestFuture<NoticeData> requestNoticeData() {
        return request(ClientProtocol.NOTICE_DATA);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestDice(long chatNo, int size) {
        return request(ClientProtocol.DICE, chatNo, size);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestQuestion(long chatNo, String question, String answer) {
        return request(ClientProtocol.QUESTION, chatNo, question, answer);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestAnswer(long chatNo, Question question, String answer) {
        return request(ClientProtocol.ANSWER, chatNo, question, answer);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestDraw(long chatNo) {
        return request(ClientProtocol.DRAW, chatNo);
    }

    /**
     * Sends the REPORT2 tag, which has no case in parseResponse, so the reply resolves to
     * Empty.INSTANCE.
     */
    public RequestStreamChannel.RequestFuture<Empty> requestReport(long chatNo, ChatUser toUser, String message, Log reportLog, String logMessages, FileInfo.Image reportImage, String reason) {
        return request(ClientProtocol.REPORT2, chatNo, toUser, message, reportLog, logMessages, reportImage, reason);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestRank(long chatNo) {
        return request(ClientProtocol.RANK, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestVote(long chatNo, String topic, List<String> itemList, long timeLimitMillis) {
        return request(ClientProtocol.VOTE, chatNo, topic, itemList, timeLimitMillis);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestVoting(long chatNo, long voteLogNo, int voteIndex) {
        return request(ClientProtocol.VOTING, chatNo, voteLogNo, voteIndex);
    }

    /**
     * Sends TOP_INFO2, not TOP_INFO, so the reply is read as TopInfo2.
     */
    public RequestStreamChannel.RequestFuture<TopInfo2> requestTopInfo(long chatNo) {
        return request(ClientProtocol.TOP_INFO2, chatNo);
    }

    /**
     * Sends TOP_PUSH2, which shares TopInfo2 decoding with TOP_INFO2.
     */
    public RequestStreamChannel.RequestFuture<TopInfo2> requestTopPush(long chatNo, int topPlace) {
        return request(ClientProtocol.TOP_PUSH2, chatNo, topPlace);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestPointMining() {
        return request(ClientProtocol.POINT_MINING);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestVideoMining(String rewardType, int rewardAmount) {
        return request(ClientProtocol.VIDEO_MINING, rewardType, rewardAmount);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestPointInfo() {
        return request(ClientProtocol.POINT_INFO);
    }

    public RequestStreamChannel.RequestFuture<String> requestPurchasePayload(String productId) {
        return request(ClientProtocol.PURCHASE_PAYLOAD, productId);
    }

    /**
     * Sends PURCHASE_CONSUME2, which falls to the default case, so the reply is Empty.INSTANCE.
     */
    public RequestStreamChannel.RequestFuture<Empty> requestPurchaseConsume(String purchase) {
        return request(ClientProtocol.PURCHASE_CONSUME2, purchase);
    }

    public RequestStreamChannel.RequestFuture<List<PurchaseItem>> requestPurchaseItem() {
        return request(ClientProtocol.PURCHASE_ITEM);
    }

    public RequestStreamChannel.RequestFuture<Map<Long, Integer>> requestPermission(long chatNo) {
        return request(ClientProtocol.PERMISSION, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPermissionSet(long chatNo, long userNo, int permission) {
        return request(ClientProtocol.PERMISSION_SET, chatNo, userNo, permission);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestPointSend(long chatNo, long userNo, int point) {
        return request(ClientProtocol.POINT_SEND, chatNo, userNo, point);
    }

    /**
     * Sends HALL_OF_FAME with no arguments, whereas requestHallOfFame sends HALL_OF_FAME2 with
     * lastTotal; both replies decode to a list of ChatOpen.
     */
    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestHallOfFameOld() {
        return request(ClientProtocol.HALL_OF_FAME);
    }

    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestHallOfFame(int lastTotal) {
        return request(ClientProtocol.HALL_OF_FAME2, lastTotal);
    }

    public RequestStreamChannel.RequestFuture<List<TopHistory>> requestTopPlaceHistory(long chatNo, long lastCreateMillis) {
        return request(ClientProtocol.TOP_HISTORY, chatNo, lastCreateMillis);
    }

    public RequestStreamChannel.RequestFuture<Map<Long, ChatFontColor>> requestChatFontColor(long chatNo) {
        return request(ClientProtocol.CHAT_FONT_COLOR, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestChatFontColorSet(long chatNo, int color) {
        return request(ClientProtocol.CHAT_FONT_COLOR_SET, chatNo, color);
    }

    public RequestStreamChannel.RequestFuture<ChatFontColorWithType> requestChatFontColorTypes(long chatNo) {
        return request(ClientProtocol.CHAT_FONT_COLOR_TYPES, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPermissionMaster(long chatNo, long userNo) {
        return request(ClientProtocol.PERMISSION_MASTER, chatNo, userNo);
    }

    public RequestStreamChannel.RequestFuture<ChatDive> requestChatDive(long chatNo) {
        return request(ClientProtocol.CHAT_DIVE, chatNo);
    }

    public RequestStreamChannel.RequestFuture<MafiaMenu> requestMafiaMenu(long chatNo, boolean isMafia) {
        return request(ClientProtocol.MAFIA_MENU, chatNo, isMafia);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestMafiaMenuSelect(long chatNo, int state, long selectedUserNo) {
        return request(ClientProtocol.MAFIA_MENU_SELECT, chatNo, state, selectedUserNo);
    }

    public RequestStreamChannel.RequestFuture<BubbleMarket> requestBubbleMarket() {
        return request(ClientProtocol.BUBBLE_MARKET);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestBubbleSet(long chatNo, String bubbleName) {
        return request(ClientProtocol.BUBBLE_SET, chatNo, bubbleName);
    }

    /**
     * The access key depends on System.currentTimeMillis at call time, so two calls with the same
     * number send different keys. Any exception from SimpleCrypto.encrypt2 leaves this method
     * before a request is created.
     */
    public RequestStreamChannel.RequestFuture<SessionKeyAccount> requestAuthPhone(String phoneNumber) throws Exception {
        // the server receives "<current millis>_<phoneNumber>" encrypted with the shared seed
        final String accessKey = SimpleCrypto.encrypt2(AUTH_PHONE_SEED, String.valueOf(System.currentTimeMillis()) + '_' + phoneNumber);
        return request(ClientProtocol.AUTH_PHONE, accessKey);
    }

    public RequestStreamChannel.RequestFuture<List<PointLog>> requestPointLog(long lastCreatedAt) {
        return request(ClientProtocol.POINT_LOG, lastCreatedAt);
    }

    public RequestStreamChannel.RequestFuture<String> requestSignout() {
        return request(ClientProtocol.SIGNOUT);
    }

    public RequestStreamChannel.RequestFuture<Boolean> requestSignoutGet(long profileNo) {
        return request(ClientProtocol.SIGNOUT_GET, profileNo);
    }

    public RequestStreamChannel.RequestFuture<AdClearInfo> requestAdClearInfo() {
        return request(ClientProtocol.AD_CLEAR_INFO);
    }

    public RequestStreamChannel.RequestFuture<Long> requestAdClearPurchase(String purchase) {
        return request(ClientProtocol.AD_CLEAR_PURCHASE, purchase);
    }

    /**
     * The reply is decoded as a single Sync object under the SYNC case.
     */
    public RequestStreamChannel.RequestFuture<Sync> requestSync(long chatNo, long minLogNo, int size) {
        return request(ClientProtocol.SYNC, chatNo, minLogNo, size);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestRead(long chatNo) {
        return request(ClientProtocol.READ, chatNo);
    }


    public RequestStreamChannel.RequestFuture<Empty> requestChatReport(long chatNo, String reason) {
        return request(ClientProtocol.CHAT_REPORT, chatNo, reason);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestProfileReport(long profileNo, String content) {
        return request(ClientProtocol.PROFILE_REPORT, profileNo, content);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPhoneAuthOrThrow() {
        return request(ClientProtocol.PHONE_AUTH_OR_THROW);
    }

    /**
     * The reply goes through Log.parse under the LOG case, the same decoder the LOG push uses.
     */
    public RequestStreamChannel.RequestFuture<Log> requestLog(Log log) {
        return request(ClientProtocol.LOG, log);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestAccountBlockClear(long userNo) {
        return request(ClientProtocol.ACCOUNT_BLOCK_CLEAR, userNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestBlindChatSet(long chatNo, boolean blind) {
        return request(ClientProtocol.BLIND_CHAT_SET, chatNo, blind);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestTermsAgree() {
        return request(ClientProtocol.TERMS_AGREE);
    }

    /**
     * Catches and logs every exception from adapter.onLog, so one failing handler neither stops a
     * LOGS batch nor leaves parseRequest.
     */
    private void insertLogWithIgnore(Log log) {
        try {
            adapter.onLog(log);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The superclass handles the close first, and only then does the adapter hear about it.
     */
    @Override public void onClosed(Exception e) {
        super.onClosed(e);
        adapter.onClosed(e);
    }

    /**
     * Sends a NOTICE_DATA request on every call, with no condition checked; a success goes to the
     * same adapter.onNoticeData that NOTICE_DATA pushes use.
     */
    private void noticeDataIfNeeded() {
        requestNoticeData().listener(new BaseListener<NoticeData>() {
            @Override public void onSuccess(NoticeData noticeData) throws Exception {
                adapter.onNoticeData(noticeData);
            }

            // A failed fetch is not reported and does not touch the adapter.
            @Override public void onFailure(Exception e) {
            }
        }).send();
    }

    /**
     * Runs when the transport is up. It gathers login inputs from the adapter and sends LOGIN with
     * requestFirst. Anything thrown by getChatListByJoined, getToken or getDeviceId leaves this
     * method before LOGIN is sent.
     */
    @SuppressWarnings("ConstantConditions")
    @Override public void onConnected() throws Exception {
        Logger.log("onConnected()");

        // The chat-number-to-hash map is built only to be logged below; it is not part of the
        // LOGIN arguments.
        Map<Long, String> map = new HashMap<>();
        for (ChatWithUser chatWithUser : adapter.getChatListByJoined()) {
            long no = chatWithUser.chat.no;
            String hash = String.valueOf(chatWithUser.getHash());
            map.put(no, hash);
        }
        Logger.log("chatHahsMap:" + map);
        Account account = adapter.getAccount();
        Logger.log("account:" + account);
        String token = adapter.getToken();
        // Only whether the token exists is logged, never its value.
        Logger.log("login token present:" + (token != null));
        Logger.log("last seen log no map:" + adapter.getChatLastSeenLogNoMap());
        // The LOGIN arguments are version, token, device id, account and joined chat numbers, in
        // that order, and the reply is decoded as Login by parseResponse.
        requestFirst(
                ClientProtocol.LOGIN,
                adapter.getClientVersion(),
                token,
                adapter.getDeviceId(),
                account,
                adapter.getChatNoList())
                .listener(new BaseListener<Login>() {
                    @Override public void onSuccess(Login loginResponse) throws Exception {
                        Logger.log("loginResponse:" + loginResponse);
                        adapter.onLogin(
                                loginResponse.token,
                                loginResponse.needPush,
                                loginResponse.serverNo,
                                loginResponse.control,
                                loginResponse.phone,
                                loginResponse.needPhoneAuth,
                                loginResponse.user,
                                loginResponse.master,
                                loginResponse.termsAgree);
                        // Ad-clear time is delivered right after onLogin, before any chat.
                        adapter.onAdClear(loginResponse.adClearAt);

                        // Every chat in the login reply goes through the same onChat used for CHAT
                        // pushes.
                        for (ChatWithUser chatWithUser : loginResponse.chatAll) {
                            adapter.onChat(chatWithUser);
                        }
                        // The mafia, bubble and chat-login data are delivered after all chats.
                        adapter.onMafiaGameInfoReset(loginResponse.mafiaGameInfoList);
                        adapter.onBubbleInfoReset(loginResponse.bubbleInfoList);
                        adapter.onChatLoginMap(loginResponse.chatLoginMap);

                        // LOGIN_COMPLETE is sent only after every part of the LOGIN reply has been
                        // handed to the adapter.
                        requestFirst(ClientProtocol.LOGIN_COMPLETE).listener(new BaseListener<Empty>() {
                            @Override public void onSuccess(Empty empty) throws Exception {
                                // finishFirst runs before noticeDataIfNeeded sends its ordinary
                                // request. Then the connection's own onLoginComplete hook runs,
                                // and the adapter's onLoginComplete comes last.
                                finishFirst();
                                noticeDataIfNeeded();
                                ChatConnection.this.onLoginComplete();
                                adapter.onLoginComplete();
                            }

                            // The adapter is told of the failure before the connection is
                            // force-closed with the same exception.
                            @Override public void onFailure(Exception e) {
                                adapter.onLoginFailure(e);
                                closeForce(e);
                            }
                        });
                    }

                    // A LOGIN failure is handled like a LOGIN_COMPLETE failure: report to the
                    // adapter, then force-close.
                    @Override public void onFailure(Exception e) {
                        adapter.onLoginFailure(e);
                        closeForce(e);
                    }
                });
    }
}
