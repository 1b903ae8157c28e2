/*
 * Shows a notice row in the notify layout. The message is rendered as HTML for the HTML and
 * HTML_TOAST notice types and as plain text for every other type.
 */
package com.pellanix.playchat.chat.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.Notice3LogWrapper;

import net.sylania.memberplay.model.log.Notice3Helper;

public class Notice3Holder extends LogViewHolder<Notice3LogWrapper> {
	private final TextView message;

	public Notice3Holder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_notify, parent, false));
		message = convertView.findViewById(R.id.textView_message);
	}

	@Override
	public void update(Notice3LogWrapper log, boolean showNick, boolean showProfileImage) {
		if (log.log.noticeType == Notice3Helper.Type.HTML
				|| log.log.noticeType == Notice3Helper.Type.HTML_TOAST) {
			// Html.fromHtml turns the tags into styled spans; for the other types any tags would
			// show as literal text.
			message.setText(Html.fromHtml(log.log.message));
		} else {
			message.setText(log.log.message);
		}
	}
}
