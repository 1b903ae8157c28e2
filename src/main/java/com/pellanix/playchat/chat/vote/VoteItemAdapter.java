/*
 * Backs the editable list of vote options: one row per option name, plus a trailing add row while
 * there are ten or fewer options. Rows report edits, deletions and add taps through three
 * processors. Each stream drops events under backpressure, switches to the main thread and changes
 * items there. All three subscriptions are collected so onDestroy can end them. VoteHelper reads
 * items directly when it sends the vote.
 */
package com.pellanix.playchat.chat.vote;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.CompositeSubscription;
import com.pellanix.playchat.common.O;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

public class VoteItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final PublishProcessor<Pair<Integer, String>> titleSubject = PublishProcessor.create();
  private final PublishProcessor<Integer> delSubject = PublishProcessor.create();
  private final PublishProcessor<Integer> moreSubject = PublishProcessor.create();

  public final List<String> items = new ArrayList<>();

  private final CompositeSubscription compositeDisposable = new CompositeSubscription();

  public VoteItemAdapter(final Context context) {
    items.add(context.getString(R.string.txt_vote_item_name) + "1");
    items.add(context.getString(R.string.txt_vote_item_name) + "2");
    // Edits are written into items without notifying, so the field being typed in is not rebound
    // by setText.
    titleSubject.onBackpressureDrop()
        .observeOn(O.main())
        .doOnSubscribe(compositeDisposable::add)
        .subscribe((idx_name) -> {
          items.set(idx_name.first, idx_name.second);
        });

    moreSubject.onBackpressureDrop()
        .observeOn(O.main())
        .doOnSubscribe(compositeDisposable::add)
        .subscribe((last) -> {

          String name;
          // last is the add row's position, which equals items.size(). If the previous item is
          // "Item3", the digit slices are ["3"] and "3" ends the name, so the new item is "Item4".
          // For "A1B", "1" is not at the end, so last stays 0 and the new item is "A1B1". For
          // "Lunch" the only slice is empty, giving "Lunch1".
          if (last > 0) {
            name = items.get(last - 1).trim();
            String[] slices = name.replaceAll("[^0-9]+", " ").trim().split(" ");
            // numbering restarts when the previous item has no trailing number
            last = 0;

            if (slices.length > 0) {
              String suffix = slices[slices.length - 1];

              if (suffix.length() > 0 && name.length() - name.lastIndexOf(suffix) == suffix.length()) {
                name = name.substring(0, name.lastIndexOf(suffix));
                last = Integer.valueOf(suffix);
              }
            }
          } else {
            name = context.getString(R.string.txt_vote_item_name);
          }

          this.items.add(name + (++last));
          notifyDataSetChanged();
        });

    delSubject.onBackpressureDrop()
        .observeOn(O.main())
        .doOnSubscribe(compositeDisposable::add)
        .subscribe(index -> {
          // A second tap before relayout has no position and removes nothing. The cast selects
          // remove(int index), not remove(Object).
          if (index == RecyclerView.NO_POSITION) return;
          this.items.remove((int) index);
          notifyDataSetChanged();
        });
  }

  /**
   * After this, row events no longer change items.
   */
  public void onDestroy() {
    compositeDisposable.dispose();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // View type 1 is the add row.
    if (viewType != 0) {
      return new VoteItemMoreHolder(parent, moreSubject);
    }

    return new VoteItemHolder(parent, titleSubject, delSubject);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) == 0) {
      ((VoteItemHolder)holder).update(items.get(position));
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Only the position equal to items.size() is the add row.
    return position < items.size() ? 0 : 1;
  }

  @Override
  public int getItemCount() {
    // With ten items the add row still shows; one more tap makes eleven and removes it, so eleven
    // is the most that can be added this way.
    if (items.size() > 10) {
      return items.size();
    }
    return items.size() + 1;
  }
}
