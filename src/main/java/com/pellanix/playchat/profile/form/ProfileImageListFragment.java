/*
 * Shows a three-column grid of a profile's images, opens one full screen when tapped, deletes
 * items on request and adds newly uploaded images. The nested view model follows a per-chat
 * profile stream; each emitted profile makes the grid visible and fetches that member's image
 * list, which reaches the adapter through LiveData. The adapter's view, create and del streams
 * drive the fragment's actions. Nothing loads until the view model's onCreate(chatNo, profileNo)
 * is called elsewhere, and until a profile arrives getProfileNo is -1, so the add action does
 * nothing.
 */
package com.pellanix.playchat.profile.form;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.PhotoViewActivity;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.imageupload.ImageUploadFragment;
import com.pellanix.playchat.databinding.FragmentProfileImageListBinding;
import com.pellanix.playchat.profile.ProfileImageManager;
import com.pellanix.playchat.profile.ProfileObserveManager;
import com.pellanix.playchat.profile.view.ProfileImageAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.ProfileImage;

public class ProfileImageListFragment extends BaseFragment {

    /**
     * Shared per activity through ViewModelProviders.of(getActivity()).
     */
    public static class ProfileImageListViewModel extends ViewModel implements LifecycleObserver {
        /**
         * False until the first profile arrives; the fragment maps it to View.VISIBLE or View.GONE
         * on the RecyclerView.
         */
        public final MutableLiveData<Boolean> recyclerViewVisible = new MutableLiveData<>();
        /**
         * Starts as an empty list, so the first observer call hands the adapter an empty list
         * instead of null.
         */
        public final MutableLiveData<List<ProfileImage>> imageList = new MutableLiveData<>();

        private Profile profile;
        private Disposable profileDisposable;

        public ProfileImageListViewModel() {

            recyclerViewVisible.setValue(false);
            imageList.setValue(new ArrayList<>());
        }

        public void onCreate(long chatNo, long profileNo) {
            profileDisposable = ProfileObserveManager.getInstance()
                    .observe(chatNo, profileNo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateProfile);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (profileDisposable != null) {
                profileDisposable.dispose();
            }
        }

        /**
         * Each emitted profile starts a fresh fetch keyed by member.no, and its result replaces
         * the whole list rather than merging with it.
         */
        private void updateProfile(Profile profile) {
            this.profile = profile;

            recyclerViewVisible.setValue(true);

            ProfileImageManager.getInstance()
                    .requestProfileImageList(profile.member.no)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(imageList::setValue);
        }

        /**
         * The -1 returned before any profile arrives is what requestImage checks to ignore taps.
         */
        public long getProfileNo() {
            if (profile == null) {
                return -1;
            }

            return profile.member.no;
        }

        /**
         * Returns the request without subscribing; the caller subscribes and adds the result to
         * the adapter.
         */
        public Single<ProfileImage> requestProfileImageNew(FileInfo.Image image) {
            return ProfileImageManager.getInstance().requestProfileImageNew(getProfileNo(), image);
        }
    }

    private ProfileImageListViewModel viewModel;
    private FragmentProfileImageListBinding binding;
    private ProfileImageAdapter adapter;

    private ImageUploadFragment imageUploadFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUploadFragment = ImageUploadFragment.attach(getBaseActivity());
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileImageListViewModel.class);
        // Lets this fragment's ON_DESTROY dispose the profile subscription.
        getLifecycle().addObserver(viewModel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_image_list, container, false);

        adapter = new ProfileImageAdapter(false);
        // Each adapter stream's subscription is passed to disposable(...) from BaseFragment as it
        // is subscribed.
        adapter.view
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(position -> {
                    // The emitted position is turned into an item at tap time, and its image and
                    // number are passed to PhotoViewActivity.
                    ProfileImage item = adapter.getItem(position);
                    startActivity(PhotoViewActivity.newIntent(getActivity(), item.image, item.no));
                });

        // The create payload is ignored; any emission starts an image pick.
        adapter.create
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(p -> requestImage());

        adapter.del
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(position -> {
                    ProfileImage item = adapter.getItem(position);
                    // The item is captured before the request, and on success it is removed by its
                    // number rather than by the old position, since positions may have shifted
                    // while the request was pending.
                    ProfileImageManager.getInstance().requestProfileImageDel(viewModel.getProfileNo(), item.no)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(empty -> {
                                int itemPos = adapter.removeByItemNo(item.no);
                                // A negative position means the item is no longer in the adapter,
                                // so nothing is removed and no notification is sent.
                                if (itemPos >= 0) {
                                    adapter.notifyItemRemoved(itemPos);
                                }
                            });
                });

        // The grid has three columns.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        binding.recyclerView.setLayoutManager(manager);

        binding.recyclerView.setAdapter(adapter);

        viewModel.recyclerViewVisible.observe(this, b -> binding.recyclerView.setVisibility(b ? View.VISIBLE : View.GONE));
        viewModel.imageList.observe(this, this::updateProfileImageList);

        return binding.getRoot();
    }

    /**
     * Replaces the adapter's whole list and redraws everything, unlike the single insert and
     * remove notifications used for uploads and deletes.
     */
    private void updateProfileImageList(List<ProfileImage> list) {
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    private void requestImage() {
        // No profile yet means there is no member number to attach an image to.
        if (viewModel.getProfileNo() < 0) {
            return;
        }

        // Passes false as the second argument, while ProfileImageFragment passes whether an image
        // is currently set.
        imageUploadFragment.request(null,false, -1, true, new ImageUploadFragment.Listener() {
            @Override
            public void onImagePrepareComplete(Bitmap bitmap) {

            }

            @Override
            public void onImageUploadComplete(FileInfo.Image image) {
                // The upload result is registered as a new profile image while the activity's
                // loading transformer is applied, and the returned item is inserted at the
                // position add reports.
                viewModel.requestProfileImageNew(image)
                        .compose(getBaseActivity()::loadingTransformer)
                        .subscribe(profileImage -> {
                            int pos = adapter.add(profileImage);
                            adapter.notifyItemInserted(pos);
                        });
            }

            // Reset and error callbacks leave the grid unchanged.
            @Override
            public void onImageReset() {

            }

            @Override
            public void onImageErrorComplete(Throwable throwable) {

            }
        });
    }
}
