/*
 * Shows a finished vote: its title and a nested list of the items with their counts and bars. One
 * VoteDoneItemAdapter lives per holder, so each update swaps in the new result and notifies the
 * adapter to redraw all rows.
 */
package com.pellanix.playchat.chat.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.VoteDoneLogWrapper;

public class VoteDoneHolder extends ProfileViewHolder<VoteDoneLogWrapper> {
	private final TextView titleView;
	private final VoteDoneItemAdapter itemAdapter;

	public VoteDoneHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_vote_done, parent, false));

		titleView = convertView.findViewById(R.id.textView_title);
		itemAdapter = new VoteDoneItemAdapter();
		RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
		recyclerView.setAdapter(itemAdapter);
		// Nested scrolling is off so the inner list moves with the chat list instead of scrolling
		// on its own.
		recyclerView.setNestedScrollingEnabled(false);
	}

	@Override
	public void update(VoteDoneLogWrapper log, boolean showNick, boolean showProfileImage) {
		super.update(log, showNick, showProfileImage);
		titleView.setText(log.log.vote.title);
		itemAdapter.setVoteDone(log.log);
		itemAdapter.notifyDataSetChanged();
	}
}
