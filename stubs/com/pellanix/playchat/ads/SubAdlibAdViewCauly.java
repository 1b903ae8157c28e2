// Stand-in for the Adlib mediation view of the Cauly banner; neither Adlib nor the Cauly SDK is
// served, so it is a plain view that shows nothing.
package com.pellanix.playchat.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubAdlibAdViewCauly extends View {

    public SubAdlibAdViewCauly(Context context) {
        super(context);
    }

    public SubAdlibAdViewCauly(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
