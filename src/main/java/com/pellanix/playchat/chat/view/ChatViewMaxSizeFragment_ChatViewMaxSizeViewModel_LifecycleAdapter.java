/*
 * Passes lifecycle events to the view model: only ON_DESTROY is handled, by calling its onDestroy,
 * and the ON_ANY pass does nothing. When a logger is given, the call is made only if the logger
 * approves the "onDestroy" call.
 */
package com.pellanix.playchat.chat.view;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ChatViewMaxSizeFragment_ChatViewMaxSizeViewModel_LifecycleAdapter implements GeneratedAdapter {
    final ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel mReceiver;

    ChatViewMaxSizeFragment_ChatViewMaxSizeViewModel_LifecycleAdapter(ChatViewMaxSizeFragment.ChatViewMaxSizeViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The view model declares no ON_ANY handler, so this pass has nothing to call.
        if (onAny) {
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
