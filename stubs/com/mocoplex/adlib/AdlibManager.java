// Stand-in for the Adlib ad-mediation SDK, which is not served; it shows no banner and no interstitial.
package com.mocoplex.adlib;

import android.content.Context;

public class AdlibManager {

    public AdlibManager(String apiKey) {
    }

    public void onCreate(Context context) {
    }

    public void setAdlibTestMode(boolean testMode) {
    }

    public void setAdsContainer(int containerId) {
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
