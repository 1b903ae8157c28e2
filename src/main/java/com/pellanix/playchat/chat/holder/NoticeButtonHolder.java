/*
 * Shows a notice with an optional button. The message is rendered as HTML for the HTML and
 * PRIVATE_HTML types and as plain text otherwise. The button's tag carries the bound log to the
 * listener set once in the constructor, and a tap opens the log's link in WebViewActivity with the
 * button text as the title.
 */
package com.pellanix.playchat.chat.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.WebViewActivity;
import com.pellanix.playchat.chat.model.log.NoticeButtonLogWrapper;
import com.pellanix.playchat.common.BaseActivity;

import net.sylania.memberplay.model.log.NoticeButtonHelper;

public class NoticeButtonHolder extends LogViewHolder<NoticeButtonLogWrapper> {
	private final TextView message;
	private final Button button;

	public NoticeButtonHolder(final ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_notice_button, parent, false));
		message = convertView.findViewById(R.id.textView_message);
		button = convertView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeButtonLogWrapper log = (NoticeButtonLogWrapper) v.getTag();
				if (null == log) {
					return;
				}
				// Without a current activity the tap is ignored; the intent is built from the
				// parent's context but started from that activity.
				BaseActivity activity = BaseActivity.getCurrentActivity();
				if (null != activity) {
					activity.startActivity(
							WebViewActivity.newIntent(
									parent.getContext(),
									log.log.button,
									log.log.link
							));
				}
			}
		});
	}

	@Override
	public void update(NoticeButtonLogWrapper log, boolean showNick, boolean showProfileImage) {
		if (log.log.noticeType == NoticeButtonHelper.Type.HTML
				|| log.log.noticeType == NoticeButtonHelper.Type.PRIVATE_HTML) {
			message.setText(Html.fromHtml(log.log.message));
		} else {
			message.setText(log.log.message);
		}
		button.setTag(log);
		// Null or empty button text hides the button.
		if (TextUtils.isEmpty(log.log.button)) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(log.log.button);
		}
	}
}
