/*
 * Routes lifecycle events to MaintenanceViewModel: ON_CREATE calls its onCreate and ON_DESTROY its
 * onDestroy, and other events do nothing.
 */
package com.pellanix.playchat.maintenance;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class MaintenanceViewModel_LifecycleAdapter implements GeneratedAdapter {
  final MaintenanceViewModel mReceiver;

  MaintenanceViewModel_LifecycleAdapter(MaintenanceViewModel receiver) {
    mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The receiver has no method for every event, so the catch-all pass returns at once.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // Without a logger the call always runs; with one, it runs only if the logger approves it.
      if (!hasLogger || logger.approveCall("onCreate", 1)) {
        mReceiver.onCreate();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        mReceiver.onDestroy();
      }
      return;
    }
  }
}
