/*
 * On connectivity broadcasts, when an active network is available and connected, schedules a ping
 * to the server two seconds later on the main handler.
 */
package com.pellanix.playchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellanix.playchat.common.C;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static Runnable pingCallback = new Runnable() {
        @Override
        public void run() {
            C.conn().requestPing().send();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo == null) {
            return;
        }

        if(!activeNetworkInfo.isAvailable()) {
            return;
        }

        if(!activeNetworkInfo.isConnected()) {
            return;
        }

        // Removing the pending callback first means a burst of broadcasts less than two seconds
        // apart sends only one ping, two seconds after the last broadcast.
        C.mainHandler().removeCallbacks(pingCallback);
        C.mainHandler().postDelayed(pingCallback, 2000);
    }
}
