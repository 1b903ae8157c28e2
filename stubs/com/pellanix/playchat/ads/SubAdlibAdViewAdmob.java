// Stand-in for the Adlib mediation view of the AdMob banner; neither Adlib nor the AdMob SDK is
// served, so it is a plain view that shows nothing.
package com.pellanix.playchat.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubAdlibAdViewAdmob extends View {

    public SubAdlibAdViewAdmob(Context context) {
        super(context);
    }

    public SubAdlibAdViewAdmob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
