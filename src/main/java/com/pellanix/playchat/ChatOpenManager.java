/*
 * Keeps a single shared cache of open chats, keyed by chat number, and publishes it through a
 * BehaviorProcessor so subscribers get the map again after each change. Every login emission from
 * ChatManager resets the cache and calls request. request fetches up to openSize chats and merges
 * them through putAll. When the map grew, openSize doubles, up to 300. requestChat fetches one
 * chat and removes it from the cache when the server answers NO_CHAT. putAll and remove are
 * synchronized, change the same map instance and emit it again.
 */
package com.pellanix.playchat;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.profile.ChatObserveManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.exceptions.ResponseException;

public class ChatOpenManager {
    private static ChatOpenManager instance;
    /**
     * Creates the instance on first use and checks again inside the lock, so two threads calling
     * at the same time create only one instance.
     */
    public static ChatOpenManager getInstance() {
        if(instance == null) {
            synchronized (ChatOpenManager.class) {
                if(instance == null) {
                    instance = new ChatOpenManager();
                }
            }
        }
        return instance;
    }

    private ChatOpenManager(){}

    private int openSize = 20;

    /**
     * Starts as an empty LinkedHashMap, so iteration follows insertion order. The same map object
     * is changed in place and emitted again, never replaced.
     */
    public final BehaviorProcessor<Map<Long, ChatOpen>> chatMap = BehaviorProcessor.createDefault(new LinkedHashMap<>());
    /**
     * Runs while the singleton is being built, so the first getInstance call starts listening for
     * logins. Each login resets the cache and requests it again, ignoring results and errors.
     */
    private final Disposable loginDisposable = ChatManager.getInstance().getLoginBehavior(true).subscribe(login -> request(true)
            .observeOn(O.main())
            .subscribe(O::ignore, O::ignore));

    public void close() {
        loginDisposable.dispose();
    }

    public Observable<List<ChatOpen>> request(boolean reset) {
        if(reset) {
            openSize = 20;
            // Clears in place without emitting, so subscribers see the emptied map only when
            // putAll emits it.
            chatMap.getValue().clear();
        }
        return O.create(C.conn().requestListOpen(openSize))
                .doOnNext(list -> {
                    // Example: the map holds 20 chats and the reply adds 5 new chat numbers, so
                    // the size becomes 25 and openSize goes from 20 to 40. Repeated growth gives
                    // 80, 160, then 320, which is capped to 300.
                    int size = getSize();
                    putAll(list);
                    if(size < getSize()) {
                        openSize *= 2;
                    }
                    if(openSize > 300) {
                        openSize = 300;
                    }
                })
                ;
    }

    public Observable<ChatOpen> requestChat(long chatNo) {
        return O.create(C.conn().requestChat(chatNo))
                .doOnNext(open -> ChatObserveManager.getInstance().onChat(open.chat))
                .doOnError(e -> {
                    if(e instanceof ResponseException && ((ResponseException) e).type == ResponseException.Type.NO_CHAT) {
                        remove(chatNo);
                    }
                })
                ;
    }

    private synchronized void putAll(List<ChatOpen> list) {
        Map<Long, ChatOpen> map = chatMap.getValue();
        for (ChatOpen open : list) {
            ChatObserveManager.getInstance().onChat(open.chat);
            // Non-NORMAL chats are still reported to ChatObserveManager but are not stored in the
            // cache.
            if(open.chat.chat.type != Chat.Type.NORMAL) {
                continue;
            }
            ChatOpen chatOpen = map.get(open.chat.chat.no);
            if(chatOpen == null) {
                map.put(open.chat.chat.no, open);
            } else {
                // An entry that already exists is replaced with the new data, but it keeps the
                // type from the older entry.
                map.put(open.chat.chat.no, open.copyForType(chatOpen.type));
            }
        }
        chatMap.onNext(map);
    }

    public synchronized void remove(long chatNo) {
        Map<Long, ChatOpen> map = chatMap.getValue();
        ChatOpen chatOpen = map.remove(chatNo);
        // Emits only when a key was actually removed, so removing an unknown chat number does not
        // notify subscribers.
        if(chatOpen != null) {
            chatMap.onNext(map);
        }
    }

    public int getSize() {
        return chatMap.getValue().size();
    }

    public ChatOpen getChatOpen(long chatNo) {
        return chatMap.getValue().get(chatNo);
    }
}
