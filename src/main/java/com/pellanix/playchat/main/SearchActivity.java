/*
 * Shows a searchable list of open chats. A query submitted from the action bar SearchView loads a
 * first page of up to 20 results, and each 'more' signal from the adapter appends the next page,
 * using the minKey cursor returned by the previous page. Only one request runs at a time, tracked
 * by searchDisposable; a submit or load-more that arrives while one is running is dropped. Tapping
 * a row opens that chat in ChatViewActivity, and clearing the query empties the list and shows the
 * search hint text.
 */
package com.pellanix.playchat.main;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.databinding.ActivitySearchBinding;
import com.pellanix.playchat.main.open.ChatOpenAdapter;
import com.pellanix.playchat.main.profile.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatOpenPage;

public class SearchActivity extends BaseActivity {
    private ActivitySearchBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search);

        enableHomeBackButton();

        // The adapter's click and more streams are wired before the RecyclerView gets the adapter;
        // both subscriptions are handed to the inherited disposable method as they start.
        chatOpenAdapter = new ChatOpenAdapter(false, false);
        chatOpenAdapter.click
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(position -> {
                    ChatOpen chatOpen = chatOpenAdapter.getItemMemberPlay(position);
                    // A row tapped while it is being removed has no chat.
                    if (chatOpen == null) return;
                    startActivity(ChatViewActivity.newIntent(getApplicationContext(), chatOpen.chat));
                });
        chatOpenAdapter.more
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(t -> {
                    // Skips the request while the adapter reports loading; requestSearchMore also
                    // drops it while a search is still running.
                    if (!chatOpenAdapter.isLoading()) {
                        requestSearchMore();
                    }
                });
        binding.recyclerView.setAdapter(chatOpenAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new DividerDecoration(this));
        // Sticky headers are drawn from the same adapter, so it must also supply the header data.
        binding.recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(chatOpenAdapter));
    }


    /**
     * toggleSoftInput flips the keyboard's state, so it shows the keyboard only if the keyboard is
     * hidden at that moment.
     */
    private void showInputMethodForce(){
        (((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))).
                toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideInputMethod(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);


        // The search field is the action view of the menu's search item, so it exists only after
        // the menu is inflated.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the SearchView's default submit handling in place.
                requestSearch(s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only an emptied query resets the screen; other text changes wait for a submit.
                if (TextUtils.isEmpty(s)) {
                    chatOpenAdapter.clear();
                    chatOpenAdapter.setMoreable(false);
                    binding.textViewEmpty.setText(R.string.txt_search_empty);
                    binding.textViewEmpty.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        searchView.setQueryHint(getString(R.string.txt_chat_search));

        // Focus the search field and show the keyboard shortly after the menu is created.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    searchView.requestFocus();
                    SearchActivity.this.showInputMethodForce();
                } catch (Exception e) {
                }
            }
        }, 200);

        // Keeps the field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        return super.onCreateOptionsMenu(menu);
    }


    private ChatOpenAdapter chatOpenAdapter;

    /**
     * Reference to the running search request; while it is set and not disposed, requestSearch and
     * requestSearchMore both return without doing anything.
     */
    private Disposable searchDisposable;

    /**
     * key is the last submitted query and is reused for later pages. minKey is the paging cursor:
     * -1 asks for the first page, and after that it holds the minKey of the last page received.
     */
    private String key = null;
    private long minKey = -1L;

    private void requestSearch(String key) {
        // A new submit is ignored, not queued, while any request is still running.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            return;
        }
        this.key = key;
        // Resetting the cursor restarts paging for the new query; 20 is the page size that
        // updatePageSet and updatePageMore compare against.
        this.minKey = -1L;
        searchDisposable = O.createSingle(C.conn().requestSearch(key, minKey, 20))
                .compose(this::loadingTransformer)
                .subscribe(this::updatePageSet);
    }

    private void requestSearchMore() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            return;
        }
        searchDisposable = O.createSingle(C.conn().requestSearch(key, minKey, 20))
                .compose(this::loadingTransformer)
                .subscribe(this::updatePageMore);
    }

    /**
     * Replaces the whole list with the first page.
     */
    private void updatePageSet(ChatOpenPage page) {
        chatOpenAdapter.setMemberPlayList(page.list);
        // A full page of 20 means more may follow: 20 results turn loading more on, 7 turn it off.
        if (page.list.size() < 20) {
            chatOpenAdapter.setMoreable(false);
        } else {
            chatOpenAdapter.setMoreable(true);
        }
        // An empty result hides the list and shows the no-result text instead of the hint.
        if (page.list.size() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
            binding.textViewEmpty.setVisibility(View.VISIBLE);
            binding.textViewEmpty.setText(R.string.txt_search_empty_none);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.textViewEmpty.setVisibility(View.GONE);
        }
        // Stored so the next requestSearchMore continues after this page.
        minKey = page.minKey;
    }

    private void updatePageMore(ChatOpenPage page) {
        // Appends the page; the empty-view state set by the first page is left as it is.
        chatOpenAdapter.addMemberPlayList(page.list);
        if (page.list.size() < 20) {
            chatOpenAdapter.setMoreable(false);
        } else {
            chatOpenAdapter.setMoreable(true);
        }
        minKey = page.minKey;
    }


    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }


}
