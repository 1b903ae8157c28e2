// Stand-in for the TNK SDK's MRAID content loader, which is not served; it loads no ad content.
package com.tnkfactory.ad.mraid;

import android.content.Context;

public class MraidContentLoader {

    public static String load(Context context, String url, String content, long timeout) {
        return null;
    }
}
