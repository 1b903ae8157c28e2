/*
 * Shows and chooses the profile a new chat is created under. The choice is kept in a view model
 * scoped to the host activity, so ChatFormActivity.save can read it. Tapping the profile opens
 * ProfileSelectActivity and its result replaces the choice, and master profile updates from
 * ProfileManager replace it too. Each change of selectedProfile redraws the name and image, with a
 * prompt and a placeholder picture when nothing is selected.
 */
package com.pellanix.playchat.chat.form;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.FragmentSelectProfileBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.select.ProfileSelectActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import net.sylania.memberplay.model.Profile;

public class SelectProfileFragment extends BaseFragment {
    private static final int PROFILE_SELECT_ACTIVITY_REQUEST = 1;
    private FragmentSelectProfileBinding binding;
    /**
     * Picked once per fragment instance, so the placeholder picture stays the same across redraws.
     */
    private int randomPeopleId = C.getPeopleResourceIdRandom();
    private MyViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so the host activity gets the same instance
        // and the choice outlives this fragment's view.
        viewModel = ViewModelProviders.of(getActivity()).get(MyViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_profile, container, false);
        // Launched from the fragment, so its result comes back to onActivityResult below.
        binding.layoutProfile.setOnClickListener(v -> startActivityForResult(
                ProfileSelectActivity.newIntent(getActivity()), PROFILE_SELECT_ACTIVITY_REQUEST));

        // A new master profile replaces the current selection. An absent one leaves the selection
        // as it is. The master already known is not replayed: a new view sets it below, and a
        // restored view keeps the pick.
        ProfileManager.getInstance().getMasterUpdatedLive()
                .skip(ProfileManager.getInstance().isMasterInitialized() ? 1 : 0)
                .doOnSubscribe(this::disposable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(masterProfileModel -> {
                    if (masterProfileModel.isPresent())
                        viewModel.selectedProfile.setValue(masterProfileModel.value);
                });

        // Tied to the view's lifecycle, so the observer is dropped with the view and added again
        // in each new view.
        viewModel.selectedProfile.observe(getViewLifecycleOwner(), profile -> updateProfileUI());
        // A new view starts at the master profile or at null. A view restored after its activity
        // was recreated keeps the earlier pick that the activity-scoped view model holds.
        if (savedInstanceState == null) {
            if(ProfileManager.getInstance().hasMaster()) {
                viewModel.selectedProfile.setValue(ProfileManager.getInstance().getMasterLive());
            } else {
                viewModel.selectedProfile.setValue(null);
            }
        }
        // Draws at once for a restored view, whose selection does not change here.
        updateProfileUI();
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request replaces the choice. A cancelled pick keeps the
        // current profile.
        if (requestCode == PROFILE_SELECT_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            Profile profile = (Profile) data.getSerializableExtra("profile");
            viewModel.selectedProfile.setValue(profile);
        }
    }

    private void updateProfileUI() {
        Profile profile = viewModel.selectedProfile.getValue();

        if (profile == null) {
            binding.textViewProfileName.setText(R.string.msg_select_profile);
            C.picassoLoad(C.getPeopleResourceId(randomPeopleId), binding.imageViewProfile);
        } else {
            binding.textViewProfileName.setText(profile.member.nick);
            C.picassoMemberImageLoad(profile.member, binding.imageViewProfile);
        }
    }

    public static class MyViewModel extends ViewModel {
        /**
         * Null means no profile is chosen, and save() in the activity then refuses to create.
         */
        public final MutableLiveData<Profile> selectedProfile = new MutableLiveData<>();
    }
}
