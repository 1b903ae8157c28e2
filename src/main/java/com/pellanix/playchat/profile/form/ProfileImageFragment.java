/*
 * Shows a profile's photo and name and lets the user tap either the photo or the button to pick
 * and upload a new image. The nested view model is shared per activity; it subscribes to either
 * the master profile stream or a per-chat profile stream and pushes the name into an
 * ObservableField bound by data binding and the image into LiveData. The fragment observes that
 * LiveData and loads each image into the view. Nothing arrives until the view model's
 * onCreate(chatNo, profileNo, master) is called, which this fragment does not do itself.
 */
package com.pellanix.playchat.profile.form;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.imageupload.ImageUploadFragment;
import com.pellanix.playchat.databinding.FragmentProfileImageBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.ProfileObserveManager;
import com.pellanix.playchat.profile.view.ProfileHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.Profile;

public class ProfileImageFragment extends BaseFragment {

    /**
     * Obtained through ViewModelProviders.of(getActivity()), so one instance is shared by every
     * fragment of the same activity that asks for this class.
     */
    public static class ProfileImageViewModel extends ViewModel implements LifecycleObserver {
        /**
         * Starts as FileInfo.Image.NULL so requestImage can read image.type before any profile has
         * arrived.
         */
        public final MutableLiveData<FileInfo.Image> image = new MutableLiveData<>();
        public final ObservableField<String> name = new ObservableField<>();

        private Profile profile;
        private Disposable profileDisposable;

        public ProfileImageViewModel() {

            image.setValue(FileInfo.Image.NULL);
        }

        /**
         * Returns -1 until the first profile arrives; updateImage passes this number to the image
         * loader along with the image.
         */
        public long getProfileNo() {
            if (profile == null) {
                return -1;
            }

            return profile.member.no;
        }

        /**
         * When master is true, chatNo and profileNo are ignored. Empty values from the master
         * stream are dropped, so updateProfile only gets present profiles.
         */
        public void onCreate(long chatNo, long profileNo, boolean master) {
            if (master) {
                profileDisposable = ProfileManager.getInstance().getMasterUpdated()
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(OptionalModel::isPresent)
                        .map(profileOptionalModel -> profileOptionalModel.value)
                        .subscribe(this::updateProfile);
            } else {
                // Values are moved to the main thread because LiveData.setValue in updateUI must
                // be called there.
                profileDisposable = ProfileObserveManager.getInstance()
                        .observe(chatNo, profileNo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProfile);
            }
        }

        /**
         * Runs when the fragment that registered this observer is destroyed, which can be before
         * the activity-scoped view model itself is cleared.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // Still null if onCreate(chatNo, profileNo, master) was never called.
            if (profileDisposable != null) {
                profileDisposable.dispose();
            }
        }

        private void updateProfile(Profile profile) {
            C.log("updateProfile:" + profile);
            this.profile = profile;

            updateUI();
        }

        private void updateUI() {
            if (profile != null) {
                name.set(ProfileHelper.getProfileName(C.context(), profile));
                image.setValue(profile.member.image);
            } else {
                image.setValue(FileInfo.Image.NULL);
            }
        }
    }

    private FragmentProfileImageBinding binding;
    private ProfileImageViewModel viewModel;
    private ImageUploadFragment imageUploadFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(ProfileImageViewModel.class);
        // Registering the view model lets ON_DESTROY of this fragment dispose the profile
        // subscription.
        getLifecycle().addObserver(viewModel);

        imageUploadFragment = ImageUploadFragment.attach(getBaseActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_image, container, false);
        // Binding the model lets the layout read the name field directly; the image is handled by
        // the observer below instead.
        binding.setModel(viewModel);

        binding.imageViewProfile.setOnClickListener(v -> requestImage());
        binding.buttonImage.setOnClickListener(v -> requestImage());

        // Every image change, whether from a profile update or from an upload, goes through
        // updateImage.
        viewModel.image.observe(this, this::updateImage);

        return binding.getRoot();
    }

    private void updateImage(FileInfo.Image image) {
        C.picassoImageLoad(image, viewModel.getProfileNo(), binding.imageViewProfile);
    }

    private void requestImage() {
        FileInfo.Image image = viewModel.image.getValue();
        // The second argument is true only when the current image's type is not
        // FileInfo.Type.NULL.
        imageUploadFragment.request(null, image.type != FileInfo.Type.NULL, -1,
                true, new ImageUploadFragment.Listener() {
            @Override
            public void onImagePrepareComplete(Bitmap bitmap) {
            }

            // An uploaded image replaces the LiveData value directly, which redraws the view
            // through updateImage; the profile field is not changed.
            @Override
            public void onImageUploadComplete(FileInfo.Image image) {
                viewModel.image.setValue(image);
            }

            @Override
            public void onImageReset() {
                viewModel.image.setValue(FileInfo.Image.NULL);
            }

            // On error the current image stays as it was.
            @Override
            public void onImageErrorComplete(Throwable throwable) {
            }
        });
    }
}
