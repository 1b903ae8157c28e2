/*
 * A lazily created single instance that listens to ChatManager's chats stream and passes on only
 * the chats whose inner enabled flag is false. It publishes them through a BehaviorProcessor that
 * starts with an empty list, so every subscriber first receives the latest filtered list.
 */
package com.pellanix.playchat.directchat;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectChatListManager {
	private static DirectChatListManager instance;

	private final BehaviorProcessor<List<ChatWrapper>> listBehaviorProcessor;
	private final Disposable disposable;

	public static DirectChatListManager getInstance() {
		if (instance == null) {
			instance = new DirectChatListManager();
		}
		return instance;
	}

	private DirectChatListManager() {
		listBehaviorProcessor = BehaviorProcessor.createDefault(Collections.emptyList());
		disposable = ChatManager.getInstance().chats.subscribe(this::updateChats);
	}

	public Flowable<List<ChatWrapper>> getListBehavior() {
		// When a subscriber has not requested more items, new lists are dropped instead of
		// buffered.
		return listBehaviorProcessor.onBackpressureDrop();
	}

	private void updateChats(List<ChatWrapper> list) {
		List<ChatWrapper> chatList = new ArrayList<>();
		for (ChatWrapper chatWrapper : list) {
			// Only chats whose inner enabled flag is false are kept, and every other chat is left
			// out.
			if (!chatWrapper.getChat().chat.enabled) {
				chatList.add(chatWrapper);
			}
		}
		listBehaviorProcessor.onNext(chatList);
	}
}
