/*
 * Shows a notice row as plain message text from the wrapper's getMessage, in the notify layout;
 * showNick and showProfileImage are ignored because the row has no profile parts.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.NoticeLogWrapper;

public class NoticeHolder extends LogViewHolder<NoticeLogWrapper> {
	private final TextView message;

	public NoticeHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_notify, parent, false));
		message = convertView.findViewById(R.id.textView_message);
	}

	@Override
	public void update(NoticeLogWrapper log, boolean showNick, boolean showProfileImage) {
		message.setText(log.getMessage());
	}
}
