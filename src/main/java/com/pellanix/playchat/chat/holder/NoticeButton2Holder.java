/*
 * Shows a notice with an optional button. The bound log reaches the click listener through the
 * button's tag, because the listener is set once in the constructor while the holder is rebound to
 * other rows. Tapping opens a dialog titled with the button text and showing the log's contents,
 * with an OK button and, when a link title exists, a neutral button that opens the link in
 * WebViewActivity.
 */
package com.pellanix.playchat.chat.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.WebViewActivity;
import com.pellanix.playchat.chat.model.log.NoticeButton2LogWrapper;
import com.pellanix.playchat.common.BaseActivity;

public class NoticeButton2Holder extends LogViewHolder<NoticeButton2LogWrapper> {
	private final TextView message;
	private final Button button;

	public NoticeButton2Holder(final ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_notice_button, parent, false));
		message = convertView.findViewById(R.id.textView_message);
		button = convertView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NoticeButton2LogWrapper log = (NoticeButton2LogWrapper) v.getTag();
				if (null == log) {
					return;
				}
				// The dialog is attached to the current activity; if there is none, the tap does
				// nothing.
				final BaseActivity activity = BaseActivity.getCurrentActivity();
				if (null == activity) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if(!TextUtils.isEmpty(log.log.linkTitle)) {
                    builder.setNeutralButton(log.log.linkTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The link title is also used as the title of the web view.
                            activity.startActivity(WebViewActivity.newIntent(parent.getContext(), log.log.linkTitle, log.log.link));
                        }
                    });
                }
                builder.setPositiveButton(android.R.string.ok, null)
						.setTitle(log.log.button)
						.setMessage(log.log.contents)
						.show();
			}
		});
	}

	@Override
	public void update(NoticeButton2LogWrapper log, boolean showNick, boolean showProfileImage) {
		message.setText(log.log.message);
		button.setTag(log);
		// Null or empty button text hides the button, so the dialog can't be opened from that row.
		if (TextUtils.isEmpty(log.log.button)) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(log.log.button);
		}
	}
}
