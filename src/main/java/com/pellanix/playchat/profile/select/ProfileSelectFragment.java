/*
 * Shows the first step of profile selection: a master profile row and a guest row.
 * ProfileSelectViewModel listens to ProfileManager's master updates and turns them into LiveData
 * for row visibility and member, plus an observable nick bound into the layout. The fragment
 * observes these values to load images. Tapping the master row either emits the master profile to
 * the activity's profileSelected processor or opens the master profile form when no master exists.
 * Tapping the guest row swaps in ProfileSelectGuestFragment with a back-stack entry. The view
 * model subscribes in onCreateView and disposes in onDestroyView, so those calls must stay paired.
 */
package com.pellanix.playchat.profile.select;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.FragmentProfileSelectBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.form.ProfileFormActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.Profile;

public class ProfileSelectFragment extends BaseFragment {
    public static class ProfileSelectViewModel extends ViewModel {
        private Disposable masterUpdatedDisposable;
        public final MutableLiveData<Boolean> masterVisible = new MutableLiveData<>();
        public final MutableLiveData<OptionalModel<Member>> member = new MutableLiveData<>();
        public final ObservableField<String> nick = new ObservableField<>();

        /**
         * These starting values keep the master row hidden and the placeholder images showing
         * until the first master update arrives.
         */
        public ProfileSelectViewModel() {
            masterVisible.setValue(false);
            member.setValue(OptionalModel.empty());
        }

        /**
         * Each call opens a new subscription. Updates are moved to the main thread because
         * LiveData.setValue must run there.
         */
        public void onCreateView() {
            masterUpdatedDisposable = ProfileManager.getInstance().getMasterUpdatedLive()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateUI);
        }

        /**
         * The null check covers a view being destroyed before onCreateView subscribed.
         */
        public void onDestroyView() {
            if (masterUpdatedDisposable != null) {
                masterUpdatedDisposable.dispose();
            }
        }

        /**
         * The current state is read again from the ProfileManager singleton; the emitted
         * masterModel is not read.
         */
        private void updateUI(OptionalModel<Profile> masterModel) {
            // The master row stays hidden until ProfileManager reports that the master is
            // initialized, even if a value was emitted.
            if (!ProfileManager.getInstance().isMasterInitialized()) {
                masterVisible.setValue(false);
                return;
            }

            masterVisible.setValue(true);

            // With a master, the member and nick come from it. Without one, the member is empty
            // and the nick falls back to the placeholder string resource.
            if (ProfileManager.getInstance().hasMaster()) {
                Profile profile = ProfileManager.getInstance().getMasterLive();
                member.setValue(OptionalModel.of(profile.member));
                nick.set(profile.member.nick);
            } else {
                member.setValue(OptionalModel.empty());
                nick.set(C.context().getString(R.string.txt_master_profile));
            }
        }
    }

    private ProfileSelectActivity.MyViewModel activityViewModel;

    private FragmentProfileSelectBinding binding;
    private ProfileSelectViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so ProfileSelectViewModel outlives this
        // fragment's view and is shared with any other fragment of the same activity.
        activityViewModel = ViewModelProviders.of(getActivity()).get(ProfileSelectActivity.MyViewModel.class);
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileSelectViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_select, container, false);
        binding.setModel(viewModel);

        binding.layoutMaster.setOnClickListener(v -> {
            // A tap with no master opens the form instead of selecting, and nothing is emitted to
            // the activity.
            if (ProfileManager.getInstance().hasMaster()) {
                activityViewModel.profileSelected.onNext(ProfileManager.getInstance().getMasterLive());
            } else{
                startActivity(ProfileFormActivity.newIntentForMaster(getActivity()));
            }
        });

        binding.layoutGuest.setOnClickListener(v -> {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(getActivity(), ProfileSelectGuestFragment.class.getName());
            // The back-stack entry makes Back return to this fragment instead of finishing the
            // activity. The replace targets the same R.id.main container the activity filled.
            transaction.addToBackStack("my_stack");
            transaction.replace(R.id.main, fragment);
            transaction.commit();
        });

        // Observing with the view lifecycle owner stops updates once the view is destroyed, so a
        // stale binding is never touched.
        viewModel.masterVisible.observe(getViewLifecycleOwner(), visible -> binding.layoutMaster.setVisibility(visible ? View.VISIBLE : View.GONE));

        viewModel.member.observe(getViewLifecycleOwner(), model -> {
            if (model.isPresent()) {
                C.picassoMemberImageLoad(model.value, binding.imageViewProfile);
                // The guest image uses the people resource after the member's number. For example,
                // member no 4 loads people resource 5.
                C.picassoLoad(C.getPeopleResourceId(model.value.no + 1), binding.imageViewProfileGuest);
            } else {
                // With no master, the fixed people resources 1 and 2 stand in for both images.
                C.picassoLoad(C.getPeopleResourceId(1), binding.imageViewProfile);
                C.picassoLoad(C.getPeopleResourceId(2), binding.imageViewProfileGuest);
            }
        });

        // The subscription starts after the observers are attached. LiveData would also replay the
        // latest value to observers added later.
        viewModel.onCreateView();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewModel.onDestroyView();
    }
}
