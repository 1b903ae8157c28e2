/*
 * Footer row of the profile list. Tapping the more layout emits the row's adapter position on the
 * more processor, and update() swaps that layout for a progress bar while loading.
 */
package com.pellanix.playchat.main.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class ViewHolderMore extends RecyclerView.ViewHolder{
    private final View moreView;
    private final View progressBar;

    public ViewHolderMore(ViewGroup parent, PublishProcessor<Integer> moreSubject) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat_open_more, parent, false));
        moreView = itemView.findViewById(R.id.layout_more);
        progressBar = itemView.findViewById(R.id.progressBar);

        // The listener sits on moreView, not the whole row, and moreView is gone while loading, so
        // taps during a request emit nothing.
        moreView.setOnClickListener(view -> moreSubject.onNext(getAdapterPosition()));
    }

    /**
     * Exactly one of the two views is visible; ProfileAdapter passes its loading flag here.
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
