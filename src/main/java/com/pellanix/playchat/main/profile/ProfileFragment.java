/*
 * Shows the profile list screen. onCreateView builds the adapter and subscribes to its click and
 * more processors, to ProfileManager's list updates, and to ChatManager's login stream,
 * registering each subscription through disposable. A login event or pull-to-refresh requests the
 * list with the swipe spinner as the loading indicator. The more row requests with the false flag
 * and shows its own progress bar instead. New data reaches the adapter only through
 * getListUpdated, which replaces the list and turns on the more row.
 */
package com.pellanix.playchat.main.profile;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.IfMasterProfileSelectFragment;
import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.databinding.FragmentProfileBinding;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.form.ProfileFormActivity;
import com.pellanix.playchat.profile.view.ProfileViewActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import net.sylania.memberplay.model.Profile;

public class ProfileFragment extends BaseFragment {
    private FragmentProfileBinding binding;
    private ProfileAdapter adapter;
    private IfMasterProfileSelectFragment ifMasterProfileSelectFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate, before onCreateView wires the click handler that calls its
        // start().
        ifMasterProfileSelectFragment = IfMasterProfileSelectFragment.getOrCommit(getActivity(), getFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false);
        binding.swipeRefreshLayout.setOnRefreshListener(this::requestProfileList);

        adapter = new ProfileAdapter();
        adapter.clickSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe((pos) -> {
                    Profile profile = adapter.getItem(pos);
                    // An own profile whose member.no is -1 opens the master profile form; any
                    // other profile goes through start() first.
                    if (profile.accountNo == ChatManager.getInstance().getAccountNo() && profile.member.no == -1) {
                        startActivity(ProfileFormActivity.newIntentForMaster(getActivity()));
                    } else {
                        // The filter drops false results, so the profile view opens only after
                        // start() emits true.
                        ifMasterProfileSelectFragment.start()
                                .filter(selected -> selected)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(commit -> {
                                    startActivity(ProfileViewActivity.newIntent(getActivity(), profile.member.no, -1L));
                                });
                    }
                });
        adapter.moreSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe((pos) -> {
                    requestProfileListMore();
                });
        binding.recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        // The decoration draws headers from the adapter's getHeaderId, onCreateHeaderViewHolder
        // and onBindHeaderViewHolder.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        binding.recyclerView.addItemDecoration(headersDecoration);

        ProfileManager.getInstance().getListUpdated()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(list -> {
                    adapter.setList(list);
                    // Every list update turns the more row on; no code in this class turns it off
                    // again.
                    adapter.setMoreable(true);
                    adapter.notifyDataSetChanged();
                });
        ChatManager.getInstance().getLoginPublish(true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(b -> {
                    // Each emission of the login stream starts a fresh request with the true flag.
                    requestProfileList();
                });

        return binding.getRoot();
    }

    @Override
    protected void showLoading() {
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    private void requestProfileList() {
        // The true flag is the one used on refresh and login; this class defines showLoading and
        // hideLoading to drive the swipe spinner.
        ProfileManager.getInstance().requestProfileList(true)
                .compose(ProfileFragment.this::loadingComposer)
                .subscribe();
    }

    private void requestProfileListMore() {
        ProfileManager.getInstance().requestProfileList(false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                })
                .doFinally(() -> {
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                })
                .subscribe();
    }

}
