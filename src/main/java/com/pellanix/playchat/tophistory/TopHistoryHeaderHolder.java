/*
 * Sticky header view that shows a day as year-month-day text.
 */
package com.pellanix.playchat.tophistory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TopHistoryHeaderHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public TopHistoryHeaderHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_top_place_history_item_header, parent, false));
        this.textView = itemView.findViewById(R.id.textView);
    }

    public void update(Date date) {
        // Uses the default locale and time zone, matching the local midnight that the adapter
        // computes for header ids.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        textView.setText(sdfDate.format(date));
    }
}
