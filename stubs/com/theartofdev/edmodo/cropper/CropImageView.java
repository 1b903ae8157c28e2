// Stand-in for Android-Image-Cropper's CropImageView, which is not served: the served
// com.edmodo.cropper.CropImageView it was forked from does the cropping and rotating.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
