// Stand-in for the Adlib mediation view of the TNK banner; neither Adlib nor the TNK SDK is
// served, so it is a plain view that shows nothing.
package com.pellanix.playchat.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubAdlibAdViewTNK extends View {

    public SubAdlibAdViewTNK(Context context) {
        super(context);
    }

    public SubAdlibAdViewTNK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
