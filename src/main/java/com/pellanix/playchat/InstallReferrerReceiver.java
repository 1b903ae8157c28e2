/*
 * Reads the "referrer" extra of a received broadcast. When the extra has the form
 * chat/invite/<userNo>/<chatNo>, it opens TabActivity on that chat in a new task. A missing extras
 * bundle or referrer ends quietly, and parse errors are only logged.
 */
package com.pellanix.playchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellanix.playchat.common.C;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        C.log("onReceive:" + intent);
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            return;
        }
        String referrer = bundle.getString("referrer");
        if(referrer == null) {
            return;
        }
        if(referrer.startsWith("chat/invite/")) {
            try {
                // Example: "chat/invite/12/345" becomes "12/345", which splits into "12" and
                // "345", giving chatNo 345. A missing or non-numeric part throws and is caught
                // below.
                referrer = referrer.replace("chat/invite/", "");
                String[] items = referrer.split("/");
                long inviteUserNo = Long.valueOf(items[0]);
                long chatNo = Long.valueOf(items[1]);
                Intent mainActivity = TabActivity.newIntentForChat(context, chatNo);

                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the start comes from a receiver context rather than
                // an Activity.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(mainActivity);
            } catch (Exception e) {
                C.log(e);
            }
        }
    }
}
