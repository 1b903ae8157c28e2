// Stand-in for the Adlib ad-mediation SDK, which is not served: it puts a view of each bound
// platform into the ads container, and they show nothing; it shows no interstitial.
package com.mocoplex.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdlibManager {

    private Activity activity;

    public AdlibManager(String apiKey) {
    }

    public void onCreate(Context context) {
        activity = (Activity) context;
    }

    public void setAdlibTestMode(boolean testMode) {
    }

    public void setAdsContainer(int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        for (String className : AdlibConfig.getInstance().platforms.values()) {
            try {
                // with no ad loaded, a view takes no room
                container.addView((View) Class.forName(className).getConstructor(Context.class).newInstance(activity),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void loadFullInterstitialAd(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
