// Stand-in for the Adlib ad-mediation SDK's settings, which is not served; it keeps the bound
// platforms' view classes for AdlibManager, which shows none of them.
package com.mocoplex.adlib;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdlibConfig {

    private static final AdlibConfig instance = new AdlibConfig();

    /** The platforms' names to their view classes. */
    final Map<String, String> platforms = new LinkedHashMap<>();

    public static AdlibConfig getInstance() {
        return instance;
    }

    public void bindPlatform(String platform, String className) {
        platforms.put(platform, className);
    }
}
