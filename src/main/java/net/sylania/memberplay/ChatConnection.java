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

    public static final String AUTH_PHONE_SEED = "AUTH_PHONE_SEED_PLACEHOLDER";

    private final Adapter adapter;

    public interface Adapter extends HostPortProvider {
        int getClientVersion();
        String getDeviceId() throws IOException;
        String getToken() throws Exception;
        Account getAccount();
        List<Long> getChatNoList();
        List<ChatWithUser> getChatListByJoined() throws IOException;
        Map<Long, Long> getChatLastSeenLogNoMap();
        long getServerNo();

        void onClosed(Exception e);
        void onLoginFailure(Exception e);
        void onLogin(String token, boolean needPush, long serverNo, Control info, String phone, boolean needPhoneAuth, Account user, OptionalModel<Profile> master, boolean termsAgree) throws IOException;
        void onAdClear(long adClearAt);
        void onChat(ChatWithUser chat) throws Exception;
        void onLoginComplete();
        void onLog(Log log) throws Exception;
        void onNoticeData(NoticeData noticeData);
        void onPointInfo(AccountPointVideoInfo pointInfo);
        void onFontColorMap(long chatNo, Map<Long, ChatFontColor> map);
        void onPermissionMap(long chatNo, Map<Long, Integer> map);
        void onChatLoginMap(Map<Long, ChatLogin> map) throws IOException;

        void onMafiaGameInfoReset(List<MafiaGameInfo> mafiaGameInfoList);
        void onMafiaGameInfo(MafiaGameInfo mafiaGameInfo);

        void onBubbleInfoReset(List<BubbleInfo> infoList);
        void onBubbleInfo(BubbleInfo info);
    }

    public ChatConnection(Adapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @SuppressWarnings("UnnecessaryBoxing")
    @Override public void parseRequest(ReadStream stream, RequestStreamChannel.Response response) throws Exception {
        ServerProtocol protocol = ServerProtocol.parse(stream);
        Logger.log("parseRequest:" + protocol);
        switch (protocol) {
            case LOG:
                Log log = Log.parse(stream);
                if (log == null) return;
                insertLogWithIgnore(log);
                break;
            case CHAT:
                ChatWithUser chat = new ChatWithUser(stream);
                adapter.onChat(chat);
                break;
            case LOGS:
                List<Log> logList = stream.nextList(new Reader<Log>() {
                    @Override public Log read(ReadStream stream) {
                        return Log.parse(stream);
                    }
                });

                for (Log log1 : logList) {
                    insertLogWithIgnore(log1);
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
                long chatNo = stream.nextLong();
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
                long chatNo1 = stream.nextLong();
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
                adapter.onPermissionMap(chatNo1, permissionMap);
                break;
            case MAFIA_GAME_INFO:
                adapter.onMafiaGameInfo(new MafiaGameInfo(stream));
                break;
            case BUBBLE_INFO:
                adapter.onBubbleInfo(new BubbleInfo(stream));
                break;
            case AD_CLEAR:
                adapter.onAdClear(stream.nextLong());
                break;
        }
    }

    @Override public StreamResponseException parseException(ReadStream stream) {
        return ResponseException.parse(stream);
    }

    @Override public Object parseResponse(ReadStream stream, Object... args) {
        ClientProtocol protocol = (ClientProtocol) args[0];
        Logger.log("parseResponse:" + protocol);
        switch (protocol) {
            default:
                return Empty.INSTANCE;
            case LOGIN:
                return new Login(stream);
            case LEFT:
                return stream.nextLong();
            case MESSAGE:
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
            case OUT:
            case OUT2:
                return new ChatOpen(stream);
            case LIST_OPEN:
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
            case VIDEO_MINING:
            case POINT_MINING:
            case POINT_INFO:
            case POINT_SEND:
                return new AccountPointVideoInfo(stream);
            case TOP_INFO:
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
                return stream.nextLong();
            case LOG:
                return Log.parse(stream);
            case PROFILE_MY:
                return new OptionalModel<>(stream, Profile::new);
            case PROFILE_LIST:
            case PROFILE_LIST_NEXT:
                return stream.nextList(Profile::new);
            case PROFILE_SAVE:
            case PROFILE:
                return new Profile(stream);
            case PROFILE_IMAGE_LIST:
                return stream.nextList(ProfileImage::new);
            case PROFILE_IMAGE_NEW:
                return new ProfileImage(stream);
            case ACCOUNT_BLOCK_GET:
                return stream.nextBoolean();
            case SYNC:
                return new Sync(stream);
            case SIGNOUT:
                return stream.nextString();
            case SIGNOUT_GET:
                return stream.nextBoolean();
        }
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreateRandom(long minAge, boolean isNormalAccount) {
        return request(ClientProtocol.CREATE_RANDOM, minAge, isNormalAccount);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreateDirect(long targetUserNo, long quantity, String message) {
        return request(ClientProtocol.CREATE_DIRECT, targetUserNo, quantity, message);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestCreate(String title, String notice, int category, long tag, FileInfo.Image thumbnail, boolean isKids, long minAge) {
        return request(ClientProtocol.CREATE, title, notice, category, tag, thumbnail, isKids, minAge);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestModify(long chatNo, String title, String notice, int category, FileInfo.Image thumbnail, boolean isKids, long minAge) {
        return request(ClientProtocol.MODIFY, chatNo, title, notice, category, thumbnail, isKids, minAge);
    }

    public RequestStreamChannel.RequestFuture<ChatWithUser> requestJoin(long chatNo, long pinCode) {
        return request(ClientProtocol.JOIN, chatNo, pinCode);
    }

    public RequestStreamChannel.RequestFuture<Profile> requestProfile(long userNo, long chatNo) {
        return request(ClientProtocol.PROFILE, userNo, chatNo);
    }

    public RequestStreamChannel.RequestFuture<OptionalModel<Profile>> getProfileMy() {
        return request(ClientProtocol.PROFILE_MY);
    }

    public RequestStreamChannel.RequestFuture<List<Profile>> requestProfileList() {
        return request(ClientProtocol.PROFILE_LIST);
    }

    public RequestStreamChannel.RequestFuture<List<Profile>> requestProfileListNext(long lastNo) {
        return request(ClientProtocol.PROFILE_LIST_NEXT, lastNo);
    }

    public RequestStreamChannel.RequestFuture<Profile> requestProfileSave(long profileNo, FileInfo.Image thumbnail, String nick, String greeting, String introduce, Sex sex, int age, boolean isKids) {
        return request(ClientProtocol.PROFILE_SAVE, profileNo, thumbnail, nick, greeting, introduce, sex, age, isKids);
    }

    public RequestStreamChannel.RequestFuture<java.util.List<ProfileImage>> requestProfileImageList(long profileNo) {
        return request(ClientProtocol.PROFILE_IMAGE_LIST, profileNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestProfileImageDel(long imageSeq) {
        return request(ClientProtocol.PROFILE_IMAGE_DEL, imageSeq);
    }

    public RequestStreamChannel.RequestFuture<ProfileImage> requestProfileImageNew(long profileNo, FileInfo.Image image) {
        return request(ClientProtocol.PROFILE_IMAGE_NEW, profileNo, image);
    }

    public RequestStreamChannel.RequestFuture<FileUploadInfo> requestFileUpload(long chatNo) {
        return request(ClientProtocol.FILE_UPLOAD, chatNo);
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

    public RequestStreamChannel.RequestFuture<Image> requestImage(long chatNo, int bubbleType, FileInfo.Image image) {
        return request(ClientProtocol.IMAGE, chatNo, bubbleType, image);
    }

    public RequestStreamChannel.RequestFuture<Message> requestMessage(long chatNo, int bubbleType, String message) {
        return request(ClientProtocol.MESSAGE, chatNo, bubbleType, message);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPing() {
        return request(ClientProtocol.PING);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPush(Push push) {
        return request(ClientProtocol.PUSH, push);
    }

    public RequestStreamChannel.RequestFuture<FileServer> requestFileServer(int type) {
        return request(ClientProtocol.FILE_SERVER, type);
    }

    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestListOpen(int category) {
        return request(ClientProtocol.LIST_OPEN, category);
    }

    public RequestStreamChannel.RequestFuture<ChatOpen> requestChat(long chatNo) {
        return request(ClientProtocol.CHAT, chatNo);
    }

    public RequestStreamChannel.RequestFuture<ChatOpenPage> requestSearch(String keyword, long page, int size) {
        return request(ClientProtocol.SEARCH, keyword, page, size);
    }

    public RequestStreamChannel.RequestFuture<ChatOpen> requestOut2(long chatNo, long roomEndAt, long pinCode) {
        return request(ClientProtocol.OUT2, chatNo, roomEndAt, pinCode);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestChatBlock(long userNo, long pinCode, long seconds) {
        return request(ClientProtocol.CHAT_BLOCK, userNo, pinCode, seconds);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestMute(long userNo, long pinCode, long seconds) {
        return request(ClientProtocol.MUTE, userNo, pinCode, seconds);
    }

    public RequestStreamChannel.RequestFuture<NoticeData> requestNoticeData() {
        return request(ClientProtocol.NOTICE_DATA);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestDice(long chatNo, int point) {
        return request(ClientProtocol.DICE, chatNo, point);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestQuestion(long chatNo, String question, String content) {
        return request(ClientProtocol.QUESTION, chatNo, question, content);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestAnswer(long questionLogNo, Question question, String chatNoList) {
        return request(ClientProtocol.ANSWER, questionLogNo, question, chatNoList);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestDraw(long logNo) {
        return request(ClientProtocol.DRAW, logNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestReport(long chatNo, ChatUser toUser, String reasonContent, Log reportLog, String url, FileInfo.Image reportImage, String content) {
        return request(ClientProtocol.REPORT2, chatNo, toUser, reasonContent, reportLog, url, reportImage, content);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestRank(long step) {
        return request(ClientProtocol.RANK, step);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestVote(long logNo, String topic, List<String> itemList, long timeLimitSec) {
        return request(ClientProtocol.VOTE, logNo, topic, itemList, timeLimitSec);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestVoting(long logNo, long voteLogNo, int voteIndex) {
        return request(ClientProtocol.VOTING, logNo, voteLogNo, voteIndex);
    }

    public RequestStreamChannel.RequestFuture<TopInfo2> requestTopInfo(long chatNo) {
        return request(ClientProtocol.TOP_INFO2, chatNo);
    }

    public RequestStreamChannel.RequestFuture<TopInfo2> requestTopPush(long chatNo, int topPlace) {
        return request(ClientProtocol.TOP_PUSH2, chatNo, topPlace);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestPointMining() {
        return request(ClientProtocol.POINT_MINING);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestVideoMining(String store, int type) {
        return request(ClientProtocol.VIDEO_MINING, store, type);
    }

    public RequestStreamChannel.RequestFuture<AccountPointVideoInfo> requestPointInfo() {
        return request(ClientProtocol.POINT_INFO);
    }

    public RequestStreamChannel.RequestFuture<String> requestPurchasePayload(String productId) {
        return request(ClientProtocol.PURCHASE_PAYLOAD, productId);
    }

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

    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestHallOfFameOld() {
        return request(ClientProtocol.HALL_OF_FAME);
    }

    public RequestStreamChannel.RequestFuture<List<ChatOpen>> requestHallOfFame(int date) {
        return request(ClientProtocol.HALL_OF_FAME2, date);
    }

    public RequestStreamChannel.RequestFuture<List<TopHistory>> requestTopPlaceHistory(long chatNo, long seconds) {
        return request(ClientProtocol.TOP_HISTORY, chatNo, seconds);
    }

    public RequestStreamChannel.RequestFuture<Map<Long, ChatFontColor>> requestChatFontColor(long chatNo) {
        return request(ClientProtocol.CHAT_FONT_COLOR, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestChatFontColorSet(long chatNo, int colorIndex) {
        return request(ClientProtocol.CHAT_FONT_COLOR_SET, chatNo, colorIndex);
    }

    public RequestStreamChannel.RequestFuture<ChatFontColorWithType> requestChatFontColorTypes(long chatNo) {
        return request(ClientProtocol.CHAT_FONT_COLOR_TYPES, chatNo);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPermissionMaster(long userNo, long chatNo) {
        return request(ClientProtocol.PERMISSION_MASTER, userNo, chatNo);
    }

    public RequestStreamChannel.RequestFuture<ChatDive> requestChatDive(long chatNo) {
        return request(ClientProtocol.CHAT_DIVE, chatNo);
    }

    public RequestStreamChannel.RequestFuture<MafiaMenu> requestMafiaMenu(long chatNo, boolean isMafia) {
        return request(ClientProtocol.MAFIA_MENU, chatNo, isMafia);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestMafiaMenuSelect(long mafiaGameNo, int menu, long selectedUserNo) {
        return request(ClientProtocol.MAFIA_MENU_SELECT, mafiaGameNo, menu, selectedUserNo);
    }

    public RequestStreamChannel.RequestFuture<BubbleMarket> requestBubbleMarket() {
        return request(ClientProtocol.BUBBLE_MARKET);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestBubbleSet(long bubbleNo, String key) {
        return request(ClientProtocol.BUBBLE_SET, bubbleNo, key);
    }

    public RequestStreamChannel.RequestFuture<SessionKeyAccount> requestAuthPhone(String authNumber) throws Exception {
        // the server receives "<current millis>_<authNumber>" encrypted with the shared seed
        final String accessKey = SimpleCrypto.encrypt2(AUTH_PHONE_SEED, String.valueOf(System.currentTimeMillis()) + '_' + authNumber);
        return request(ClientProtocol.AUTH_PHONE, accessKey);
    }

    public RequestStreamChannel.RequestFuture<List<PointLog>> requestPointLog(long seconds) {
        return request(ClientProtocol.POINT_LOG, seconds);
    }

    public RequestStreamChannel.RequestFuture<String> requestSignout() {
        return request(ClientProtocol.SIGNOUT);
    }

    public RequestStreamChannel.RequestFuture<Boolean> requestSignoutGet(long userNo) {
        return request(ClientProtocol.SIGNOUT_GET, userNo);
    }

    public RequestStreamChannel.RequestFuture<AdClearInfo> requestAdClearInfo() {
        return request(ClientProtocol.AD_CLEAR_INFO);
    }

    public RequestStreamChannel.RequestFuture<Long> requestAdClearPurchase(String purchase) {
        return request(ClientProtocol.AD_CLEAR_PURCHASE, purchase);
    }

    public RequestStreamChannel.RequestFuture<Sync> requestSync(long from, long to, int size) {
        return request(ClientProtocol.SYNC, from, to, size);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestRead(long chatNo) {
        return request(ClientProtocol.READ, chatNo);
    }


    public RequestStreamChannel.RequestFuture<Empty> requestChatReport(long chatNo, String state) {
        return request(ClientProtocol.CHAT_REPORT, chatNo, state);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestProfileReport(long userNo, String status) {
        return request(ClientProtocol.PROFILE_REPORT, userNo, status);
    }

    public RequestStreamChannel.RequestFuture<Empty> requestPhoneAuthOrThrow() {
        return request(ClientProtocol.PHONE_AUTH_OR_THROW);
    }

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

    private void insertLogWithIgnore(Log log) {
        try {
            adapter.onLog(log);
        } catch (Exception e) {
            net.sylania.streamprotocol.Logger.error(e);
        }
    }

    @Override public void onClosed(Exception e) {
        super.onClosed(e);
        adapter.onClosed(e);
    }

    private void noticeDataIfNeeded() {
        requestNoticeData().listener(new BaseListener<NoticeData>() {
            @Override public void onSuccess(NoticeData noticeData) throws Exception {
                adapter.onNoticeData(noticeData);
            }

            @Override public void onFailure(Exception e) {
            }
        }).send();
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onConnected() throws Exception {
        Logger.log("onConnected()");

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
        Logger.log("login token present:" + (token != null));
        Logger.log("last seen log no map:" + adapter.getChatLastSeenLogNoMap());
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
                        adapter.onAdClear(loginResponse.adClearAt);

                        for (ChatWithUser chatWithUser : loginResponse.chatAll) {
                            adapter.onChat(chatWithUser);
                        }
                        adapter.onMafiaGameInfoReset(loginResponse.mafiaGameInfoList);
                        adapter.onBubbleInfoReset(loginResponse.bubbleInfoList);
                        adapter.onChatLoginMap(loginResponse.chatLoginMap);

                        requestFirst(ClientProtocol.LOGIN_COMPLETE).listener(new BaseListener<Empty>() {
                            @Override public void onSuccess(Empty empty) throws Exception {
                                finishFirst();
                                noticeDataIfNeeded();
                                ChatConnection.this.onLoginComplete();
                                adapter.onLoginComplete();
                            }

                            @Override public void onFailure(Exception e) {
                                adapter.onLoginFailure(e);
                                closeForce(e);
                            }
                        });
                    }

                    @Override public void onFailure(Exception e) {
                        adapter.onLoginFailure(e);
                        closeForce(e);
                    }
                });
    }
}
