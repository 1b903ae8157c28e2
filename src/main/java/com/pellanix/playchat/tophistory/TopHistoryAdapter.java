/*
 * Backs the history list with the loaded items plus one trailing row at position list.size(),
 * which acts as the "more" control. Sticky headers group rows by the local-midnight time of each
 * item's createMillis. The more row reuses the earliest day computed so far, so it joins that
 * group. The activity sets the loading flag, and it is read only when the more row is bound.
 */
package com.pellanix.playchat.tophistory;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sylania.memberplay.model.TopHistory;

public class TopHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<TopHistoryHeaderHolder> {
    private List<TopHistory> list = new ArrayList<>();
    private final int VIEW_TYPE_NORMAL = 0;
    private final int VIEW_TYPE_MORE = 1;
    public boolean loading = false;
    /**
     * Shared with every more-row holder; each tap emits true, and the activity consumes it to
     * request the next page.
     */
    public final PublishProcessor<Boolean> moreProcessor = PublishProcessor.create();

    public TopHistoryAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NORMAL) {
            return new TopHistoryViewHolder(parent);
        } else {
            return new TopHistoryMoreHolder(parent, moreProcessor);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to size-1 are items; position size is the more row.
        if (isMoreView(position)) {
            ((TopHistoryMoreHolder) holder).update(loading);
        } else {
            ((TopHistoryViewHolder) holder).update(list.get(position));
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Smallest day start returned so far by getHeaderId, with 0 meaning none yet; the more row
     * returns it, or 0 when no item header has been computed.
     */
    private long lastMillis = 0;

    @Override
    public long getHeaderId(int position) {
        // last 요청시에는 시간을 명확히 알 수 없어서, isMoreView일 경우 특정 값을 리턴함.
        if (isMoreView(position)) {
            return lastMillis;
        }

        TopHistory top = list.get(position);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(top.createMillis);
        // Resets hour, minute, second and millisecond in the default time zone, keeping the item's
        // date.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Keeps the minimum seen so far; 0 counts as unset rather than as a real time.
        if (lastMillis == 0 || lastMillis > c.getTimeInMillis()) {
            lastMillis = c.getTimeInMillis();
        }

        return c.getTimeInMillis();
    }

    @Override
    public TopHistoryHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new TopHistoryHeaderHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(TopHistoryHeaderHolder holder, int position) {
        if (isMoreView(position)) {
            // The more row's header shows today's date, even though its id comes from lastMillis.
            holder.update(new Date());
        } else {
            holder.update(new Date(list.get(position).createMillis));
        }
    }

    private boolean isMoreView(int position) {
        return (position == list.size());
    }

    @Override
    public int getItemViewType(int position) {
        return isMoreView(position) ? VIEW_TYPE_MORE : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the more row, so the count is 1 even when no items have loaded.
        return (list.size() + 1);
    }

    public int size() {
        return list.size();
    }


    public void addList(List<TopHistory> list) {
        this.list.addAll(list);
    }

    public TopHistory getLast() {
        // Returns null when empty; the activity checks size first.
        if (list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public boolean isLoading() {
        return loading;
    }
}
