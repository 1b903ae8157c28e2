/*
 * The trailing "more" row: a click anywhere on it sends true into the adapter's shared processor,
 * and update switches between the more label and a progress bar.
 */
package com.pellanix.playchat.tophistory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class TopHistoryMoreHolder extends RecyclerView.ViewHolder {
    private final View moreView;
    private final View progressBar;

    public TopHistoryMoreHolder(ViewGroup parent, PublishProcessor<Boolean> publishProcessor) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat_open_more, parent, false));
        moreView = itemView.findViewById(R.id.layout_more);
        progressBar = itemView.findViewById(R.id.progressBar);
        // Clicks also fire while loading; the activity filters those out.
        itemView.setOnClickListener(v -> {
            publishProcessor.onNext(true);
        });
    }

    /**
     * The loading flag shows exactly one of the two views: the progress bar while loading,
     * otherwise the more label.
     */
    public void update(boolean loading) {
        if (loading) {
            moreView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
