/*
 * Runs a screen where the user picks a profile and returns it to the caller as an activity result.
 * The activity puts ProfileSelectFragment into R.id.main and listens on its view model's
 * profileSelected processor. When a fragment emits a Profile there, the activity finishes with
 * RESULT_OK and the profile under the "profile" extra.
 */
package com.pellanix.playchat.profile.select;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.Profile;

public class ProfileSelectActivity extends BaseActivity {
    public static class MyViewModel extends ViewModel {
        public final PublishProcessor<Profile> profileSelected = PublishProcessor.create();
    }

    private MyViewModel viewModel;

    public static Intent newIntent(Context context) {
        return new Intent(context, ProfileSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result defaults to cancelled, so leaving without a selection reports RESULT_CANCELED
        // to the caller.
        setResult(RESULT_CANCELED);
        // This view model is scoped to the activity, so fragments that call
        // ViewModelProviders.of(getActivity()) get this same instance and its profileSelected
        // processor.
        viewModel = ViewModelProviders.of(this).get(MyViewModel.class);

        DataBindingUtil.setContentView(this, R.layout.activity_profile_select);
        enableHomeBackButton();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main, Fragment.instantiate(this, ProfileSelectFragment.class.getName()));
        transaction.commit();

        // The subscription is handed to the inherited disposable method as it starts. Only the
        // first emitted profile counts in practice, because finish() ends the screen.
        viewModel.profileSelected
                .doOnSubscribe(this::disposable)
                .subscribe(profile -> {
                    Intent intent = new Intent();
                    intent.putExtra("profile", profile);
                    setResult(RESULT_OK, intent);
                    finish();
                });
    }
}
