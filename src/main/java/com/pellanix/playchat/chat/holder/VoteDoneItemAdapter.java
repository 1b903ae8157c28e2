/*
 * Lists one row per item of a finished vote, showing the item title, its vote count and a bar
 * whose length is that count's share of the total. setVoteDone must be called before the list asks
 * for its size, and callers notify the adapter afterwards.
 */
package com.pellanix.playchat.chat.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.playchat.R;

import net.sylania.memberplay.model.log.VoteDone;

public class VoteDoneItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static class ItemHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final TextView valueView;
		private final LinearLayout graphWrapperView;
		private final LinearLayout graphView;

		public ItemHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_chat_item_log_vote_done_item, parent, false));

			nameView = itemView.findViewById(R.id.textView_name);
			valueView = itemView.findViewById(R.id.textView_value);
			graphWrapperView = itemView.findViewById(R.id.layout_graph_wrapper);
			graphView = itemView.findViewById(R.id.layout_graph);
		}

		public void update(String name) {
			nameView.setText(name);
		}

		public void update(int position, VoteDone voteDone) {
			String title = voteDone.vote.items.get(position);
			// Counts are looked up by item position; an item that has no entry counts as 0.
			Integer count = voteDone.data.get(position);
			if (null == count) {
				count = 0;
			}
			int countSum = 0;
			// The total is recomputed on each bind. For example, data {0: 3, 1: 1} gives a sum of
			// 4, so item 0 fills 3/4 of the wrapper, and an item with no entry shows 0 with an
			// empty bar.
			for (Integer integer : voteDone.data.values()) {
				countSum += integer.intValue();
			}
			// bar length is this item's share of all votes
			graphWrapperView.setWeightSum(countSum);
			((LinearLayout.LayoutParams) graphView.getLayoutParams()).weight = count.intValue();
			nameView.setText(title);
			valueView.setText("" + count);
		}
	}

	private VoteDone voteDone = null;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ItemHolder) holder).update(position, voteDone);
	}

	@Override
	public int getItemCount() {
		return voteDone.vote.items.size();
	}

	public void setVoteDone(VoteDone voteDone) {
		this.voteDone = voteDone;
	}
}
