/*
 * Fragment hosting the open-chat list. onCreateView builds the adapter, wires its click and more
 * streams, and adds sticky headers with a tap handler. It also subscribes to ChatOpenManager's
 * chatMap, which is the only place in this fragment that hands rows to the adapter.
 * requestOpenList only starts ChatOpenManager.request and shows progress while it runs. Requests
 * come from login emissions, swipe-to-refresh and more-row events, and requestSubscription lets
 * only one run at a time. Each long-lived stream passes its Disposable to the base fragment's
 * disposable method through doOnSubscribe.
 */
package com.pellanix.playchat.main.open;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.ChatOpenManager;
import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.databinding.ActivityMainBinding;
import com.pellanix.playchat.halloffame.HallOfFameActivity;
import com.pellanix.playchat.main.profile.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;

import net.sylania.memberplay.model.ChatOpen;

public class ChatOpenFragment extends BaseFragment {
    private ActivityMainBinding binding;
    private ChatOpenAdapter chatOpenAdapter;
    private Disposable requestSubscription;

    public ChatOpenFragment() {
    }

    @Override
    public void onTabReselected() {
        // binding is null until onCreateView has run.
        if (binding == null) return;
        binding.recyclerView.smoothScrollToPosition(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_main, container, false);

        chatOpenAdapter = new ChatOpenAdapter(true, true);
        // doOnSubscribe comes before subscribe so that each stream's Disposable reaches
        // disposable().
        chatOpenAdapter.click.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe((Integer position) -> {
            ChatOpen memberPlay = chatOpenAdapter.getItemMemberPlay(position);
            // A row tapped while it is being removed has no chat.
            if (memberPlay == null) return;
            startActivity(ChatViewActivity.newIntent(getBaseActivity(), memberPlay.chat));
        });
        chatOpenAdapter.more.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposable).subscribe((Integer position) -> {
            // More events are dropped while a paged load is running. requestOpenList also drops
            // calls while any request is active.
            if (!chatOpenAdapter.isLoading()) {
                requestOpenList(false);
            }
        });

        binding.recyclerView.setAdapter(chatOpenAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        // The decoration reads getHeaderId and onBindHeaderViewHolder from the adapter, so
        // sections follow each item's Type.
        StickyRecyclerHeadersDecoration sticky = new StickyRecyclerHeadersDecoration(chatOpenAdapter);
        binding.recyclerView.addItemDecoration(sticky);
        StickyHeaderTouchListener stickyHeaderTouchListener = new StickyHeaderTouchListener(binding.recyclerView, sticky);
        // Only the TOP_PLACE header opens the hall of fame.
        stickyHeaderTouchListener.setOnHeaderClickListener((v, position, headerId, event) -> {
            ChatOpen itemMemberPlay = chatOpenAdapter.getItemMemberPlay(position);
            if (itemMemberPlay != null && itemMemberPlay.type == ChatOpen.Type.TOP_PLACE) {
                startActivity(HallOfFameActivity.newIntent(getBaseActivity()));
            }
        });
        binding.recyclerView.addOnItemTouchListener(stickyHeaderTouchListener);

        ChatManager.getInstance().notifyChats();

        // Each map emission is copied into a new ArrayList of its values. The adapter can then
        // append to it without touching the map, and row order follows the map's value order.
        ChatOpenManager.getInstance().chatMap
                .doOnSubscribe(this::disposable)
                .map(Map::values)
                .map(ArrayList::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatOpenAdapter::setMemberPlayList, O::ignore);

        // A pull asks for the list with the refresh spinner as its progress indicator.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> requestOpenList(true));

        // Each login emission starts a full request with the refresh spinner.
        ChatManager.getInstance().getLoginBehavior(true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(b -> {
                    requestOpenList(true);
                });

        C.conn().requestPing().send();

        return binding.getRoot();
    }

    private void requestOpenList(boolean showProgress) {
        // A new request is ignored while the previous subscription is still active.
        if (requestSubscription != null && !requestSubscription.isDisposed()) {
            // A pull dropped during a paged load stops its spinner again.
            if (showProgress && chatOpenAdapter.isLoading()) {
                binding.swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        requestSubscription = ChatOpenManager.getInstance().request(showProgress)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (showProgress) {
                        binding.swipeRefreshLayout.setRefreshing(true);
                    } else {
                        chatOpenAdapter.setLoading(true);
                        chatOpenAdapter.notifyDataSetChanged();
                    }
                })
                .doAfterTerminate(() -> {
                    if (showProgress) {
                        binding.swipeRefreshLayout.setRefreshing(false);
                    } else {
                        chatOpenAdapter.setLoading(false);
                        chatOpenAdapter.notifyDataSetChanged();
                    }
                })
                .subscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen makes every visible row bind again against the adapter's current
        // data.
        chatOpenAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
