/*
 * Footer row of the open-chat list that asks for more items. A tap anywhere on the row emits its
 * adapter position on the more processor, and update() switches between the more layout and a
 * progress bar.
 */
package com.pellanix.playchat.main.open;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class ViewHolderChatOpenMore extends RecyclerView.ViewHolder{
    private final View moreView;
    private final View progressBar;

    public ViewHolderChatOpenMore(ViewGroup parent, PublishProcessor<Integer> moreSubject) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat_open_more, parent, false));
        moreView = itemView.findViewById(R.id.layout_more);
        progressBar = itemView.findViewById(R.id.progressBar);

        // The listener sits on the whole row, so a tap still emits while the progress bar is
        // showing.
        itemView.setOnClickListener(view -> moreSubject.onNext(getAdapterPosition()));
    }

    /**
     * Exactly one of the two views is visible; pass true while a request is running.
     */
    public void update(boolean isLoading) {
        if (isLoading) {
            moreView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
