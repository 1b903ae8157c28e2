package com.pellanix.playchat;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.sylania.memberplay.ChatConnection;
import net.sylania.memberplay.model.Account;
import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.bubble.BubbleInfo;
import net.sylania.memberplay.model.log.Log;
import net.sylania.streamprotocol.request.RequestStreamChannel;
import server.StandInServer;

/**
 * A second member on the stand-in server: the project's own ChatConnection, with an adapter that
 * keeps the logs, font colours and speech bubbles pushed to it.
 */
public class OtherUser {
    public final ChatConnection conn;
    public final List<Log> logs = new CopyOnWriteArrayList<>();
    /** The chats' numbers to their font colours and speech bubbles, as last pushed. */
    public final Map<Long, Map<Long, ChatFontColor>> fontColors = new ConcurrentHashMap<>();
    public final Map<Long, BubbleInfo> bubbles = new ConcurrentHashMap<>();
    private volatile boolean loggedIn;

    @SuppressWarnings("unchecked")
    public OtherUser() {
        String deviceId = UUID.randomUUID().toString();
        conn = new ChatConnection((ChatConnection.Adapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ChatConnection.Adapter.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getServerHost":
                            // RequestConnection starts connecting before ChatConnection has set its
                            // adapter (the app's gate look-up gives it that time): wait for it
                            while (OtherUser.this.conn == null) {
                                Thread.sleep(1);
                            }
                            return "127.0.0.1:" + StandInServer.CHAT_PORT;
                        case "getDeviceId": return deviceId;
                        case "getAccount": return new Account(-1, "en_US");
                        case "getChatNoList": case "getChatListByJoined": return new ArrayList<>();
                        case "getChatLastSeenLogNoMap": return Collections.emptyMap();
                        case "getClientVersion": return 121;
                        case "getServerNo": return -1L;
                        case "onLog": logs.add((Log) args[0]); return null;
                        case "onFontColorMap": fontColors.put((Long) args[0], (Map<Long, ChatFontColor>) args[1]); return null;
                        case "onBubbleInfo": bubbles.put(((BubbleInfo) args[0]).chatNo, (BubbleInfo) args[0]); return null;
                        case "onLoginComplete": loggedIn = true; return null;
                        default: return null;
                    }
                }));
    }

    /** Waits for the answer of a request of this member. */
    public static <T> T get(RequestStreamChannel.RequestFuture<T> future) throws Exception {
        return future.send().get(20, TimeUnit.SECONDS);
    }

    /** Buys the store's 1000 points for that connection's account, as a paid purchase hands them over. */
    public static void buyPoints(ChatConnection conn) throws Exception {
        String payload = get(conn.requestPurchasePayload("point_1000"));
        get(conn.requestPurchaseConsume("{\"productId\":\"point_1000\",\"developerPayload\":\"" + payload + "\"}"));
    }

    /** The exception a request of this member is refused with. */
    public static Throwable refusal(RequestStreamChannel.RequestFuture<?> future) throws Exception {
        try {
            get(future);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("not refused");
    }

    /** Logs in, saves a master profile with that nick and returns it. */
    public Profile login(String nick) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!loggedIn && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return get(conn.requestProfileSave(-1, FileInfo.Image.NULL, nick, "status", "intro", Sex.FEMALE, 1990, true));
    }
}
