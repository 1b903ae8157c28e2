/*
 * Shows an image log sent by the current user. update hands the image view to the wrapper to
 * present, and a tap on the image opens PhotoViewActivity with the last bound log's image file.
 * Clicks go to the base handler first, then the image is checked.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.PhotoViewActivity;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;

import net.sylania.memberplay.model.ChatUser;

public class ImageMeHolder extends ProfileViewHolder<ImageLogWrapper> {

    private final ImageView image;

    public ImageMeHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_image_me, parent, false));

        image = convertView.findViewById(R.id.imageView);
        // The holder itself is the click listener, so onClick must tell the image apart from other
        // views the base class handles.
        image.setOnClickListener(this);
    }

    @Override
    public void update(ImageLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        logWrapper.presentImage(image);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == image) {
            // The photo view opens only when lastLog is non-null.
            if (lastLog != null)
                v.getContext().startActivity(PhotoViewActivity.newIntent(v.getContext(), lastLog.getImageFile()));

        }
    }

    /**
     * Returning null gives no report target for the user's own image.
     */
    @Override
    public ChatUser getReportTargetUser(ImageLogWrapper logWrapper) {
        return null;
    }
}
