/*
 * Shows direct chats as RecyclerView rows, sorted so that open chats the current account started
 * come first, then other open chats, then closed ones. Both click processors are handed to every
 * ViewHolderChat the adapter creates. The constructor subscribes to them on the main thread: a
 * click opens ChatActivity for that chat, and a long click is passed to MyChatFragment.
 * setChatList swaps in a sorted copy of the given list and redraws every row.
 */
package com.pellanix.playchat.directchat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.main.mychat.MyChatFragment;
import com.pellanix.playchat.main.mychat.ViewHolderChat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sylania.memberplay.model.ChatUser;

public class DirectChatAdapter extends RecyclerView.Adapter<ViewHolderChat> {
	/**
	 * Each value emitted here is treated as an adapter position and looked up with getItem.
	 */
	public final PublishProcessor<Integer> click, longClick;

	private List<ChatWrapper> chatList = new ArrayList<>();

	public ChatWrapper getItem(int position) {
		return chatList.get(position);
	}

	@Override
	@NonNull
	public ViewHolderChat onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolderChat(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat, parent, false), click, longClick);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolderChat holder, int position) {
		holder.update(getItem(position));
	}

	@Override
	public long getItemId(int position) {
		// The row id is the chat's number, not its list position.
		return chatList.get(position).getNo();
	}

	public boolean isFirstSend(int position) {
		return isFirstSend(getItem(position));
	}

	public static boolean isFirstSend(ChatWrapper chatWrapper) {
		ChatUser user = chatWrapper.getChat().getFirstJoinUser();
		// A chat with no first-join user never counts as sent by the current account, so it falls
		// on the receive side.
		return user != null && user.accountNo == ChatManager.getInstance().getAccountNo();
	}

	@Override
	public int getItemCount() {
		return chatList.size();
	}

	/**
	 * Gives each row a rank for sorting: 2 for an open chat the current account started, 1 for any
	 * other open chat, and 0 for a closed chat or null.
	 */
	private int getSortIndex(ChatWrapper chatWrapper) {
		if (chatWrapper == null) {
			return 0;
		}
		if (chatWrapper.getChat().isClosed()) {
			return 0;
		}
		return isFirstSend(chatWrapper) ? 2 : 1;
	}

	public void setChatList(List<ChatWrapper> chatList) {
		// A null list leaves the rows currently shown unchanged.
		if (chatList == null) {
			return;
		}
		// sort
		List<ChatWrapper> sortList = new ArrayList<>(chatList);
		// The comparator returns index2 - index1, so higher ranks sort first. For example, ranks 2
		// and 1 give -1, which puts the rank-2 chat ahead. Collections.sort is stable, so chats of
		// equal rank keep the order they came in.
		Collections.sort(sortList, (o1, o2) -> {
			int index1 = getSortIndex(o1);
			int index2 = getSortIndex(o2);
			return index2 - index1;
		});
		// The adapter sorts and keeps its own copy, so the caller's list is never reordered.
		this.chatList = sortList;
		notifyDataSetChanged();
	}

	public DirectChatAdapter(BaseActivity activity) {
		click = PublishProcessor.create();
		longClick = PublishProcessor.create();
		click.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(activity::disposable).subscribe(position -> {
			ChatWrapper chatWrapper = getItem(position);
			if (chatWrapper == null) {
				return;
			}
			// Opens the chat screen for this row's chat number.
			activity.startActivity(ChatActivity.newIntent(activity, chatWrapper.getNo()));
		});
		longClick.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(activity::disposable).subscribe(position -> {
			ChatWrapper chatWrapper = getItem(position);
			if (chatWrapper == null) {
				return;
			}
			MyChatFragment.onChatLongClick(activity, chatWrapper);
		});
	}
}
