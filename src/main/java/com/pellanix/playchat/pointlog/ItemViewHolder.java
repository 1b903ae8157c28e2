/*
 * Binds one point log row: the time of day, the message, the signed change and the remaining
 * balance.
 */
package com.pellanix.playchat.pointlog;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;

import net.sylania.memberplay.model.PointLog;

public class ItemViewHolder extends RecyclerView.ViewHolder {

  private final TextView timeView;
  private final TextView messageView;
  private final TextView deltaView;
  private final TextView remainView;

  public ItemViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.activity_point_log_item, parent, false));
    timeView = itemView.findViewById(R.id.textView_time);
    messageView = itemView.findViewById(R.id.textView_message);
    deltaView = itemView.findViewById(R.id.textView_delta);
    remainView = itemView.findViewById(R.id.textView_remain);
  }

  public void update(PointLog pointLog) {
    // createdAt is formatted as 24-hour time in the default time zone; the date itself appears in
    // the sticky header.
    timeView.setText(DateFormat.format("HH:mm", pointLog.createdAt));
    messageView.setText(pointLog.message);

    // Only a negative change is red; zero and positive changes are black.
    if (pointLog.delta < 0) {
      deltaView.setTextColor(deltaView.getResources().getColor(R.color.red));
    } else {
      deltaView.setTextColor(deltaView.getResources().getColor(R.color.black));
    }

    // Values appear as plain numbers: for example, a delta of -50 with remain 120 shows "-50" and
    // "(120)".
    deltaView.setText(pointLog.delta + "");
    remainView.setText("(" + pointLog.remain + ")");
  }
}
