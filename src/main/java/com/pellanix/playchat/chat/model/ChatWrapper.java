package com.pellanix.playchat.chat.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.holder.AccountableHelper;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.chat.model.log.MessageBlindLogWrapper;
import com.pellanix.playchat.chat.model.log.MessageLogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.profile.ChatObserveManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatFontColorHelper;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.log.Join;
import net.sylania.memberplay.model.log.Left;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.MessageBlind;
import net.sylania.memberplay.model.log.Notice;
import net.sylania.streamprotocol.FileHelper;

/**
 * One joined chat: its row in the chat table, the logs loaded for its screen, the sends still
 * waiting for their LOG push, and the state shown by the ChatView that has it open. ChatView
 * callbacks always run on the main thread.
 */
public class ChatWrapper {
    /**
     * Logs per SYNC request, and the most logs a report transcript carries.
     */
    private static final int SYNC_SIZE = 30;
    private static final int REPORT_SIZE = 30;

    private static final String NOTIFICATION_TAG = "chat";

    private volatile ChatWithUser chat;
    /**
     * Own join number in this chat, 0 when not a member (column my_member_no).
     */
    private final long myMemberNo;
    private volatile boolean pushDisabled = false;
    private volatile long lastSeenLogNo = 0;
    private volatile LogWrapper lastLog;
    private volatile long favorites = 0;
    private volatile int unreadCount = 0;

    private volatile ChatView chatView = null;
    private Disposable loginDisposable = null;

    /**
     * Logs loaded for the screen, by log number.
     */
    private final TreeMap<Long, LogWrapper> logs = new TreeMap<>();
    private volatile boolean loading = false;
    private volatile boolean end = false;

    /**
     * Own logs shown as sending, by client number, until the LOG push with that client number
     * replaces them.
     */
    private final AtomicInteger clientNo = new AtomicInteger();
    private final Map<Integer, LogWrapper> sendingMap = new ConcurrentHashMap<>();

    private volatile Map<Long, ChatFontColor> fontColorMap = new HashMap<>();
    private final BehaviorSubject<Map<Long, Integer>> permission = BehaviorSubject.create();
    private final BehaviorSubject<ChatDive> dive = BehaviorSubject.create();

    /**
     * Lines of the notification shown for this chat, and the newest log already notified.
     */
    private final List<String> notifyLines = new ArrayList<>();
    private long notifiedLogNo = 0;

    public final PublishProcessor<Boolean> pushOnOffSubject = PublishProcessor.create();
    public final PublishProcessor<Boolean> favoritesSubject = PublishProcessor.create();
    public final PublishProcessor<Long> destroySubject = PublishProcessor.create();

    /**
     * A new chat: its row is inserted at once. Until a log arrives, the last log is an empty notice
     * stamped now.
     */
    public ChatWrapper(ChatWithUser chat, long myJoinNo, long accountNo) throws IOException {
        this.chat = chat;
        this.myMemberNo = myJoinNo;
        this.lastLog = LogWrapper.wrap(new Notice(chat.chat.no, 0, C.currentSeconds(), 0, Notice.NoticeType.MESSAGE, ""));
        C.db().insertChat(this);
    }

    /**
     * Restores a row of the chat table. An unreadable chat blob throws, and the row is then
     * deleted by the caller.
     */
    public ChatWrapper(Cursor c) throws IOException {
        this.chat = FileHelper.read(c.getBlob(c.getColumnIndex("blob")), ChatWithUser::new, null);
        if (this.chat == null) {
            throw new IOException("chat blob unreadable");
        }
        this.pushDisabled = c.getInt(c.getColumnIndex("push_disabled")) != 0;
        this.lastSeenLogNo = c.getLong(c.getColumnIndex("last_seen_log_no"));
        Log last = FileHelper.read(c.getBlob(c.getColumnIndex("last_log")), Log::parse, null);
        this.lastLog = LogWrapper.wrap(last != null ? last : new Notice(chat.chat.no, 0, 0, 0, Notice.NoticeType.MESSAGE, ""));
        this.myMemberNo = c.getLong(c.getColumnIndex("my_member_no"));
        this.favorites = c.getLong(c.getColumnIndex("favorites"));
    }

    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put("no", getNo());
        values.put("blob", FileHelper.write(chat));
        values.put("push_disabled", pushDisabled ? 1 : 0);
        values.put("last_seen_log_no", lastSeenLogNo);
        values.put("last_log", FileHelper.write(lastLog.log));
        values.put("my_member_no", myMemberNo);
        values.put("favorites", favorites);
        return values;
    }

    public long getNo() {
        return chat.chat.no;
    }

    public ChatWithUser getChat() {
        return chat;
    }

    /**
     * The title of a direct chat holds an account number, so it shows the other member's nick.
     */
    public String getTitle() {
        ChatWithUser chat = this.chat;
        if (chat.chat.type.direct) {
            Member other = chat.getAnotherMemberByAccountNo(ChatManager.getInstance().getAccountNo());
            if (other != null) {
                return other.nick;
            }
        }
        return chat.chat.title;
    }

    public synchronized void update(ChatWithUser chat) throws IOException {
        this.chat = chat;
        C.db().updateChat(this);
    }

    public void notifyChatUpdated() {
        postView(ChatView::onChatUpdated);
        ChatObserveManager.getInstance().onChat(chat);
    }

    /**
     * Own normal leave: the member list drops this account and an open screen closes.
     */
    public void left() throws IOException {
        update(chat.copyLeft(ChatManager.getInstance().getAccountNo()));
        notifyChatUpdated();
        postView(ChatView::finish);
    }

    public void destroy() {
        destroySubject.onNext(getNo());
        C.db().deleteChatAndLogs(getNo());
        MetaHelper.deleteDir(getNo());
        clearNotificationIfNeeded();
    }

    public LogWrapper getLastLog() {
        return lastLog;
    }

    public long getLastSeenLogNo() {
        return lastSeenLogNo;
    }

    public void updateLastSeenLogNoAndNotify() {
        lastSeenLogNo = lastLog.getNo();
        C.db().updateLastSeenLogNo(getNo(), lastSeenLogNo)
                .subscribe(count -> ChatManager.getInstance().notifyChats());
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns whether the count changed.
     */
    public boolean setUnreadCount(int count) {
        boolean changed = unreadCount != count;
        unreadCount = count;
        return changed;
    }

    /**
     * The count drops to 0 before READ is sent; a log arriving meanwhile counts again.
     */
    public void requestReadIfNeeded() {
        if (unreadCount == 0) {
            return;
        }
        unreadCount = 0;
        ChatManager.getInstance().notifyChats();
        O.create(C.conn().requestRead(getNo())).subscribe(O::ignore, O::ignore);
    }

    /**
     * live is false for the last log of the login summary, which only updates the last log. A
     * live log also updates the members, the unread count, the open screen and the notification.
     * An own log whose client number is still sending replaces that sending log.
     */
    public synchronized void onLog(LogWrapper log, boolean live) throws IOException {
        LogWrapper sending = log.isMine() ? sendingMap.remove(log.getClientNo()) : null;

        updateLastLog(log);

        if (!live) {
            return;
        }

        synchronized (logs) {
            logs.put(log.getNo(), log);
        }

        if (log.log instanceof Join) {
            ChatUser user = ((Join) log.log).user;
            if (!chat.hasAccount(user.accountNo)) {
                update(chat.copyJoin(user));
                notifyChatUpdated();
            }
        } else if (log.log instanceof Left) {
            ChatUser user = ((Left) log.log).user;
            if (chat.hasAccount(user.accountNo)) {
                update(chat.copyLeft(user.accountNo));
                notifyChatUpdated();
            }
        }

        if (sending != null) {
            postView(view -> view.replace(sending, log));
        } else {
            postView(view -> view.onLog(log));
        }

        if (!log.isMine()) {
            unreadCount++;
        }
        showNotificationIfNeeded(log);
        ChatManager.getInstance().notifyChats();
    }

    /** The log becomes the last log if it is not older. */
    private synchronized void updateLastLog(LogWrapper log) throws IOException {
        if (log.getNo() >= lastLog.getNo()) {
            lastLog = log;
            C.db().updateLastLog(getNo(), log.log);
        }
    }

    /**
     * -1 loads the newest page and replaces the screen's logs; otherwise the page before minLogNo
     * is added. Older pages stop once the server reports the end. SYNC is sent as (chatNo, the log
     * number to load before or -1, page size).
     */
    public void loadMore(long minLogNo) {
        final boolean refresh = minLogNo < 0;
        if (!refresh && (loading || end)) {
            return;
        }
        loading = true;
        O.create(C.conn().requestSync(getNo(), minLogNo, SYNC_SIZE))
                .doFinally(() -> loading = false)
                .subscribe(sync -> {
                    end = sync.end;
                    List<LogWrapper> list = new ArrayList<>();
                    synchronized (logs) {
                        if (refresh) {
                            logs.clear();
                        }
                        for (Log log : sync.logs) {
                            LogWrapper wrapper = LogWrapper.wrap(log);
                            logs.put(wrapper.getNo(), wrapper);
                            list.add(wrapper);
                        }
                    }
                    // A refresh clears the screen, so the logs still sending are shown again. Its
                    // newest log is the chat's last log, even when that log's push came before the
                    // chat was known.
                    if (refresh) {
                        if (!list.isEmpty()) {
                            updateLastLog(Collections.max(list, (a, b) -> Long.compare(a.getNo(), b.getNo())));
                            ChatManager.getInstance().notifyChats();
                        }
                        list.addAll(sendingMap.values());
                    }
                    ChatView view = chatView;
                    if (view != null) {
                        view.onLogs(list, refresh);
                    }
                });
    }

    /**
     * Registers the open screen, which then also hears of login completion. The font colours are
     * fetched for it.
     */
    public void setChatView(ChatView view) {
        clearChatView(chatView);
        chatView = view;
        loginDisposable = ChatManager.getInstance().getLoginPublish(true)
                .subscribe(login -> postView(ChatView::onLoginComplete));
        O.create(C.conn().requestChatFontColor(getNo())).subscribe(this::onFontColorMap, O::ignore);
    }

    public void clearChatView(ChatView view) {
        if (view == null || chatView != view) {
            return;
        }
        chatView = null;
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    public int getNextClientNo() {
        return clientNo.incrementAndGet();
    }

    /**
     * Shows the text as sending and sends MESSAGE with the client number in the int argument, so
     * the LOG push can be matched to it. A failed send removes the sending log.
     */
    public void sendMessage(String text) {
        ChatWithUser chat = this.chat;
        ChatUser me = chat.getUserByAccountNo(ChatManager.getInstance().getAccountNo());
        if (me == null) {
            return;
        }

        int clientNo = getNextClientNo();
        MessageLogWrapper<?> sending;
        if (chat.blindChat) {
            sending = new MessageBlindLogWrapper(new MessageBlind(getNo(), clientNo, C.currentSeconds(), clientNo,
                    MessageBlind.createBlindUser(me, me.profile.member.nick), text), true);
        } else {
            sending = new MessageLogWrapper<Message>(new Message(getNo(), clientNo, C.currentSeconds(), clientNo, me, text), true);
        }
        sendingMap.put(clientNo, sending);
        postView(view -> view.onLog(sending));

        // The LOG push replaces the sending log, so only a failure is handled here.
        O.create(C.conn().requestMessage(getNo(), clientNo, text))
                .ignoreElements()
                .subscribe(() -> {}, t -> {
                    removeSending(sending);
                    O.handleException(t);
                });
    }

    public void onPrepareComplete(Bitmap bitmap, ImageLogWrapper pending) {
        if (pending == null) {
            return;
        }
        pending.setSendingBitmap(bitmap);
        sendingMap.put(pending.getClientNo(), pending);
        postView(view -> view.onLog(pending));
    }

    /**
     * Sends IMAGE with the pending log's client number; the LOG push then replaces the pending log.
     */
    public void onUploadComplete(FileInfo.Image image, ImageLogWrapper pending) {
        pending.setFile(image);
        O.create(C.conn().requestImage(getNo(), pending.getClientNo(), image))
                .ignoreElements()
                .subscribe(() -> {}, t -> {
                    removeSending(pending);
                    O.handleException(t);
                });
    }

    /**
     * Upload failed or was cancelled; the user has already been told by the upload, if at all.
     */
    public void onErrorComplete(Throwable t, ImageLogWrapper pending) {
        removeSending(pending);
    }

    private void removeSending(LogWrapper log) {
        if (sendingMap.remove(log.getClientNo()) != null) {
            postView(view -> view.remove(log));
        }
    }

    /**
     * The connection closed, so no LOG push will answer the sends still shown as sending.
     */
    public void onClosed(Exception e) {
        for (LogWrapper log : new ArrayList<>(sendingMap.values())) {
            removeSending(log);
        }
    }

    public boolean isPushDisabled() {
        return pushDisabled;
    }

    public Observable<Boolean> pushOnOff() {
        return Observable.fromCallable(() -> {
            pushDisabled = !pushDisabled;
            C.db().updatePushDisabled(getNo(), pushDisabled);
            pushOnOffSubject.onNext(pushDisabled);
            ChatManager.getInstance().notifyChats();
            return pushDisabled;
        }).subscribeOn(O.io());
    }

    public boolean isFavorites() {
        return favorites > 0;
    }

    /**
     * Sort key of the chat list, higher first: the time it was marked, 0 when not a favourite.
     */
    public long getFavorites() {
        return favorites;
    }

    public Observable<Boolean> favoritesOnOff() {
        return Observable.fromCallable(() -> {
            favorites = favorites > 0 ? 0 : System.currentTimeMillis();
            C.db().updateFavorites(getNo(), favorites);
            favoritesSubject.onNext(isFavorites());
            ChatManager.getInstance().notifyChats();
            return isFavorites();
        }).subscribeOn(O.io());
    }

    /**
     * With refresh, CHAT_DIVE is sent at once, also when the result is not subscribed; the stream
     * replays the latest dive.
     */
    public Observable<ChatDive> diveSubject(boolean refresh) {
        if (refresh) {
            O.create(C.conn().requestChatDive(getNo())).subscribe(dive::onNext, O::ignore);
        }
        return dive;
    }

    /**
     * accountNo to permission bits; fetched on first use, then kept up to date by PERMISSION_MAP.
     */
    public Observable<Map<Long, Integer>> getPermissionMap() {
        if (!permission.hasValue()) {
            O.create(C.conn().requestPermission(getNo())).subscribe(this::onPermissionMapReceived, O::ignore);
        }
        return permission;
    }

    public Observable<Integer> getPermission(long accountNo) {
        return getPermissionMap().map(map -> {
            Integer perm = map.get(accountNo);
            return perm == null ? 0 : perm;
        });
    }

    public void onPermissionMapReceived(Map<Long, Integer> map) {
        permission.onNext(map);
    }

    public void onFontColorMap(Map<Long, ChatFontColor> map) {
        fontColorMap = map;
        postView(ChatView::onFontColorUpdated);
    }

    /**
     * Colour 0, an expired colour or none gives the normal message colour.
     */
    public int getFontColorOrDefault(long accountNo) {
        ChatFontColor fontColor = fontColorMap.get(accountNo);
        if (fontColor != null && fontColor.color != 0 && ChatFontColorHelper.isAvailable(fontColor)) {
            return fontColor.color;
        }
        return C.context().getResources().getColor(R.color.messageNormal);
    }

    public void updateBubbleInfo() {
        postView(ChatView::onBubbleInfoUpdated);
    }

    public void updateMafiaGameInfo() {
        postView(ChatView::onMafiaGameUpdated);
    }

    /**
     * The member's current profile in this chat, or null.
     */
    public Profile getProfile(long profileNo) {
        for (ChatUser user : chat.userList) {
            if (user.profileNo == profileNo) {
                return user.profile;
            }
        }
        return null;
    }

    /**
     * The loaded logs up to and including logNo, at most REPORT_SIZE, oldest first.
     */
    public List<LogWrapper> getReportLogList(long logNo) {
        synchronized (logs) {
            List<LogWrapper> list = new ArrayList<>(logs.headMap(logNo, true).values());
            return list.subList(Math.max(0, list.size() - REPORT_SIZE), list.size());
        }
    }

    /**
     * Nothing is shown when push is off for this chat, for own logs, while the chat screen is
     * visible, or for a log already notified (a log can come both by FCM and by the connection).
     * The notification lists the lines received since it was last cleared.
     */
    public boolean showNotificationIfNeeded(LogWrapper log) {
        if (pushDisabled || log.isMine()) {
            return false;
        }
        ChatView view = chatView;
        if (view != null && view.isVisible()) {
            return false;
        }

        ChatUser user = AccountableHelper.getUser(log);
        String line = user != null ? user.profile.member.nick + ": " + log.getMessage() : log.getMessage();
        List<String> lines;
        synchronized (notifyLines) {
            if (log.getNo() <= notifiedLogNo) {
                return false;
            }
            notifiedLogNo = log.getNo();
            notifyLines.add(line);
            lines = new ArrayList<>(notifyLines);
        }

        // The profile image may have to be downloaded, so the notification is built off the
        // calling thread.
        Observable.fromCallable(() -> createNotification(lines, user))
                .subscribeOn(O.io())
                .subscribe(notification -> {
                    synchronized (notifyLines) {
                        if (notifyLines.isEmpty()) {
                            return;
                        }
                    }
                    NotificationManagerCompat.from(C.context()).notify(NOTIFICATION_TAG, (int) getNo(), notification);
                });
        return true;
    }

    private Notification createNotification(List<String> lines, ChatUser user) {
        Context context = C.context();

        Bitmap icon = null;
        if (user != null) {
            try {
                FileInfo.Image image = (FileInfo.Image) user.getProfileForNotification();
                icon = C.picasso().load(MetaHelper.toUri(image.meta)).get();
            } catch (Exception e) {
                C.log(e);
            }
        }

        // The global push type decides sound and vibration. On API 26+ each type has its own
        // channel, because a channel's sound cannot change once created.
        C.PushType pushType = C.getPushType();
        String channelId = "chat_" + pushType.name();
        int defaults;
        int importance;
        boolean sound;
        switch (pushType) {
            case ACTIVE:
                defaults = NotificationCompat.DEFAULT_ALL;
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                sound = true;
                break;
            case VIBRATE:
                defaults = NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                sound = false;
                break;
            default:
                defaults = 0;
                importance = NotificationManager.IMPORTANCE_LOW;
                sound = false;
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(pushType.titleResId), importance);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration((defaults & NotificationCompat.DEFAULT_VIBRATE) != 0);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String line : lines) {
            style.addLine(line);
        }

        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setLargeIcon(icon)
                .setContentTitle(getTitle())
                .setContentText(lines.get(lines.size() - 1))
                .setStyle(style)
                .setNumber(lines.size())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, (int) getNo(), ChatActivity.newIntent(context, getNo()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public void clearNotificationIfNeeded() {
        synchronized (notifyLines) {
            if (notifyLines.isEmpty()) {
                return;
            }
        }
        clearCacheNotify();
        NotificationManagerCompat.from(C.context()).cancel(NOTIFICATION_TAG, (int) getNo());
    }

    /**
     * Drops the cached lines, so the next notification starts afresh.
     */
    public void clearCacheNotify() {
        synchronized (notifyLines) {
            notifyLines.clear();
        }
    }

    /**
     * Runs the action on the main thread with the screen registered at that time, if any.
     */
    private void postView(ViewAction action) {
        C.mainHandler().post(() -> {
            ChatView view = chatView;
            if (view != null) {
                action.run(view);
            }
        });
    }

    private interface ViewAction {
        void run(ChatView view);
    }

    @Override
    public String toString() {
        return "ChatWrapper{chat=" + chat + ", lastLog=" + lastLog + "}";
    }
}
