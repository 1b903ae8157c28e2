/*
 * Routes lifecycle events to BlindChatViewModel's annotated handler: ON_DESTROY calls onDestroy,
 * with the logger, when present, approving the call so one method is not run twice. ON_ANY
 * dispatch and all other events do nothing.
 */
package com.pellanix.playchat.chat.chat;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BlindChatViewModel_LifecycleAdapter implements GeneratedAdapter {
    final BlindChatViewModel mReceiver;

    BlindChatViewModel_LifecycleAdapter(BlindChatViewModel receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                                                   boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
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
