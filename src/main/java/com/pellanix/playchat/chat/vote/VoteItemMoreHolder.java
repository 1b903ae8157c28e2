/*
 * The add row of the options list: a tap sends the row's adapter position, which equals the
 * current option count, to moreSubject, and the adapter uses it to find the previous option's
 * name.
 */
package com.pellanix.playchat.chat.vote;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class VoteItemMoreHolder extends RecyclerView.ViewHolder {

  public VoteItemMoreHolder(ViewGroup parent,
                final PublishProcessor<Integer> moreSubject) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.dialog_vote_item_more, parent, false));

    itemView.findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        moreSubject.onNext(getAdapterPosition());
      }
    });
  }
}
