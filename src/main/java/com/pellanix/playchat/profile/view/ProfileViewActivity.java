/*
 * Shows one member's profile within a chat, using the profile and chat numbers taken from the
 * launching intent. It subscribes to three streams: profile updates, the signout flag and, once
 * the first profile arrives, that member's image list. The profile and signout values are kept in
 * fields, and updateUI redraws the header from both on every emission. requestProfile runs after
 * the subscriptions and discards its own result, so the screen changes only through the observed
 * streams. Tapping the avatar or a grid image opens PhotoViewActivity, and the edit menu item is
 * shown only when the current account owns the profile.
 */
package com.pellanix.playchat.profile.view;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.PhotoViewActivity;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.Utils;
import com.pellanix.playchat.databinding.ActivityProfileViewBinding;
import com.pellanix.playchat.profile.ProfileImageManager;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.ProfileObserveManager;
import com.pellanix.playchat.profile.form.ProfileFormActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.ProfileImage;

public class ProfileViewActivity extends BaseActivity {

    /**
     * Builds the launch intent; onCreate reads both extras back, and a missing or negative
     * profileNo closes the screen at once.
     */
    public static Intent newIntent(Context context, long profileNo, long chatNo) {
        Intent intent = new Intent(context, ProfileViewActivity.class);
        intent.putExtra("profileNo", profileNo);
        intent.putExtra("chatNo", chatNo);
        return intent;
    }

    /**
     * Obtained through ViewModelProviders, so it is scoped to this activity; onCreate overwrites
     * both numbers from the intent every time.
     */
    public static class MyViewModel extends ViewModel {
        public long profileNo;
        public long chatNo;
    }

    private MyViewModel viewModel;
    private ActivityProfileViewBinding binding;
    private Profile profile;
    /**
     * Latest value from observeSignout; while true, updateUI hides the role labels, activity time,
     * status and introduction and shows only the signout label.
     */
    private boolean signout;
    /**
     * Stays null until the image list observation starts; observeProfileImageListIfNeeded uses it
     * as the guard against subscribing twice.
     */
    private Disposable profileImageListDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeBackButton();
        viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        viewModel.profileNo = getIntent().getLongExtra("profileNo", -1);
        viewModel.chatNo = getIntent().getLongExtra("chatNo", -1);
        // A default of -1 means the extra was absent. Returning right after finish skips the
        // binding and every subscription. chatNo is not checked and may be passed on as -1.
        if (viewModel.profileNo < 0) {
            finish();
            return;
        }

        ProfileMenuFragment.attach(this, getSupportFragmentManager(), viewModel.profileNo, viewModel.chatNo);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_view);
        setTitle(R.string.txt_profile_view);
        binding.imageViewProfile.setOnClickListener(v -> {
            // profile stays null until the first updateProfile, so taps before the data arrives do
            // nothing.
            if (profile == null) {
                return;
            }
            startActivity(PhotoViewActivity.newIntent(this, profile.member.image, profile.member.no));
        });


        /*
        * 사용자의 프로필은 실시간으로 수신을 한다.
         */

        adapter = new ProfileImageAdapter(true);
        // The adapter emits the tapped position, and the item at that position opens full screen;
        // each subscription's Disposable is handed to the inherited disposable method.
        adapter.view.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(position -> {
            ProfileImage profileImage = adapter.getItem(position);
            startActivity(PhotoViewActivity.newIntent(this, profileImage.image, profileImage.no));
        });

        // Image grid with three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        // Both subscriptions exist before requestProfile runs, and emissions go to updateProfile
        // and updateSignout on the main thread.
        ProfileObserveManager.getInstance().observe(viewModel.chatNo, viewModel.profileNo).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(this::updateProfile);
        ProfileManager.getInstance().observeSignout(viewModel.profileNo, true).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(this::updateSignout);
        requestProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before a profile is loaded, -1 is compared, so the edit item stays hidden unless
        // getAccountNo also returns -1.
        long accountNo = (profile != null) ? profile.accountNo : -1;
        menu.findItem(R.id.action_form).setVisible(ChatManager.getInstance().getAccountNo() == accountNo);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the edit form and then still falls through to the base handler for the return
        // value.
        if (item.getItemId() == R.id.action_form) {
            startActivity(ProfileFormActivity.newIntent(this, viewModel.chatNo, viewModel.profileNo));
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestProfile() {
        // Fire-and-forget: the result is ignored, and the profile reaches the screen through the
        // observe stream subscribed in onCreate.
        ProfileManager.getInstance().requestProfile(viewModel.chatNo, viewModel.profileNo).subscribe();
    }

    private void observeProfileImageListIfNeeded(Profile profile) {
        // updateUI calls this on every redraw, so this check keeps it to a single subscription.
        if (profileImageListDisposable != null) {
            return;
        }
        // Keyed by the loaded profile's member number, which is why this can only start after a
        // profile exists.
        profileImageListDisposable = ProfileImageManager.getInstance().observe(profile.member.no).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe(this::updateProfileImageList);
    }

    private void requestProfileImageList() {
        // The result is discarded; the list reaches the adapter through the observation started in
        // observeProfileImageListIfNeeded.
        ProfileImageManager.getInstance().requestProfileImageList(viewModel.profileNo).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private ProfileImageAdapter adapter;

    private void updateProfileImageList(List<ProfileImage> list) {
        // Replaces the whole list and redraws every cell instead of applying item-level changes.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    private void updateSignout(boolean signout) {
        this.signout = signout;
        updateUI();
    }

    private void updateProfile(Profile profile) {
        // Only the first profile emission triggers the image list request; later updates just
        // redraw.
        boolean firstLoad = (this.profile == null);
        this.profile = profile;
        if (firstLoad) {
            requestProfileImageList();
        }
        updateUI();
    }

    private void updateUI() {
        // Signout can arrive before the profile; the flag is stored and applied once a profile
        // exists.
        if (profile == null) {
            return;
        }

        observeProfileImageListIfNeeded(profile);

        if (signout) {
            binding.textViewMasterProfile.setVisibility(View.GONE);
            binding.textViewGuestProfile.setVisibility(View.GONE);
            binding.textViewSignoutProfile.setVisibility(View.VISIBLE);
        } else {
            binding.textViewMasterProfile.setVisibility(profile.member.master ? View.VISIBLE : View.GONE);
            binding.textViewGuestProfile.setVisibility(profile.member.master ? View.GONE : View.VISIBLE);
            binding.textViewSignoutProfile.setVisibility(View.GONE);
        }

        // 최근 활동일 표기
        if (profile.lastLoginMillis > 0 && !signout) {
            binding.textViewLastMessageTime.setVisibility(View.VISIBLE);
            // The time elapsed since the last login is formatted by Utils.getTimePretty2 and
            // wrapped in parentheses. For example, a login 3,600,000 ms ago passes one hour. A
            // lastLoginMillis of zero or less hides the line.
            binding.textViewLastMessageTime.setText("(" + getString(R.string.fmt_last_activity, Utils.getTimePretty2(this, System.currentTimeMillis() - profile.lastLoginMillis)) + ")");
        } else {
            binding.textViewLastMessageTime.setVisibility(View.GONE);
        }

        C.picassoMemberImageLoad(profile.member, binding.imageViewProfile);
        binding.textViewNick.setText(ProfileHelper.getProfileName(this, profile));

        if (signout || TextUtils.isEmpty(profile.statusMsg)) {
            binding.textViewStatusMsg.setVisibility(View.GONE);
        } else {
            binding.textViewStatusMsg.setText(profile.statusMsg);
            binding.textViewStatusMsg.setVisibility(View.VISIBLE);
        }

        if (signout || TextUtils.isEmpty(profile.introduceMsg)) {
            binding.textViewIntroduceMsg.setVisibility(View.GONE);
        } else {
            binding.textViewIntroduceMsg.setText(profile.introduceMsg);
            binding.textViewIntroduceMsg.setVisibility(View.VISIBLE);
        }

        // Makes onPrepareOptionsMenu re-check ownership against the newly loaded profile.
        invalidateOptionsMenu();
    }
}
