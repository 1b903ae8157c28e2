/*
 * Hosts the profile form: it reads the chat number, profile number and master flag from the
 * intent, then starts four view models scoped to this activity with them before inflating the
 * layout whose fragments share those instances. ProfileFormViewModel watches the edited profile
 * and decides whether the window is secured and whether Save is enabled. On Save, the activity
 * gathers the image from the image view model and the text, sex and year from the detail view
 * model. It then asks for the save, and on success it returns RESULT_OK and finishes.
 */
package com.pellanix.playchat.profile.form;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.ActivityProfileFormBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.ProfileObserveManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

public class ProfileFormActivity extends BaseActivity implements LifecycleOwner {
    private ActivityProfileFormBinding binding;
    private ProfileFormViewModel viewModel;
    private ProfileDetailFragment.ProfileDetailViewModel profileDetailViewModel;
    private ProfileImageFragment.ProfileImageViewModel profileImageViewModel;
    private ProfileImageListFragment.ProfileImageListViewModel profileImageListViewModel;

    /**
     * Tracks which profile is being edited and whose account it belongs to, and sends the save
     * request.
     */
    public static class ProfileFormViewModel extends ViewModel implements LifecycleObserver {
        /**
         * True only when a loaded profile belongs to another account; the activity then sets
         * FLAG_SECURE on its window.
         */
        public final MutableLiveData<Boolean> secure = new MutableLiveData<>();
        public final MutableLiveData<Boolean> saveMenuEnabled = new MutableLiveData<>();

        private long chatNo;
        private Profile profile;
        private boolean create;
        /**
         * Starts from the intent extra and is replaced by the loaded profile's member.master; it
         * goes to the save request.
         */
        private boolean master;
        private Disposable profileDisposable;

        public long getChatNo() {
            return chatNo;
        }

        public long getAccountNo() {
            if (profile == null) {
                return -1;
            }

            return profile.accountNo;
        }

        /**
         * Returns -1 until a profile loads, so a save in create mode passes -1 as the profile
         * number.
         */
        public long getProfileNo() {
            if (profile == null) {
                return -1;
            }

            return profile.member.no;
        }

        public ProfileFormViewModel() {
            secure.setValue(false);

            saveMenuEnabled.setValue(false);
        }

        public void onCreate(long chatNo, long profileNo, boolean master) {
            this.chatNo = chatNo;
            this.master = master;

            // Positive numbers mean editing: the observe subscription updates the model, and
            // requestProfile is subscribed without a handler, so its result is not used here.
            if (profileNo > 0) {
                profileDisposable = ProfileObserveManager.getInstance().observe(chatNo, profileNo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProfile);

                ProfileManager.getInstance().requestProfile(chatNo, profileNo).subscribe();
            } else {
                this.create = true;
            }

            updateUI();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (profileDisposable != null) {
                profileDisposable.dispose();
            }
        }

        private void updateProfile(Profile profile) {
            this.profile = profile;
            this.master = this.profile.member.master;

            updateUI();
        }

        /**
         * Own loaded profile: not secure, Save on. Another account's profile: secure, Save off.
         * Nothing loaded: not secure, with Save on only in create mode.
         */
        private void updateUI() {
            if (profile != null) {
                if (profile.accountNo == ChatManager.getInstance().getAccountNo()) {
                    secure.setValue(false);

                    saveMenuEnabled.setValue(true);
                } else {
                    secure.setValue(true);

                    saveMenuEnabled.setValue(false);
                }
            } else {
                secure.setValue(false);

                if (create) {
                    saveMenuEnabled.setValue(true);
                } else {
                    saveMenuEnabled.setValue(false);
                }
            }
        }

        /**
         * Sends the current chat number, profile number and master flag with the form values; on
         * success, the returned profile is stored on the main thread, and updateUI runs again.
         */
        public Single<Profile> requestSave(FileInfo.Image imageFileInfo
                , String nick, String statusMsg, String introduceMsg
                , Sex sex, int birthYear) {
            return ProfileManager.getInstance().requestProfileSaveMy(chatNo, getProfileNo()
                    , imageFileInfo, nick, statusMsg, introduceMsg
                    , sex, birthYear, master)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(this::updateProfile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Backing out reports a cancel; only a successful save changes the result to RESULT_OK.
        setResult(RESULT_CANCELED);

        // Missing extras default to -1 and false, so an intent from newIntentForMaster opens
        // create mode with chatNo -1 and master true.
        long chatNo = getIntent().getLongExtra("chatNo", -1);
        long profileNo = getIntent().getLongExtra("profileNo", -1);
        boolean master = getIntent().getBooleanExtra("master", false);

        // The view models are created and started before setContentView, so fragments inflated by
        // the layout find already-started instances.
        viewModel = ViewModelProviders.of(this).get(ProfileFormViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.onCreate(chatNo, profileNo, master);

        profileDetailViewModel = ViewModelProviders.of(this).get(ProfileDetailFragment.ProfileDetailViewModel.class);
        profileDetailViewModel.onCreate(chatNo, profileNo);

        profileImageViewModel = ViewModelProviders.of(this).get(ProfileImageFragment.ProfileImageViewModel.class);
        profileImageViewModel.onCreate(chatNo, profileNo, master);

        profileImageListViewModel = ViewModelProviders.of(this).get(ProfileImageListFragment.ProfileImageListViewModel.class);
        profileImageListViewModel.onCreate(chatNo, profileNo);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_form);
        setTitle(R.string.txt_profile_edit);

        if (C.getControl().isOn(Control.Flag.AD)) {
            initAds(false);
        }

        enableHomeBackButton();

        // Adds or clears FLAG_SECURE each time the secure value changes.
        this.viewModel.secure.observe(this, (Boolean result) -> {
            if (result) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        MenuItem saveMenu = menu.findItem(R.id.action_save);
        // Save's enabled state follows saveMenuEnabled for as long as this activity is alive.
        viewModel.saveMenuEnabled.observe(this, saveMenu::setEnabled);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Reads the current values straight from the shared view models; the image LiveData
            // may still hold null if no image was set.
            viewModel.requestSave(profileImageViewModel.image.getValue()
                    , profileDetailViewModel.nick.get(), profileDetailViewModel.statusMsg.get(), profileDetailViewModel.introduceMsg.get()
                    , profileDetailViewModel.getSex(), profileDetailViewModel.getBirthYear())
                    .compose(this::loadingTransformer)
                    .subscribe((Profile profile) -> {
                        setResult(RESULT_OK);
                        finish();
                    });
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes no master flag, so master stays false until the loaded profile supplies it.
     */
    public static Intent newIntent(Context context, long chatNo, long profileNo) {
        Intent intent = new Intent(context, ProfileFormActivity.class);
        intent.putExtra("chatNo", chatNo);
        intent.putExtra("profileNo", profileNo);
        return intent;
    }

    public static Intent newIntentForMaster(Context context) {
        Intent intent = new Intent(context, ProfileFormActivity.class);
        intent.putExtra("master", true);
        return intent;
    }
}
