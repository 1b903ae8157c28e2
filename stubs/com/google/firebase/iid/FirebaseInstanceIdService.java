// Stand-in for Firebase Instance ID's token-refresh service: no push service is used here, so
// nothing refreshes the token; onTokenRefresh runs only when called.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
