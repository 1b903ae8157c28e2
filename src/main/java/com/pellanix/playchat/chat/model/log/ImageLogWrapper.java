/*
 * Wraps an image log and tracks a local bitmap while the image is being sent; otherwise the image
 * is loaded from the log's stored file. presentImage sizes the ImageView to fit the frame size and
 * then fills it from whichever source applies.
 */
package com.pellanix.playchat.chat.model.log;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.ImageUtils;
import com.pellanix.playchat.common.MetaHelper;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.log.Image;

public class ImageLogWrapper<I extends Image> extends LogWrapper<I> implements Accountable {

    /**
     * Non-null only while sending, and its presence is exactly what isSending reports;
     * setSendingBitmap(null) makes isSending false again.
     */
    private Bitmap sendingBitmap = null;
    public ImageLogWrapper(I log) {
        super(log);
    }

    /**
     * Writes straight through to the wrapped log, so later presentImage calls load this file once
     * no sending bitmap is set.
     */
    public void setFile(FileInfo.Image image) {
        this.log.setFile(image);
    }

    public void setSendingBitmap(Bitmap bitmap) {
        this.sendingBitmap = bitmap;
    }

    @Override
    public boolean isSending() {
        return this.sendingBitmap != null;
    }

    @Override
    public boolean isMine() {
        return ChatManager.getInstance().getAccountNo() == this.log.user.accountNo;
    }

    @Override
    public String getMessage() {
        return C.context().getString(R.string.txt_image);
    }

    @Override
    public ChatUser getUser() {
        return this.log.user;
    }

    public void presentImage(ImageView imageView) {
        if (this.sendingBitmap == null) {
            presentImage(this.log.getFile(), imageView, C.getFrameSize());
        } else {
            // A sending image is sized from the bitmap's own dimensions and shown directly, with
            // no loading step.
            ImageUtils.fitImageView(imageView, this.sendingBitmap.getWidth(), this.sendingBitmap.getHeight(), C.getFrameSize());
            imageView.setImageBitmap(this.sendingBitmap);
        }
    }

    public static void presentImage(FileInfo.Image fileImage, ImageView imageView, int maxSize) {
        ImageUtils.fitImageView(imageView, fileImage.width, fileImage.height, maxSize);
        // The load width passed to toUri and the resize size are both read from the ImageView's
        // layout params as they stand after fitImageView.
        C.picasso().load(MetaHelper.toUri(fileImage.meta, imageView.getLayoutParams().width)).resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height).into(imageView);
    }
    
    public FileInfo.Image getImageFile() {
    	return this.log.getFile();
    }

}
