// Stand-in for the Crashlytics SDK, which is not served; there is no crash reporting here, so it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }
}
