// Stand-in for Google Mobile Ads' reward of a watched rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
