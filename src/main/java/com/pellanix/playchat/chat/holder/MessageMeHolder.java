/*
 * Row for the user's own text messages, with a background drawn from the sender's chat bubble when
 * one exists. update binds the profile part through ProfileViewHolder and sets the text and the
 * per-account font colour. It then either loads the bubble image through Picasso into a Target
 * that turns it into a nine-patch background, or falls back to the default shape.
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

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.bubble.Bubble;

public class MessageMeHolder extends ProfileViewHolder<MessageLogWrapper> {
    private final TextView message;

    public MessageMeHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_message_me, parent, false));
        message = convertView.findViewById(R.id.textView_message);
    }

    @Override
    public String getCopyText(MessageLogWrapper log) {
        // A long press before the first bind passes a null lastLog, and returning null then leaves
        // Copy out of the menu.
        if (log == null) {return null;}
        return log.getMessage();
    }

    @Override
    public void update(MessageLogWrapper log, boolean showNick, boolean showProfileImage) {
        super.update(log, showNick, showProfileImage);
        message.setText(log.getMessage());
        ChatWrapper chatWrapper = ChatManager.getInstance().getChatOrNull(log.getChatNo());
        // Without a loaded chat, only the text is set, and the colour and background stay as the
        // previous bind left them.
        if (chatWrapper != null) {
            // The Target is kept in the view's tag so it stays strongly referenced, since Picasso
            // holds targets weakly, and so later binds reuse the same object, letting a new load
            // or cancelRequest reach the earlier request.
            Target target = (Target)message.getTag();
            if (target == null) {
                target = new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The bubble image has to carry a nine-patch chunk: the chunk gives the
                        // stretch regions and, once deserialized, the paddings that the text sits
                        // inside.
                        byte[] chunk = bitmap.getNinePatchChunk();
                        NinePatchDrawable drawable = new NinePatchDrawable(message.getContext().getResources(), bitmap, chunk, NinePatchChunk.deserialize(chunk).mPaddings, null);
                        message.setBackgroundDrawable(drawable);
                    }
                    @Override public void onBitmapFailed(Drawable errorDrawable) {
                    }
                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                message.setTag(target);
            }
            message.setTextColor(chatWrapper.getFontColorOrDefault(log.getUser().accountNo));
            Bubble bubble = ChatManager.getInstance().getBubble(chatWrapper.getChat().chat.no, log.getUser().accountNo);
            if (bubble != null) {
                C.picasso().load(MetaHelper.toUri(bubble.me.meta)).into(target);
            } else {
                // Cancelling first stops a load started for a previous row from replacing the
                // default background when it finishes.
                C.picasso().cancelRequest(target);
                message.setBackgroundResource(R.drawable.me_shape_selector);
            }
        }
    }

    @Override
    public ChatUser getReportTargetUser(MessageLogWrapper log) {
        // Returning null keeps Report out of the long-press menu for the user's own messages, so
        // only Copy is offered.
        return null;
    }
}
