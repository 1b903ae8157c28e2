/*
 * Lists the chats for one tab of DirectChatListActivity. onCreate turns the "position" argument
 * into a Type. onCreateView then builds the list and subscribes to DirectChatListManager's stream.
 * Each list that arrives is filtered so the SEND tab keeps chats the current account started and
 * the RECEIVE tab keeps the rest. The result goes to the adapter, which sorts it.
 */
package com.pellanix.playchat.directchat;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.databinding.FragmentDirectChatListFragmentBinding;
import com.pellanix.playchat.main.profile.DividerDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class DirectChatListFragment extends BaseFragment {
	private DirectChatListActivity.Type type;
	private DirectChatAdapter adapter;
	private FragmentDirectChatListFragmentBinding binding;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs the "position" argument that the activity's pager adapter sets when it
		// creates the fragment.
		int position = getArguments().getInt("position");
		type = DirectChatListActivity.Type.values()[position];
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_direct_chat_list_fragment, container, false);
		adapter = new DirectChatAdapter(getBaseActivity());
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		binding.recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		binding.recyclerView.setAdapter(adapter);
		// The subscription is made each time the view is built, and the latest list arrives at
		// once.
		DirectChatListManager.getInstance().getListBehavior().doOnSubscribe(this::disposable)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateChats);
		return binding.getRoot();
	}

	public boolean isFirstSend() {
		return type == DirectChatListActivity.Type.SEND;
	}

	private void updateChats(List<ChatWrapper> list) {
		List<ChatWrapper> chatList = new ArrayList<>();
		for (ChatWrapper chatWrapper : list) {
			// For example, on the RECEIVE tab isFirstSend() is false, so only chats the adapter
			// does not count as sent by this account are kept.
			if (isFirstSend() == DirectChatAdapter.isFirstSend(chatWrapper)) {
				chatList.add(chatWrapper);
			}
		}
		adapter.setChatList(chatList);
	}
}
