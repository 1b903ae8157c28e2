/*
 * Feeds a RecyclerView with point log rows followed by one extra footer row, and groups the rows
 * under sticky date headers. Each row's header id comes from its yyyy-MM-dd date, numbered in the
 * order dates first appear. The footer is bound with the loading flag and given the more processor
 * to report through.
 */
package com.pellanix.playchat.pointlog;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.main.open.ViewHolderChatOpenMore;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylania.memberplay.model.PointLog;

public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements StickyRecyclerHeadersAdapter<HeaderViewHolder> {

  private List<PointLog> list = new ArrayList<>();
  /**
   * Handed to each footer holder; the activity subscribes to it to load the next page.
   */
  public final PublishProcessor<Integer> more = PublishProcessor.create();

  @Override
  public long getHeaderId(int position) {
    String header = getHeaderString(position);
    // Only the footer position has no item, so it gets -1 instead of a date id.
    if (header == null) {
      return -1;
    }
    Long id = headerMap.get(header);
    if (id == null) {
      // New dates are numbered by map size: the first date seen gets 0 and the next new one 1. A
      // date keeps its id across setList calls because the map is never cleared.
      id = (long) headerMap.size();
      headerMap.put(header, id);
    }
    return id;
  }

  private String getHeaderString(int position) {
    PointLog pointLog = getItem(position);
    return pointLog == null ? null: PointLogActivity.getYmd(pointLog.createdAt);
  }

  @Override
  public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.activity_main_item_chat_open_header, parent, false));
  }

  @Override
  public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
    headerViewHolder.update(getHeaderString(position));
  }

  public int getSize() {
    return list.size();
  }

  @Override
  public int getItemCount() {
    // One more than the list, for the footer, so an empty list still shows one row.
    return list.size() + 1;
  }

  public PointLog getItem(int position) {
    // Positions outside the list, including the footer at list.size(), return null instead of
    // throwing.
    try {
      return list.get(position);
    } catch (Exception ignored) {
      return null;
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == 0) {
      return new ItemViewHolder(parent);
    } else {
      return new ViewHolderChatOpenMore(parent, more);
    }
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public boolean isLoading() {
    return loading;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ItemViewHolder) {
      PointLog pointLog = getItem(position);
      ((ItemViewHolder) holder).update(pointLog);
    } else if (holder instanceof ViewHolderChatOpenMore) {
      ((ViewHolderChatOpenMore) holder).update(loading);
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == list.size()) {
      return 1;
    } else {
      return 0;
    }
  }

  private boolean loading = false;
  private Map<String, Long> headerMap = new HashMap<>();

  public void setList(List<PointLog> list) {
    this.list = list;
  }
}
