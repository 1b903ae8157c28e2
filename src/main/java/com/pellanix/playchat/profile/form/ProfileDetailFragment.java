/*
 * Edits a profile's nick, messages, sex and birth year through a view model scoped to the host
 * activity, so the activity that starts it and reads its values at save time shares one instance
 * with this fragment. The view model subscribes to the edited profile and to the master profile,
 * and copies sex and birth year from whichever applies. After each emission it runs updateUI,
 * which fills the text fields and LiveData for spinner items, selections and visibility. The
 * fragment observes that LiveData to set adapters and selections, and spinner listeners send the
 * chosen positions back through onSexItemSelected and onBirthItemSelected. Nothing loads until the
 * view model's onCreate is called with the chat and profile numbers.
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
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.form.TextLineLimiter;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.FragmentProfileDetailBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.ProfileObserveManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.OptionalModel;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

/**
 * Edits nick, messages, sex and birth year; the sex and birth-year spinners appear when editing a
 * non-master profile, or when creating one while no master exists.
 */
public class ProfileDetailFragment extends BaseFragment {
    private FragmentProfileDetailBinding binding;
    private ProfileDetailViewModel viewModel;

    /**
     * Holds the form state; sex UNKNOWN and birthYear -1 mean the value is unset, and both go to
     * the save request unchanged.
     */
    public static class ProfileDetailViewModel extends ViewModel implements LifecycleObserver {
        public final ObservableField<String> nick = new ObservableField<>();
        public final ObservableField<String> statusMsg = new ObservableField<>();
        public final ObservableField<String> introduceMsg = new ObservableField<>();
        private Sex sex = Sex.UNKNOWN;
        private int birthYear = -1;
        public final MutableLiveData<Boolean> imageScrapVisible = new MutableLiveData<>();

        public final MutableLiveData<Boolean> spinnerVisible = new MutableLiveData<>();
        public final MutableLiveData<List<String>> spinnerSexItemList = new MutableLiveData<>();
        public final MutableLiveData<List<String>> spinnerBirthYearItemList = new MutableLiveData<>();
        public final MutableLiveData<Integer> spinnerSexSelectedPosition = new MutableLiveData<>();
        public final MutableLiveData<Integer> spinnerBirthYearSelectedPosition = new MutableLiveData<>();

        /**
         * Stays null until getMasterUpdated first emits; after that it is set but may be empty
         * (isNull), and the spinner logic treats these two cases differently.
         */
        private OptionalModel<Profile> masterProfile;
        private Profile profile;
        /**
         * True when onCreate received a negative profile number, meaning a new profile is being
         * made and no profile stream is observed.
         */
        private boolean create;

        private Disposable profileDisposable;
        private Disposable masterDisposable;

        public Sex getSex() {
            return sex;
        }

        public int getBirthYear() {
            return birthYear;
        }

        /**
         * Seeds the LiveData so that observers attached before any stream emits still get a hidden
         * spinner, no image scrap and position 0.
         */
        public ProfileDetailViewModel() {
            imageScrapVisible.setValue(false);

            spinnerVisible.setValue(false);
            spinnerSexSelectedPosition.setValue(0);
            spinnerBirthYearSelectedPosition.setValue(0);
        }

        /**
         * A negative profileNo selects create mode; otherwise the profile stream supplies the
         * current values and replaces sex and birth year each time it emits.
         */
        public void onCreate(long chatNo, long profileNo) {
            if (profileNo < 0) {
                create = true;
            } else {
                profileDisposable = ProfileObserveManager.getInstance().observe(chatNo, profileNo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(profile -> {
                            this.profile = profile;
                            this.sex = profile.sex;
                            this.birthYear = profile.birthYear;

                            updateUI();
                        });
            }

            masterDisposable = ProfileManager.getInstance().getMasterUpdated()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(masterProfile -> {
                        this.masterProfile = masterProfile;
                        // A new profile inherits the master's sex and birth year as its defaults
                        // whenever the master stream emits with a value.
                        if (this.create && masterProfile.isPresent()) {
                            this.sex = masterProfile.value.sex;
                            this.birthYear = masterProfile.value.birthYear;
                        }

                        updateUI();
                    });

            // Runs once at once; if neither stream has emitted yet, masterProfile is null and the
            // spinners stay hidden.
            updateUI();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (profileDisposable != null) {
                profileDisposable.dispose();
            }

            if (masterDisposable != null) {
                masterDisposable.dispose();
            }
        }

        /**
         * In full mode the list is built from SexView.values() in order, so a position is a
         * SexView ordinal; in limited mode, position 0 means unset and 1 means the master's sex,
         * for example position 1 copies masterProfile.value.sex.
         */
        public void onSexItemSelected(int position) {
            if (isSpinnerFullItems()) {
                sex = SexView.values()[position].sex;
            } else {
                if (position == 0) {
                    sex = Sex.UNKNOWN;
                } else {
                    sex = masterProfile.value.sex;
                }
            }
        }

        /**
         * Position 0 is always the placeholder text, so it maps to -1 and is never parsed; in
         * limited mode the shown year text is ignored and the master's year is copied.
         */
        public void onBirthItemSelected(int position, String birthYearText) {
            if (isSpinnerFullItems()) {
                if (position == 0) {
                    birthYear = -1;
                } else {
                    birthYear = Integer.parseInt(birthYearText);
                }
            } else {
                if (position == 0) {
                    birthYear = -1;
                } else {
                    birthYear = masterProfile.value.birthYear;
                }
            }
        }

        /**
         * Spinners appear only after the master stream has emitted; when editing, only after the
         * profile has loaded and it is not the master; when creating, only while no master exists,
         * so create mode always uses the full lists.
         */
        private boolean isSpinnerVisible() {
            if (masterProfile == null) {
                return false;
            }

            if (!create && profile == null) {
                return false;
            }

            if (create) {
                if (masterProfile.isPresent()) {
                    return false;
                }
            } else {
                if (profile.member.master) {
                    return false;
                }
            }

            return true;
        }

        /**
         * The full sex and year lists appear whenever no master profile exists; otherwise choices
         * are limited to unset or the master's value.
         */
        private boolean isSpinnerFullItems() {
            return masterProfile.isNull();
        }

        private void updateUI() {
            if (profile != null) {
                nick.set(this.profile.member.nick);
                statusMsg.set(this.profile.statusMsg);
                introduceMsg.set(this.profile.introduceMsg);
            }

            // The image scrap area needs a present master that is not marked deleted (delYn); a
            // null or empty master hides it.
            if (this.masterProfile == null
                    || this.masterProfile.isNull()
                    || this.masterProfile.value.delYn) {
                imageScrapVisible.setValue(false);
            } else {
                imageScrapVisible.setValue(true);
            }

            if (isSpinnerVisible()) {
                spinnerVisible.setValue(true);
                updateSpinnerItemUI();
            } else {
                spinnerVisible.setValue(false);
            }
        }

        private void updateSpinnerItemUI() {
            if (!isSpinnerVisible()) {
                return;
            }

            if (isSpinnerFullItems()) {
                // SexView values are mapped to strings in enum order so that list positions equal
                // ordinals; blockingGet returns at once because fromArray emits synchronously.
                spinnerSexItemList.setValue(Observable
                        .fromArray(SexView.values())
                        .map(s -> s.resId)
                        .map(C.context()::getString)
                        .toList()
                        .blockingGet()
                );

                List<String> birthYearItemList = AgeHelper.getBirthYearTextList(C.context());
                spinnerBirthYearItemList.setValue(birthYearItemList);

                // In create mode profile is null, so the selections keep their earlier values.
                if (profile != null) {
                    spinnerSexSelectedPosition.setValue(SexView.valueOf(profile.sex).ordinal());
                    // Matches by text; a birth year of -1 or one outside the listed range finds no
                    // match, and the year selection is left as it was.
                    for (int i = 0; i < birthYearItemList.size(); ++i) {
                        if (birthYearItemList.get(i).equals(profile.birthYear + "")) {
                            spinnerBirthYearSelectedPosition.setValue(i);
                            break;
                        }
                    }
                }
            } else {
                // Limited lists always have two items: index 0 is unset and index 1 is the
                // master's value.
                List<String> sexItemList = new ArrayList<>();
                sexItemList.add(C.context().getString(SexView.UNKNOWN.resId));
                sexItemList.add(C.context().getString(SexView.valueOf(masterProfile.value.sex).resId));
                spinnerSexItemList.setValue(sexItemList);

                List<String> birthYearItemList = new ArrayList<>();
                birthYearItemList.add(C.context().getString(R.string.txt_birth_year));
                birthYearItemList.add(masterProfile.value.birthYear + "");
                spinnerBirthYearItemList.setValue(birthYearItemList);

                if (profile != null) {
                    // Any sex other than UNKNOWN selects index 1, which shows the master's sex;
                    // birth years are handled the same way, with -1 selecting index 0.
                    if (profile.sex == Sex.UNKNOWN) {
                        spinnerSexSelectedPosition.setValue(0);
                    } else {
                        spinnerSexSelectedPosition.setValue(1);
                    }

                    if (profile.birthYear == -1) {
                        spinnerBirthYearSelectedPosition.setValue(0);
                    } else {
                        spinnerBirthYearSelectedPosition.setValue(1);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity so this fragment and ProfileFormActivity share one instance;
        // observing the fragment's lifecycle means this fragment's ON_DESTROY disposes the view
        // model's subscriptions.
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileDetailViewModel.class);
        getLifecycle().addObserver(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_detail, container, false);
        binding.setModel(viewModel);

        // Selection changes, including ones set from the view model's selected-position LiveData,
        // are reported back so sex always matches the shown item.
        binding.spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.onSexItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        binding.spinnerBirthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passes the shown item text so that the view model can parse the year in full
                // mode.
                viewModel.onBirthItemSelected(position, parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        viewModel.spinnerVisible.observe(this, (Boolean visible) -> {
            binding.layoutSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        });

        viewModel.spinnerSexItemList.observe(this, (List<String> items) -> {
            // A new adapter is created for each list; updateSpinnerItemUI sets the lists before
            // the positions, so the selection is applied to the new adapter.
            binding.spinnerSex.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, items));
        });

        viewModel.spinnerBirthYearItemList.observe(this, (List<String> items) -> {
            binding.spinnerBirthYear.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, items));
        });

        viewModel.spinnerSexSelectedPosition.observe(this, binding.spinnerSex::setSelection);
        viewModel.spinnerBirthYearSelectedPosition.observe(this, binding.spinnerBirthYear::setSelection);

        viewModel.imageScrapVisible.observe(this, (Boolean visible) -> {
            binding.layoutImageScrap.setVisibility(visible ? View.VISIBLE : View.GONE);
        });

        binding.editTextIntroduceMsg.addTextChangedListener(new TextLineLimiter(binding.editTextIntroduceMsg, 10));

        return binding.getRoot();
    }
}
