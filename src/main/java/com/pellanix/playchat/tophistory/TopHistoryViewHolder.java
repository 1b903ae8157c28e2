/*
 * One history entry row showing the creation time, the name and the count formatted through
 * fmt_count. The day itself appears in the sticky header, so the row shows only hours and minutes.
 */
package com.pellanix.playchat.tophistory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sylania.memberplay.model.TopHistory;

public class TopHistoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView textViewTime;
    private final TextView textViewName;
    private final TextView textViewCount;

    public TopHistoryViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_top_place_history_item, parent, false));
        this.textViewTime = itemView.findViewById(R.id.textView_time);
        this.textViewName = itemView.findViewById(R.id.textView_name);
        this.textViewCount = itemView.findViewById(R.id.textView_count);
    }

    public void update(TopHistory top) {
        // 24-hour hour:minute in the default time zone. A new formatter is built on every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        textViewTime.setText(sdf.format(new Date(top.createMillis)));
        textViewName.setText(top.name);
        // The count is inserted into the fmt_count string resource instead of being shown as bare
        // text.
        textViewCount.setText(itemView.getContext().getString(R.string.fmt_count, top.count));
    }
}
