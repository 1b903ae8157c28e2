/*
 * Acts as the lazily created singleton adapter behind ChatConnection: the connection pulls host,
 * token, account, device id and chat numbers from it, and pushes login results, logs, chat updates
 * and per-chat side data back into it. Chats are cached in a map from chat number to ChatWrapper,
 * loaded from C.db().selectChatList() on first use, beside separate maps of mafia game info and
 * bubble info keyed by chat number. Login state lives in a BehaviorProcessor that forwards every
 * value to a PublishProcessor, so subscribers can take either the latest state or only later
 * changes. Whenever the chat set or its order may change, notifyChats sorts the cached chats and
 * emits the list on chats.
 */
package com.pellanix.playchat.chat;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.main.PointManager;
import com.pellanix.playchat.maintenance.MaintenanceManager;
import com.pellanix.playchat.profile.ProfileManager;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sylania.memberplay.ChatConnection;
import net.sylania.memberplay.model.Account;
import net.sylania.memberplay.model.AccountPointVideoInfo;
import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatLogin;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.NoticeData;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Push;
import net.sylania.memberplay.model.bubble.Bubble;
import net.sylania.memberplay.model.bubble.BubbleAccount;
import net.sylania.memberplay.model.bubble.BubbleHelper;
import net.sylania.memberplay.model.bubble.BubbleInfo;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.memberplay.model.log.Left;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Notice3;
import net.sylania.memberplay.model.log.Notice3Helper;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;
import net.sylania.streamprotocol.FileHelper;
import net.sylania.streamprotocol.parser.ReadStream;
import net.sylania.streamprotocol.parser.Reader;

/**
 * 채팅서버 에음 연결에 사용하는 데이터의 관리
 */
public class ChatManager implements ChatConnection.Adapter {
  /**
   * Shared instance, created on the first getInstance call and reused afterwards.
   */
  private static ChatManager instance = null;

  /**
   * Null until getAccount first reads the "global"/"account" data file; later replaced only
   * through setAccount.
   */
  private Account account = null;


  /**
   * 채팅서버 로그인 여부를 여기서 관리함.
   */
  private final BehaviorProcessor<Boolean> loginBehaviorProcessor =
      BehaviorProcessor.createDefault(false);


  /**
   * 로그인 상태 변경 이벤트
   */
  private final PublishProcessor<Boolean> loginPublishProcessor = PublishProcessor.create();

  /**
   * 전화번호 상태 관리
   */
  public final BehaviorProcessor<String> phoneSubject = BehaviorProcessor.createDefault("");

  /**
   * 광고 제거 만료일시 (밀리초)
   */
  public final BehaviorProcessor<Long> adClearAtSubject = BehaviorProcessor.createDefault(0L);

  /**
   * 약관동의 여부
   */
  private final BehaviorProcessor<Boolean> termsAgreeProcessor = BehaviorProcessor.create();

  /**
   * 채팅목록에 대한 업데이트 정보
   */
  public final BehaviorProcessor<List<ChatWrapper>> chats = BehaviorProcessor.create();

  /**
   * Stays null until getChatMap loads it; getChatOrNull reads this field directly and returns null
   * while it is unloaded instead of triggering the load.
   */
  private Map<Long, ChatWrapper> chatMap = null;

  /**
   * 전화번호 인증이 필요한지에 대한 정보
   */
  public final BehaviorProcessor<Boolean> needPhoneAuthSubject = BehaviorProcessor.createDefault(false);

  /**
   * 마피아 게임 정보 업데이트
   */
  private Map<Long, MafiaGameInfo> mafiaGameInfoMap = new ConcurrentHashMap<>();

  /**
   * 말풍선 정보 업데이트
   */
  private Map<Long, BubbleInfo> bubbleInfoMap = new ConcurrentHashMap<>();

  private ChatManager() {
    // Triggers the lazy chat map load and a first emission on chats, so list subscribers get a
    // value without waiting for a server event.
    notifyChats();

    // Subscribing replays the default false at once, while nobody can yet be subscribed to the
    // publish side, so getLoginPublish subscribers see only later login changes.
    loginBehaviorProcessor.subscribe(loginPublishProcessor::onNext);
  }

  /**
   * 푸쉬 토큰 변경 요청
   */
  public boolean requestPushToken(String token) {
    // Returns true whenever a non-null token was sent, whatever the response; the need-update flag
    // is cleared only on success, since errors go to O::ignore, so the next onLogin sends again.
    boolean result = true;
    if (token != null) {
      O.create(C.conn().requestPush(new Push(Push.Type.GCM, token))).observeOn(O.job())
          .subscribe(empty -> C.setPushTokenNeedUpdate(false), O::ignore);
    } else {
      result = false;
    }

    return result;
  }

  public static ChatManager getInstance() {
    if (instance == null) {
      instance = new ChatManager();
    }

    return instance;
  }

  @Override
  public String getServerHost() throws Exception {
    // Blocks the caller until the first route arrives; the maintenance manager and the admin host
    // see each route as side effects, and only serverHost is returned.
    return C
        .gate()
        .getRoute()
        .doOnNext(MaintenanceManager.getInstance()::onRoute)
        .doOnNext(route -> C.setAdminHost(route.adminHost))
        .map(route -> route.serverHost)
        .blockingFirst();
  }

  @Override
  public synchronized String getToken() throws Exception {
    return C.getToken();
  }

  @Override
  public Account getAccount() {
    if (account == null) {
      // C.nullAccount() is passed as the fallback value for this read.
      account = FileHelper.read(C.getDataFile("global", "account"), new Reader<Account>() {
        @Override
        public Account read(ReadStream readStream) {
          return new Account(readStream);
        }
      }, C.nullAccount());
    }

    // 언어 체크, 싱글톤 타입이기 때문에 접근할때마다 체크
    String defaultLocaleString = C.getDefaultLocaleString();
    // The locale is compared on every call, so a change of the default locale is saved through
    // setAccount with the same account number on the next access; if setAccount throws, the error
    // goes to C.error and whatever this.account then holds is returned.
    if (!TextUtils.equals(account.locale, defaultLocaleString)) {
      try {
        setAccount(new Account(account.no, defaultLocaleString));
      } catch (Exception e) {
        C.error(e);
      }
    }

    return account;
  }

  public synchronized boolean setAccount(Account account) throws IOException {
    // Changes are detected only by hash; an equal hash returns false with nothing written or
    // reset. The argument is dereferenced, so it must not be null.
    if (this.account == null || this.account.getHash() != account.getHash()) {
      C.log("oldUser:" + this.account);
      C.log("newUser:" + account);

      boolean isAccountChanged = false;
      // Data is wiped only when a known account (number >= 0) is replaced by a different number.
      // Example: -1 to 42 keeps the stored chats, while 42 to 57 resets the database, chat map and
      // preferences.
      if (this.account != null && this.account.no >= 0L && this.account.no != account.no) { // 계정 변경이 있었던 경우
        isAccountChanged = true;

        // 기존 DB에 내용이 남아있기때문에 DB 초기화
        C.db().reset();

        // 채팅 정보 전부 초기화
        getChatMap().clear();

        // 환경설정 정보, 임시 파일 싹다 날림
        C.prefReset();

        // 새로 로그인되었으니까 다시 한번 푸쉬 토큰 업데이트
        C.setPushTokenNeedUpdate(true);
      }

      // Assigned before the file write, so memory already holds the new account if the write
      // throws.
      this.account = account;

      // 크래쉬 유저 정보 추가
      Crashlytics.setUserIdentifier(account.no + "");

      // 계정 정보 저장
      FileHelper.write(C.getDataFile("global", "account"), account);

      // Needed because the chat map was cleared above; onLogin also calls notifyChats whenever
      // this method returns true.
      if (isAccountChanged) {
        notifyChats();
      }

      return true;
    }

    return false;
  }

  public synchronized long getAccountNo() {
    // Goes through getAccount, so the file load and the locale check also run here.
    return getAccount().no;
  }

  @Override
  public long getServerNo() {
    return C.pref().getLong("serverNo", -1);
  }

  @Override
  public int getClientVersion() {
    return 121;
  }

  @Override
  public String getDeviceId() throws IOException {
    // Any failure is wrapped so the method throws only the IOException it declares.
    try {
      return C.getDeviceId();
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  @Override
  public List<Long> getChatNoList() {
    // Includes every cached chat, closed ones too, and loads the map if needed.
    List<Long> result = new ArrayList<>();
    for (ChatWrapper chat : getChatMap().values()) {
      result.add(chat.getNo());
    }

    return result;
  }

  @Override
  public void onLogin(String token, boolean newToken, long serverNo, Control control, String phone, boolean needPhoneAuth, Account account, OptionalModel<Profile> masterProfileModel, boolean termsAgreed) throws IOException {
    // Steps run in order: token, server number, control, phone state, account, push token, master
    // profile and finally terms, so terms subscribers react after the account and profile are
    // updated.
    C.log("onLogin");

    SharedPreferences.Editor prefEditor = C.pref().edit();

    // 토큰값이 변화는 경우, 신규 토큰 수령 등이 있었으면 저장해놓기
    String prevToken = C.getToken();
    // The token is stored only when absent or different, so an unchanged login does not rewrite
    // it.
    if (prevToken == null || !prevToken.equals(token)) { // 토큰이 저장되어있는 값과 다른 경우
      C.setToken(token);
    }

    // 서버정보 업데이트
    if (serverNo != getServerNo()) {
      prefEditor.putLong("serverNo", serverNo);
    }

    // apply writes the preference asynchronously; the in-memory value is visible to getServerNo
    // immediately.
    prefEditor.apply();

    // 컨트롤 정보 업데이트
    C.setControl(control);

    phoneSubject.onNext(phone);
    needPhoneAuthSubject.onNext(needPhoneAuth);

    if (setAccount(account)) {
      notifyChats();
    }

    // The push token is sent again when the server issued a new token, or when the flag is still
    // set after an account switch or a failed send.
    if (newToken || C.isPushTokenNeedUpdate()) {
      requestPushToken(FirebaseInstanceId.getInstance().getToken());
    }

    ProfileManager.getInstance().onMaster(masterProfileModel);

    termsAgreeProcessor.onNext(termsAgreed);
  }

  public Flowable<Boolean> getTermsAgreeProcessor() {
    // Values a slow subscriber cannot take are dropped instead of buffered.
    return termsAgreeProcessor.onBackpressureDrop();
  }

  @Override
  public void onChatLoginMap(Map<Long, ChatLogin> loginInfoMap) throws IOException {
    boolean needUpdate = false;

    for (Map.Entry<Long, ChatLogin> entry : loginInfoMap.entrySet()) {
      // Chats that are not cached locally are skipped, and their login data is lost.
      ChatWrapper chat = getChatOrNull(entry.getKey());
      if (chat == null) {
        continue;
      }

      ChatLogin login = entry.getValue();
      if (login.lastLog.isPresent()) {
        chat.onLog(LogWrapper.wrap(login.lastLog.value), false);
      }

      // Only unread count changes force a list refresh; a new last log alone does not.
      if (chat.setUnreadCount(login.unreadCount)) {
        needUpdate = true;
      }
    }

    if (needUpdate) {
      getInstance().notifyChats();
    }
  }

  @Override
  public void onAdClear(long adClearAt) {
    adClearAtSubject.onNext(adClearAt);
  }

  @Override
  public Map<Long, Long> getChatLastSeenLogNoMap() {
    // Reduces all cached chats into one HashMap of chat number to last seen log number and blocks
    // until done; with no chats the result is an empty map.
    return Observable
        .fromIterable(getChatMap().values())
        .reduce(new HashMap<Long, Long>(), (map, chat) -> {
          map.put(chat.getNo(), chat.getLastSeenLogNo());
          return map;
        })
        .blockingGet();
  }

  @Override
  public void onNoticeData(NoticeData noticeData) {
    C.log("onNoticeData:" + noticeData);
    C.updateNoticeData(noticeData);
  }

  @Override
  public void onLoginComplete() {
    // Only onClosed sets the state back to false; onLoginFailure leaves it unchanged.
    loginBehaviorProcessor.onNext(true);
  }

  @Override
  public void onLoginFailure(Exception e) {
    C.log(e);
  }

  public Flowable<Boolean> getLoginBehavior() {
    return loginBehaviorProcessor.onBackpressureDrop();
  }

  public Flowable<Boolean> getLoginBehavior(boolean isLogin) {
    // Because the behavior side replays its latest value, getLoginBehavior(true) emits at once if
    // already logged in, while the publish variant waits for the next change.
    return getLoginBehavior().filter(login -> login == isLogin);
  }

  public Flowable<Boolean> getLoginPublish() {
    return loginPublishProcessor.onBackpressureDrop();
  }

  public Flowable<Boolean> getLoginPublish(boolean isLogin) {
    return getLoginPublish().filter(login -> login == isLogin);
  }

  public boolean isLogin() {
    Boolean result = loginBehaviorProcessor.getValue();
    // Created with a default of false, so the value is normally present; the null check still maps
    // a missing value to false.
    return result != null ? result : false;
  }

  public Single<Empty> requestTermsAgree() {
    return O.createSingle(C.conn().requestTermsAgree())
        .doOnSuccess(empty -> termsAgreeProcessor.onNext(true));
  }

  /**
   * 채팅 나가기
   */
  public Single<Long> left(final long chatNo) {
    // On success the returned number is handed to destroyChat; on a NO_CHAT response the local
    // chat is destroyed too, and the error still reaches the subscriber.
    return O.createSingle(C.conn().requestLeft(chatNo))
        .observeOn(O.job())
        .doOnSuccess(this::destroyChat)
        .doOnError(throwable -> {
          // 채팅방이 없는 오류인경우 무조건 destroy 처리
          if (throwable instanceof ResponseException) {
            ResponseException exception = (ResponseException) throwable;
            if (exception.type == ResponseException.Type.NO_CHAT) {
              destroyChat(chatNo);
            }
          }
        });
  }

  public boolean notifyChats() {
    // Sorts by favorites descending, then by last log time descending. Example: favorites 1 beats
    // 0; with equal favorites, a last log at 200 seconds comes before one at 100. Each call emits
    // a new list and always returns true.
    chatMap().observeOn(O.job()).subscribe(map -> {
      ArrayList<ChatWrapper> list = new ArrayList<ChatWrapper>(map.values());

      Collections.sort(list, new Comparator<ChatWrapper>() {
        @Override
        public int compare(ChatWrapper lhs, ChatWrapper rhs) {
          if (lhs.getFavorites() < rhs.getFavorites()) {
            return 1;
          } else if (lhs.getFavorites() > rhs.getFavorites()) {
            return -1;
          } else if (lhs.getLastLog().getCreateSeconds() < rhs.getLastLog().getCreateSeconds()) {
            return 1;
          } else if (lhs.getLastLog().getCreateSeconds() > rhs.getLastLog().getCreateSeconds()) {
            return -1;
          }

          return 0;
        }
      });

      chats.onNext(list);
    });

    return true;
  }

  public ChatWrapper getChatOrNull(final long chatNo) {
    if (chatMap == null) {
      return null;
    }

    // Never loads the map; callers early in startup can get null for chats that exist in storage.
    return chatMap.get(chatNo);
  }

  public ChatWrapper getChatOrNullDirect(final long accountNo, final long profileNo) {
    Map<Long, ChatWrapper> chatMap = getChatMap();

    // Locks the same map object as updateOrCreateChat. A direct chat matches when it is open, of
    // type DIRECT, titled with the account number as text (42 matches "42") and contains the
    // profile; the first match in iteration order wins.
    synchronized (chatMap) {
      for (ChatWrapper chat : chatMap.values()) {
        if (chat.getChat().isClosed()) {
          continue;
        }

        if (chat.getChat().chat.type != Chat.Type.DIRECT) {
          continue;
        }

        if (!chat.getChat().chat.title.equals(accountNo + "")) {
          continue;
        }

        if (!chat.getChat().hasProfile(profileNo)) {
          continue;
        }

        return chat;
      }
    }

    return null;
  }

  private ChatWrapper updateOrCreateChat(ChatWithUser chatWithUser) throws IOException {
    Map<Long, ChatWrapper> chatMap = getChatMap();
    // The lock makes the lookup and insert one step against other blocks locking this map, so two
    // onChat calls for a new chat cannot both create wrappers.
    synchronized (chatMap) {
      ChatWrapper result = chatMap.get(chatWithUser.chat.no);

      if (result != null) {
        result.update(chatWithUser);
      } else {
        // The current account's join number is used, or 0 when the account is not among the chat
        // users.
        ChatUser me = chatWithUser.getUserByAccountNo(getAccountNo());

        result = new ChatWrapper(chatWithUser, me == null ? 0 : me.joinNo, getAccountNo());
        chatMap.put(result.getNo(), result);
      }

      return result;
    }
  }

  public Observable<ChatWrapper> chat(final long chatNo) {
    // For a chat number not in the map the mapper returns null, which RxJava 2 reports as an error
    // rather than an item.
    return chatMap().map(chatMap -> chatMap.get(chatNo));
  }

  private synchronized Map<Long, ChatWrapper> getChatMap() {
    // Synchronized on the manager so the first load runs once; on duplicate numbers in the loaded
    // list the later entry wins.
    if (chatMap == null) {
      List<ChatWrapper> list = C.db().selectChatList();

      chatMap = new ConcurrentHashMap<>();
      for (ChatWrapper wrapper : list) {
        chatMap.put(wrapper.getNo(), wrapper);
      }
    }

    return chatMap;
  }

  private Observable<Map<Long, ChatWrapper>> chatMap() {
    // fromCallable defers the load until subscription, and subscribeOn moves it to O.job().
    return Observable.fromCallable(this::getChatMap).subscribeOn(O.job());
  }

  public boolean showNotificationIfNeeded(Log log) {
    LogWrapper logWrapper = LogWrapper.wrap(log);
    ChatWrapper chat = getChatMap().get(logWrapper.getChatNo());
    // Logs for chats not in the cache produce no notification and return false.
    if (chat == null) {
      return false;
    }

    return chat.showNotificationIfNeeded(logWrapper);
  }

  private void processLogAction(final Log log) throws IOException {
    if (log instanceof Left) {
      // 자신이 나간 채팅인 경우
      Left left = (Left) log;
      // Only a normal leave by the current account marks the chat as left; others leaving change
      // nothing here.
      if (left.leftType == Left.LeftType.NORMAL && left.user.accountNo == getAccountNo()) {
        leftChat(log.chatNo);
      }
    } else if (log instanceof Notice3) {
      Notice3 notice3 = (Notice3) log;
      if (notice3.noticeType == Notice3Helper.Type.MESSAGE_TOAST) {
        // Toasts are posted to C.mainHandler() because Android shows them only from the main
        // thread; the HTML variant converts markup to plain text first.
        C.mainHandler().post(() -> Toast.makeText(C.context(), notice3.message, Toast.LENGTH_LONG).show());
      } else if (notice3.noticeType == Notice3Helper.Type.HTML_TOAST) {
        C.mainHandler().post(
            () -> Toast.makeText(
                C.context(),
                Html.fromHtml(notice3.message).toString(),
                Toast.LENGTH_LONG).show()
        );
      }
    }
  }

  @Override
  public void onLog(Log log) throws Exception {
    C.log("onLog:" + log);
    LogWrapper wrapper = LogWrapper.wrap(log);
    ChatWrapper chat = getChatMap().get(wrapper.getChatNo());
    // Logs for unknown chats are ignored entirely, including leave and toast handling; the chat
    // receives the log before the action runs.
    if (chat != null) {
      chat.onLog(wrapper, true);

      processLogAction(log);
    }
  }

  public void destroyAllChats() {
    // Iterates over a copy because destroyChat removes entries from the map during the loop.
    for (ChatWrapper chat : new ArrayList<>(getChatMap().values())) {
      destroyChat(chat.getNo());
    }
  }

  private void destroyChat(long chatNo) {
    // Game info is removed even when no chat is cached; bubble info is kept.
    mafiaGameInfoMap.remove(chatNo);

    ChatWrapper chat = getChatMap().remove(chatNo);
    if (chat != null) {
      chat.destroy();
      // The list is refreshed only when a chat was actually removed.
      notifyChats();
    }
  }

  public void leftChat(long chatNo) throws IOException {
    // Unlike destroyChat, the wrapper stays in the map and no list refresh is emitted.
    mafiaGameInfoMap.remove(chatNo);

    ChatWrapper chat = getChatOrNull(chatNo);
    if (chat != null) {
      chat.left();
    }
  }

  @Override
  public List<ChatWithUser> getChatListByJoined() throws IOException {
    List<ChatWrapper> allList = new ArrayList<>(getChatMap().values());
    List<ChatWithUser> list = new ArrayList<>();

    for (final ChatWrapper chat : allList) {
      if (chat.getChat().isClosed()) {
        continue;
      }
      // Only open chats where the current account is a member are reported as joined.
      if (!chat.getChat().hasAccount(getAccountNo())) {
        continue;
      }

      list.add(chat.getChat());
    }
    return list;
  }

  @Override
  public void onClosed(Exception e) {
    // Login subscribers see the disconnect before each chat receives onClosed.
    loginBehaviorProcessor.onNext(false);

    C.log(e);

    Map<Long, ChatWrapper> chatMap = getChatMap();
    synchronized (chatMap) {
      for (ChatWrapper chat : chatMap.values()) {
        chat.onClosed(e);
      }
    }
  }

  @Override
  public void onFontColorMap(long chatNo, Map<Long, ChatFontColor> fontColorMap) {
    ChatWrapper chatWrapper = getInstance().getChatOrNull(chatNo);

    if (chatWrapper == null) {
      return;
    }

    chatWrapper.onFontColorMap(fontColorMap);
  }

  @Override
  public void onPermissionMap(long chatNo, Map<Long, Integer> permissionMap) {
    ChatWrapper chatWrapper = getInstance().getChatOrNull(chatNo);
    if (chatWrapper == null) {
      return;
    }

    chatWrapper.onPermissionMapReceived(permissionMap);
  }

  @Override
  public void onPointInfo(AccountPointVideoInfo pointInfo) {
    PointManager.getInstance().updatePointInfo(pointInfo);
  }

  @Override
  public void onChat(ChatWithUser chatWithUser) throws IOException {
    // The wrapper is created or updated before the list is re-sorted, so the new state is part of
    // the emission.
    updateOrCreateChat(chatWithUser).notifyChatUpdated();
    notifyChats();
  }

  public void join(final ChatWithUser chatWithUser) throws IOException {
    onChat(chatWithUser);

    // 채팅방이 열린 상황이었다면 캐시된 알림이 있을테니까 전부 지워줌
    ChatWrapper chat = getChatOrNull(chatWithUser.chat.no);
    if (chat != null) {
      chat.clearCacheNotify();
    }
  }

  public MafiaGameInfo getMafiaGameInfo(long chatNo) {
    return mafiaGameInfoMap.get(chatNo);
  }

  @Override
  public void onMafiaGameInfo(MafiaGameInfo gameInfo) {
    // 정보 저장해놓기
    mafiaGameInfoMap.put(gameInfo.chatNo, gameInfo);

    ChatWrapper chatWrapper = getChatOrNull(gameInfo.chatNo);
    if (chatWrapper == null) {
      return;
    }

    chatWrapper.updateMafiaGameInfo();
  }

  @Override
  public void onBubbleInfo(BubbleInfo bubbleInfo) {
    bubbleInfoMap.put(bubbleInfo.chatNo, bubbleInfo);

    ChatWrapper chatWrapper = getChatOrNull(bubbleInfo.chatNo);
    if (chatWrapper == null) {
      return;
    }

    chatWrapper.updateBubbleInfo();
  }

  @Override
  public void onBubbleInfoReset(List<BubbleInfo> bubbleInfoList) {
    // The reset replaces the whole map, and every cached chat is told to refresh, including chats
    // missing from the new list.
    bubbleInfoMap.clear();

    for (BubbleInfo bubbleInfo : bubbleInfoList) {
      bubbleInfoMap.put(bubbleInfo.chatNo, bubbleInfo);
    }

    Map<Long, ChatWrapper> chatMap = getChatMap();
    synchronized (chatMap) {
      for (ChatWrapper chat : chatMap.values()) {
        chat.updateBubbleInfo();
      }
    }
  }

  @Override
  public void onMafiaGameInfoReset(List<MafiaGameInfo> mafiaGameInfoList) {
    // Same reset pattern as bubble info: clear, refill from the list, then refresh every cached
    // chat.
    mafiaGameInfoMap.clear();

    for (MafiaGameInfo gameInfo : mafiaGameInfoList) {
      mafiaGameInfoMap.put(gameInfo.chatNo, gameInfo);
    }

    Map<Long, ChatWrapper> chatMap = getChatMap();
    synchronized (chatMap) {
      for (ChatWrapper chat : chatMap.values()) {
        chat.updateMafiaGameInfo();
      }
    }
  }

  public Observable<Empty> requestChatFontColorSet(long chatNo, int color) {
    return O.create(C.conn().requestChatFontColorSet(chatNo, color));
  }

  public Bubble getBubble(long chatNo, long accountNo) {
    // Returns null when the chat has no bubble info, or when BubbleHelper.isAvailable rejects the
    // account's entry, which may itself be absent.
    BubbleInfo bubbleInfo = bubbleInfoMap.get(chatNo);
    if (bubbleInfo == null) {
      return null;
    }

    BubbleAccount bubbleAccount = bubbleInfo.bubbleAccountMap.get(accountNo);
    if (BubbleHelper.isAvailable(bubbleAccount)) {
      return bubbleAccount.bubble;
    }

    return null;
  }

  public Observable<Empty> requestBubbleSet(final long chatNo, String bubbleName) {
    return O.create(C.conn().requestBubbleSet(chatNo, bubbleName));
  }

  public Single<String> signout() {
    // The token returned by the server replaces the stored one before the connection is closed
    // with a "signout" exception.
    return O.createSingle(C.conn().requestSignout())
        .doOnSuccess(newToken -> {
          C.setToken(newToken);

          C.conn().close(new Exception("signout"));
        });
  }
}
