/*
 * Headless fragment that makes sure the user has a master profile and reports the outcome as a
 * Single<Boolean>. getOrCommit looks the fragment up by its class-name tag or adds a new one, so
 * callers share one instance per FragmentManager. start succeeds with true at once if a master
 * exists. Otherwise it shows a dialog that cannot be cancelled. OK opens the master profile form
 * for a result, and onActivityResult emits true on RESULT_OK and false otherwise. Cancel emits
 * false.
 */
package com.pellanix.playchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.form.ProfileFormActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class IfMasterProfileSelectFragment extends BaseFragment {

    public static IfMasterProfileSelectFragment getOrCommit(Context context, FragmentManager fragmentManager) {
        IfMasterProfileSelectFragment fragment = (IfMasterProfileSelectFragment) fragmentManager.findFragmentByTag(IfMasterProfileSelectFragment.class.getName());
        if(fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragment = (IfMasterProfileSelectFragment) Fragment.instantiate(context, IfMasterProfileSelectFragment.class.getName());
            ft.add(fragment, IfMasterProfileSelectFragment.class.getName());
            ft.commit();
        }
        return fragment;
    }

    private static int REQUEST_CODE = 101;
    private SingleEmitter<Boolean> emitter;

    public Single<Boolean> start() {
        if(ProfileManager.getInstance().hasMaster()) {
            return Single.just(true);
        }
        // The emitter field is assigned only when the returned Single is subscribed. The button
        // handlers and onActivityResult use that field, so the caller must subscribe before the
        // user answers the dialog.
        Single<Boolean> result = Single.create(emitter -> {
            this.emitter = emitter;
        });
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.txt_master_profile_select)
                .setMessage(R.string.txt_must_have_master_profile)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    emitter.onSuccess(false);
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    startActivityForResult(ProfileFormActivity.newIntentForMaster(getBaseActivity()), REQUEST_CODE);
                })
                .show();
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE) {
            // A result with this request code that arrives when nothing has subscribed is ignored.
            if(emitter != null) {
                if (resultCode == Activity.RESULT_OK) {
                    emitter.onSuccess(true);
                } else {
                    emitter.onSuccess(false);
                }
            }
        }
    }
}
