/*
 * Forwards lifecycle events to a ProfileImageListFragment.ProfileImageListViewModel: only
 * ON_DESTROY does anything, calling its onDestroy, while the ON_ANY pass and every other event
 * return without a call.
 */
package com.pellanix.playchat.profile.form;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ProfileImageListFragment_ProfileImageListViewModel_LifecycleAdapter implements GeneratedAdapter {
    final ProfileImageListFragment.ProfileImageListViewModel mReceiver;

    ProfileImageListFragment_ProfileImageListViewModel_LifecycleAdapter(ProfileImageListFragment.ProfileImageListViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is given it must approve the call, which keeps onDestroy from running
            // twice for one event.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                this.mReceiver.onDestroy();
            }
            return;
        }
    }
}
