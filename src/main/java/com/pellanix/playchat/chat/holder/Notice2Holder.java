/*
 * Shows a notice row as plain message text in the notify layout; it has no profile parts, so
 * showNick and showProfileImage are ignored.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.Notice2LogWrapper;

public class Notice2Holder extends LogViewHolder<Notice2LogWrapper> {
    private final TextView message;

    public Notice2Holder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_chat_item_log_notify, parent, false));
        message = convertView.findViewById(R.id.textView_message);
    }

    @Override
    public void update(Notice2LogWrapper log, boolean showNick, boolean showProfileImage) {
        // The text comes from the wrapper's getMessage, not from a raw log field.
        message.setText(log.getMessage());
    }
}
