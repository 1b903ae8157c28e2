/*
 * Holds the sticky date header view; update shows the text for a non-null date and hides the whole
 * header layout for null.
 */
package com.pellanix.playchat.pointlog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellanix.playchat.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

  public final View layoutView;
  public final TextView textViewHeader;

  public HeaderViewHolder(View itemView) {
    super(itemView);

    layoutView = itemView.findViewById(R.id.layout_header);
    // The text view is looked up inside layout_header, not in the whole item view.
    textViewHeader = layoutView.findViewById(R.id.textView_header);
  }

  public void update(String header) {

    if (header != null) {
      layoutView.setVisibility(View.VISIBLE);
      textViewHeader.setText(header);
    } else {
      layoutView.setVisibility(View.GONE);
    }
  }
}
