/*
 * Shows a ranked list of open chats in a recycler view with dividers and sticky headers, fed by
 * the view model's live list. The first page is requested on creation, and each "more" event from
 * the adapter requests the next one. A tap opens the chat view for the tapped row. Both requests
 * run through the activity's loading transformer, and the click streams hand their subscriptions
 * to disposable when subscribed.
 */
package com.pellanix.playchat.halloffame;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.databinding.ActivityHallOfFameBinding;
import com.pellanix.playchat.main.open.ChatOpenAdapter;
import com.pellanix.playchat.main.profile.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import net.sylania.memberplay.model.ChatOpen;

public class HallOfFameActivity extends BaseActivity {
    private HallOfFameViewModel viewModel;
    private ChatOpenAdapter chatOpenAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this activity, so the view model outlives re-creation and keeps the pages and
        // cursor it already holds.
        viewModel = ViewModelProviders.of(this).get(HallOfFameViewModel.class);
        ActivityHallOfFameBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_hall_of_fame);
        setTitle(R.string.txt_halloffame);
        enableHomeBackButton();

        chatOpenAdapter = new ChatOpenAdapter(true, true);
        chatOpenAdapter.setShowRanking(true);
        binding.recyclerView.setAdapter(chatOpenAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new DividerDecoration(this));
        // The sticky headers read their header data from the same adapter that supplies the rows.
        binding.recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(chatOpenAdapter));

        // Events move to the main thread before the adapter is read and an activity is started.
        chatOpenAdapter.click
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(position -> {
                    // position is resolved through the adapter, and the chat of that row opens the
                    // chat view. A row tapped while it is being removed has no chat.
                    ChatOpen chatOpen = chatOpenAdapter.getItemMemberPlay(position);
                    if (chatOpen == null) return;
                    startActivity(ChatViewActivity.newIntent(HallOfFameActivity.this, chatOpen.chat));
                });

        // The emitted position is not used. Each event asks for the page after the view model's
        // current cursor.
        chatOpenAdapter.more
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(position -> {
                    viewModel.requestHallOfFame()
                            .compose(this::loadingTransformer)
                            .subscribe();
                });

        // With this activity as owner, updates stop once it is destroyed.
        viewModel.chatOpenList.observe(this, list -> {
            // The list holds every page loaded; the adapter adds the rows it does not hold yet.
            chatOpenAdapter.addMemberPlayList(list, true);
            // An empty list, as set in the view model's constructor before any page arrives, shows
            // the empty text instead of the list.
            if (list.size() > 0) {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.textViewEmpty.setVisibility(View.GONE);
            } else {
                binding.recyclerView.setVisibility(View.GONE);
                binding.textViewEmpty.setVisibility(View.VISIBLE);
            }
        });

        // Loads from the view model's cursor, which is -1 before any page has arrived.
        viewModel.requestHallOfFame()
                .compose(this::loadingTransformer)
                .subscribe();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, HallOfFameActivity.class);
    }
}
