/*
 * Holds the gate host as a fixed constant and publishes it through a BehaviorProcessor seeded with
 * that value when the class loads. setGateUri, init and onCreateOptionsMenu have empty bodies.
 */
package com.pellanix.playchat;

import android.view.Menu;

import com.pellanix.playchat.common.BaseActivity;

import io.reactivex.processors.BehaviorProcessor;

public class Config {

    public static final String REAL_HOST = "https://relay.service.example:6070";
    public static final BehaviorProcessor<String> hostProcessor;
    static {
        hostProcessor = BehaviorProcessor.createDefault(getGateUri());
    }

    public static String getGateUri() {
        return REAL_HOST;
    }

    public static void setGateUri(String host) {
    }

    public static void init() {
    }

    public static void onCreateOptionsMenu(BaseActivity activity, Menu menu) {
    }
}
