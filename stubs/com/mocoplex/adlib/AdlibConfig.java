// Stand-in for the Adlib ad-mediation SDK's settings, which is not served; bound platforms are never shown.
package com.mocoplex.adlib;

public class AdlibConfig {

    private static final AdlibConfig instance = new AdlibConfig();

    public static AdlibConfig getInstance() {
        return instance;
    }

    public void bindPlatform(String platform, String className) {
    }
}
