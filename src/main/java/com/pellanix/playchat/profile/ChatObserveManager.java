/*
 * Keeps one live stream of the latest ChatWithUser per chat number, built on an ObserveMap. A new
 * observer is seeded from ChatManager's wrapper for that chat or, failing that, from
 * ChatOpenManager's open record. onChat pushes later updates, which reach only chats that
 * currently have a stream.
 */
package com.pellanix.playchat.profile;

import com.pellanix.playchat.ChatOpenManager;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;

import io.reactivex.Flowable;

import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatWithUser;

public class ChatObserveManager {
    private static ChatObserveManager instance;
    public static ChatObserveManager getInstance() {
        if(instance == null) {
            instance = new ChatObserveManager();
        }
        return instance;
    }

    private ObserveMap<Long, ChatWithUser> observeMap = new ObserveMap<>(this::getChat);

    /**
     * Supplier for the ObserveMap. It returns null when neither manager knows the chat, which
     * leaves the new stream without a starting value.
     */
    private ChatWithUser getChat(long no) {
        ChatWrapper chatWrapper = ChatManager.getInstance().getChatOrNull(no);
        if(chatWrapper != null) {
            return chatWrapper.getChat();
        } else {
            ChatOpen chatOpen = ChatOpenManager.getInstance().getChatOpen(no);
            if(chatOpen != null) {
                return chatOpen.chat;
            }
        }
        return null;
    }

    public void onChat(ChatWithUser chatWithUser) {
        observeMap.notify(chatWithUser.chat.no, chatWithUser);
    }

    public Flowable<ChatWithUser> observe(long no) {
        return observeMap.observe(no);
    }
}
