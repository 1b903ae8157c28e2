/*
 * Turns on the library view's oval mode in all three constructors, so whether the view is created
 * in code or from a layout, its image is clipped to an oval, which is a circle in a square view.
 */
package com.pellanix.playchat.common.nrounded;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Profile image view that draws its picture as a circle.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    public RoundedImageView(Context context) {
        super(context);
        setOval(true);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(true);
    }
}
