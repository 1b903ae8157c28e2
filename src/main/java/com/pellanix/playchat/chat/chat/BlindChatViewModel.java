/*
 * Holds two UI flags for a chat's blind mode: whether the toggle is visible and whether blind chat
 * is on. onChatUpdated refreshes the on state on each update and, on its first call only,
 * subscribes to the account's permission to decide visibility; onDestroy, reached through the
 * lifecycle adapter, disposes that subscription. requestFlip builds the server request for the
 * opposite state and does not change blindChatOn itself.
 */
package com.pellanix.playchat.chat.chat;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.Empty;
import net.sylania.memberplay.model.PermissionHelper;

public class BlindChatViewModel extends ViewModel implements LifecycleObserver {

    public final MutableLiveData<Boolean> visible = new MutableLiveData<>();
    public final MutableLiveData<Boolean> blindChatOn = new MutableLiveData<>();

    private Disposable permissionDisposable;

    public BlindChatViewModel() {
        visible.setValue(false);
        blindChatOn.setValue(false);
    }

    public Single<Empty> requestFlip(long chatNo) {
        // A null state yields a null Single rather than a request, so callers must check before
        // subscribing.
        final Boolean current = blindChatOn.getValue();
        if( current == null )
            return null;

        final boolean flipOn = !current;

        return O.createSingle(C.conn().requestBlindChatSet(chatNo, flipOn));
    }

    public void onChatUpdated(ChatWrapper chat) {
        // postValue lets updates arrive from any thread.
        blindChatOn.postValue(chat.getChat().blindChat);

        // Subscribed only once, so later calls do not resubscribe for another chat.
        if( permissionDisposable == null ) {
            permissionDisposable = chat.getPermission(ChatManager.getInstance().getAccountNo()).map(perm -> {
                // Visible only in non-direct chats where the account holds MASTER.
                if( chat.getChat().chat.type.direct )
                    return false;

                if( !PermissionHelper.isOn(perm, PermissionHelper.Perm.MASTER) )
                    return false;

                return true;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(visible::setValue);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if( permissionDisposable != null )
            permissionDisposable.dispose();
    }
}
