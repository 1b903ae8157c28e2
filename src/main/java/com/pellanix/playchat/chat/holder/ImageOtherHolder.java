/*
 * Shows an image log sent by another user. update passes the image view to the wrapper to present.
 * A tap on the image opens PhotoViewActivity for the last bound log's image file, after the base
 * click handling runs.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.PhotoViewActivity;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;

public class ImageOtherHolder extends ProfileViewHolder<ImageLogWrapper> {

    private final ImageView image;

    public ImageOtherHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_image_other, parent, false));
        image = convertView.findViewById(R.id.imageView);
        // The holder itself is the click listener, so onClick compares the clicked view with image
        // to tell it apart from the base class's views.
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
            // The photo view opens only when a log has been bound, as lastLog is null-checked.
            if (lastLog != null)
                v.getContext().startActivity(PhotoViewActivity.newIntent(v.getContext(), lastLog.getImageFile()));
        }
    }
}
