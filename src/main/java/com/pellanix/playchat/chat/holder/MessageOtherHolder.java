/*
 * Binds a chat message from another user: the base class fills the sender's profile parts, then
 * this sets the text, the chat's font color for that sender, and a speech-bubble background. If
 * the sender has a bubble in this chat, its image is loaded through Picasso into one Target kept
 * in the message view's tag and applied as a nine-patch. Otherwise the default selector drawable
 * is used.
 */
package com.pellanix.playchat.chat.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.MessageLogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.NinePatchChunk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.sylania.memberplay.model.bubble.Bubble;

public class MessageOtherHolder extends ProfileViewHolder<MessageLogWrapper> {
	private final TextView message;

	@Override
	public String getCopyText(MessageLogWrapper log) {
		return null == log ? null : log.getMessage();
	}

	public MessageOtherHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_message_other, parent, false));
		message = convertView.findViewById(R.id.textView_message);
	}

	@Override
	public void update(final MessageLogWrapper log, boolean showNick, boolean showProfileImage) {
		super.update(log, showNick, showProfileImage);

		message.setText(log.getMessage());

		// If the chat is unknown, the font color and background stay as the previous binding of
		// this recycled view left them.
		ChatWrapper chat = ChatManager.getInstance().getChatOrNull(log.getChatNo());
		if (null != chat) {
			// Reusing one Target per view lets a later load or cancelRequest reach a request that
			// an earlier row started on this view, and the tag keeps the Target referenced while
			// the view lives.
			Target target = (Target) message.getTag();
			if (null == target) {
				target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// the bubble image is a nine-patch; its chunk supplies the stretch areas and padding
						byte[] unparsed = bitmap.getNinePatchChunk();
						// The padding from the deserialized chunk keeps the text inside the
						// bubble's content area.
						message.setBackgroundDrawable(
								new NinePatchDrawable(
										message.getContext().getResources(),
										bitmap,
										unparsed,
										NinePatchChunk.deserialize(unparsed).mPaddings,
										null
								)
						);
					}

					// On failure the background keeps whatever it had before.
					@Override
					public void onBitmapFailed(Drawable drawable) {
					}

					@Override
					public void onPrepareLoad(Drawable drawable) {
					}
				};
				message.setTag(target);
			}

			message.setTextColor(chat.getFontColorOrDefault(log.getUser().accountNo));

			// The bubble is looked up per chat and per sender account, so two senders in one chat
			// can have different bubbles.
			Bubble bubble = ChatManager.getInstance().getBubble(chat.getChat().chat.no, log.getUser().accountNo);
			if (null != bubble) {
				C.picasso().load(MetaHelper.toUri(bubble.other.meta)).into(target);
			} else {
				// Cancel first, so that a bubble download started for an earlier row cannot
				// replace the default background when it finishes.
				C.picasso().cancelRequest(target);
				message.setBackgroundResource(R.drawable.other_shape_selector);
			}
		}
	}
}
