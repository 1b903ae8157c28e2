/*
 * Lets the user create a guest profile from a nickname and an optional image, then hands it to the
 * selection activity. The chosen image lives in the image LiveData, which is fed by
 * ImageUploadFragment callbacks and rendered into the profile image view. The select menu action
 * checks the nickname and saves a profile through ProfileManager.requestProfileSaveMy. It then
 * emits the saved profile on the activity's profileSelected processor, which closes the screen.
 */
package com.pellanix.playchat.profile.select;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.imageupload.ImageUploadFragment;
import com.pellanix.playchat.databinding.FragmentProfileSelectGuestBinding;
import com.pellanix.playchat.profile.ProfileManager;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Sex;

public class ProfileSelectGuestFragment extends BaseFragment {
    private final MutableLiveData<FileInfo.Image> image = new MutableLiveData<>();
    private ProfileSelectActivity.MyViewModel viewModel;
    private FragmentProfileSelectGuestBinding binding;
    /**
     * This number is picked once per fragment instance and passed with every image load, so
     * reloads reuse the same value.
     */
    private int randomProfileNo = C.getPeopleResourceIdRandom();
    private ImageUploadFragment imageUploadFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed for onCreateOptionsMenu to be called, and with it the select action to
        // appear.
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileSelectActivity.MyViewModel.class);

        // The field starts with the NULL image rather than null, so requestImage can read
        // currentImage.type without a null check.
        image.setValue(FileInfo.Image.NULL);
        // The uploader is attached to the host activity here in onCreate, before any click can
        // call request.
        imageUploadFragment = ImageUploadFragment.attach(getBaseActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_select_guest, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            String nick = binding.editTextNick.getText().toString();

            // An empty nickname only shows a dialog, and no save request is made.
            if (TextUtils.isEmpty(nick)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.msg_chat_create_need_name)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                // Only the image and the nickname come from this screen; the other arguments are
                // fixed values. The request goes through the inherited loadingComposer before
                // subscribing.
                ProfileManager.getInstance()
                        .requestProfileSaveMy(-1, -1, image.getValue(), nick, null , null, Sex.UNKNOWN, -1, false)
                        .compose(this::loadingComposer)
                        .subscribe(profile -> {
                            viewModel.profileSelected.onNext(profile);
                        });
            }
        }

        // The super result is returned for every item, including action_select.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_select_guest, container, false);

        binding.buttonImage.setOnClickListener(v -> {
            requestImage();
        });
        binding.imageViewProfile.setOnClickListener(v -> {
            requestImage();
        });

        // LiveData delivers its current value right away, so the NULL or chosen image shows as
        // soon as the view is built.
        image.observe(this, image -> C.picassoImageLoad(image, randomProfileNo, binding.imageViewProfile));
        return binding.getRoot();
    }

    private void requestImage() {
        FileInfo.Image currentImage = image.getValue();

        // The second argument is true only when an image is currently set, that is, when its type
        // is not FileInfo.Type.NULL.
        imageUploadFragment.request(null, currentImage.type != FileInfo.Type.NULL, -1, true, new ImageUploadFragment.Listener() {
            @Override
            public void onImageReset() {
                // A reset returns the field to the NULL image, which the observer then reloads.
                image.setValue(FileInfo.Image.NULL);
            }

            @Override
            public void onImageErrorComplete(Throwable error) {
            }

            @Override
            public void onImagePrepareComplete(Bitmap bitmap) {
            }

            @Override
            public void onImageUploadComplete(FileInfo.Image image) {
                // The qualified this is needed because the parameter named image shadows the
                // field.
                ProfileSelectGuestFragment.this.image.setValue(image);
            }
        });
    }
}
