// Stand-in for the TNK reward-offerwall SDK, which is not served; no offerwall opens.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {

    public static void initInstance(Context context) {
    }

    public static void setUserName(Context context, String userName) {
    }

    public static void popupAdList(Activity activity) {
    }
}
