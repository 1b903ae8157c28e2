// Stand-in for the Adlib mediation view of the Admixer banner; neither Adlib nor the Admixer SDK is
// served, so it is a plain view that shows nothing.
package com.pellanix.playchat.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubAdlibAdViewAdmixer extends View {

    public SubAdlibAdViewAdmixer(Context context) {
        super(context);
    }

    public SubAdlibAdViewAdmixer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
