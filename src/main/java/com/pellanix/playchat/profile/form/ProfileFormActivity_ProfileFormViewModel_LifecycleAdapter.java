/*
 * Routes lifecycle events to ProfileFormViewModel: only ON_DESTROY calls its onDestroy, which
 * disposes the profile subscription, and every other event does nothing.
 */
package com.pellanix.playchat.profile.form;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ProfileFormActivity_ProfileFormViewModel_LifecycleAdapter implements GeneratedAdapter {
    final com.pellanix.playchat.profile.form.ProfileFormActivity.ProfileFormViewModel mReceiver;

    ProfileFormActivity_ProfileFormViewModel_LifecycleAdapter(com.pellanix.playchat.profile.form.ProfileFormActivity.ProfileFormViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The view model has no handler for every event, so the onAny pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is given, it must approve the call first; this keeps onDestroy to one
            // call per event.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
