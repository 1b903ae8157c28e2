/*
 * Shows two tabs, received and sent direct chats, and each tab page is a DirectChatListFragment.
 * Tab order and titles come from the Type enum. The activity subscribes to DirectChatListManager's
 * list stream and splits each list into chats the current account started and all the others. It
 * redraws the pager only when one of the two counts changes, and each tab title then adds "(n)"
 * when its count is above zero.
 */
package com.pellanix.playchat.directchat;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.databinding.ActivityDirectChatListBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class DirectChatListActivity extends BaseActivity {
	private SectionsPagerAdapter sectionsPagerAdapter;
	private ActivityDirectChatListBinding binding;

	private int receiveCount = 0;
	private int sendCount = 0;

	public static Intent newIntent(Context context) {
		return new Intent(context, DirectChatListActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableHomeBackButton();
		setTitle(R.string.txt_wait_direct_chat);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_direct_chat_list);
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		binding.container.setAdapter(sectionsPagerAdapter);
		binding.tabs.setupWithViewPager(binding.container);
		// The list comes from a BehaviorProcessor, so the latest list arrives as soon as the
		// activity subscribes, and the tab counts fill in right away.
		DirectChatListManager.getInstance().getListBehavior().doOnSubscribe(this::disposable)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateChats);
	}

	private void updateChats(List<ChatWrapper> list) {
		int sendCount = 0;
		int receiveCount = 0;
		for (ChatWrapper chatWrapper : list) {
			if (DirectChatAdapter.isFirstSend(chatWrapper)) {
				sendCount += 1;
			} else {
				receiveCount += 1;
			}
		}
		// The pager is only refreshed on a real change. notifyDataSetChanged makes the linked tabs
		// read getPageTitle again.
		if (this.sendCount != sendCount || this.receiveCount != receiveCount) {
			this.sendCount = sendCount;
			this.receiveCount = receiveCount;
			sectionsPagerAdapter.notifyDataSetChanged();
		}
	}

	private String getPageTitle(Type type) {
		String title = getString(type.titleResId);
		switch (type) {
			case RECEIVE:
				// For example, receiveCount 3 gives "title (3)", and a count of 0 leaves the bare
				// title.
				return receiveCount > 0 ? title + " (" + receiveCount + ")" : title;
			case SEND:
				return sendCount > 0 ? title + " (" + sendCount + ")" : title;
			default:
				return title;
		}
	}

	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The Type at this position picks the fragment class. The position is stored in the
			// arguments so the fragment can find its Type again.
			Fragment fragment = Fragment.instantiate(getApplicationContext(), DirectChatListActivity.Type.values()[position].clazz.getName());
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return DirectChatListActivity.Type.values().length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return DirectChatListActivity.this.getPageTitle(DirectChatListActivity.Type.values()[position]);
		}
	}

	/**
	 * Declaration order sets the tab positions. Reordering the constants changes which tab filters
	 * for sent chats and which for received.
	 */
	protected enum Type {
		RECEIVE(DirectChatListFragment.class, R.string.txt_receive_talk),
		SEND(DirectChatListFragment.class, R.string.txt_send_talk);

		private final Class<? extends Fragment> clazz;
		@StringRes
		private final int titleResId;

		Type(Class<? extends Fragment> clazz, @StringRes int titleResId) {
			this.clazz = clazz;
			this.titleResId = titleResId;
		}
	}
}
