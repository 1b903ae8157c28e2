/*
 * Pages through a chat's top-place history and shows it in a list grouped by day. Each request
 * sends the creation time of the last loaded item as a cursor (-1 for the first page), appends the
 * returned page and moves the cursor forward. The adapter's trailing "more" row publishes taps on
 * moreProcessor, and each tap starts the next request. The adapter's loading flag is set while a
 * request is running; it drives the progress display and blocks further requests.
 */
package com.pellanix.playchat.tophistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.main.profile.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TopHistoryActivity extends BaseActivity {
    private long chatNo;
    private TopHistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Paging cursor: -1 asks for the first page, and afterwards it holds the createMillis of the
     * last item in the adapter.
     */
    private long lastCreateMillis = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatNo = getIntent().getLongExtra("chatNo", -1);
        if (chatNo < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_top_place_history);
        setTitle(R.string.txt_topplace_history);
        enableHomeBackButton();

        adapter = new TopHistoryAdapter();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerDecoration(this));
        // The sticky header decoration groups rows by the day ids that the adapter's getHeaderId
        // returns.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        // Taps that arrive while isLoading is true are discarded, and backpressure drops any
        // excess, so repeated taps don't stack up requests.
        adapter.moreProcessor.onBackpressureDrop().filter(x -> !adapter.isLoading()).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> requestHistory());
        requestHistory();
    }

    private void requestHistory() {
        // doOnSubscribe switches the more row to its progress state; doAfterTerminate restores it
        // after either success or error.
        O.create(C.conn().requestTopPlaceHistory(chatNo, lastCreateMillis)).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }).doAfterTerminate(() -> {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        }).subscribe(list -> {
            adapter.addList(list);
            adapter.notifyDataSetChanged();
            // An empty page leaves the cursor unchanged, so the next tap repeats the same request.
            if (adapter.size() > 0) {
                lastCreateMillis = adapter.getLast().createMillis;
            }
        });
    }

    public static Intent newIntent(Context context, long chatNo) {
        Intent intent = new Intent(context, TopHistoryActivity.class);
        intent.putExtra("chatNo", chatNo);
        return intent;
    }
}
