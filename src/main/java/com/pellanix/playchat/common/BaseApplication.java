/*
 * Initializes the app at process start: it installs Crashlytics through Fabric, routes the
 * protocol library's Logger output and errors into C.log and C.error, and then calls C.init with
 * the application.
 */
package com.pellanix.playchat.common;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.sylania.streamprotocol.Logger;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Set before C.init so any protocol logging during initialization already reaches the
        // listener.
        Logger.setListener(new Logger.Listener() {
            @Override
            public void onLog(String s) {
                C.log("[protocol]" + s);
            }

            @Override
            public void onError(Throwable e) {
                C.error(e);
            }

            @Override
            public void onError(String s) {
                C.error(s);
            }
        });

        C.init(this);


    }
}
