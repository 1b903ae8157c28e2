/*
 * RecyclerView adapter for the open-chat list. It shows ChatOpen rows, an optional trailing "more"
 * row and sticky section headers grouped by each item's ChatOpen.Type. Taps on chat rows and
 * events from the more row leave through the public click and more processors, carrying an adapter
 * position. The owner reacts to them and pushes data back in through setMemberPlayList,
 * addMemberPlayList and setLoading. View type 0 is a chat row and 1 is the more row, chosen by
 * whether the position lies past the end of the list. The static setTimeString formats a timestamp
 * as relative or clock text and is also called by other list holders.
 */
package com.pellanix.playchat.main.open;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.reactivex.processors.PublishProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sylania.memberplay.model.ChatOpen;

public class ChatOpenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<HeaderHolder> {
    /**
     * setMemberPlayList stores the caller's list object itself, so addMemberPlayList later appends
     * into that same object. clear swaps in a new empty list instead.
     */
    private List<ChatOpen> memberPlayList = new ArrayList<>();
    public final PublishProcessor<Integer> click = PublishProcessor.create();
    public final PublishProcessor<Integer> more = PublishProcessor.create();
    /**
     * Passed to each chat row on bind. The setter does not notify, so a change shows only on the
     * next bind.
     */
    private boolean showRanking;
    private boolean moreable;
    private final boolean headerable;
    /**
     * Read by the more row on bind. setLoading does not notify, so callers must refresh the
     * adapter themselves.
     */
    private boolean loading;
    public static final float TOP_SCALE = 1.4f;
    public static final float TOP_TOP_SCALE = 1.5f;

    public ChatOpenAdapter(boolean moreable, boolean headerable) {
        this.moreable = moreable;
        this.headerable = headerable;
    }

    public void setShowRanking(boolean showRanking) {
        this.showRanking = showRanking;
    }

    public void setMoreable(boolean moreable) {
        this.moreable = moreable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With moreable set, 20 items give 21 positions, and position 20 is the more row. An empty
        // list still shows the more row at position 0.
        if (moreable) {
            return memberPlayList.size() + 1;
        } else {
            return memberPlayList.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, where 0 marks a chat row.
        if (viewType == 0) {
            return new ViewHolderChatOpen(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat_open, parent, false),
                    click);
        } else {
            return new ViewHolderChatOpenMore(parent, more);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. The position is also passed so a chat row can use it, for
        // example as a rank.
        if (holder instanceof ViewHolderChatOpen) {
            ChatOpen memberPlay = memberPlayList.get(position);
            ((ViewHolderChatOpen) holder).update(memberPlay, showRanking, position);
        } else if (holder instanceof ViewHolderChatOpenMore) {
            ((ViewHolderChatOpenMore) holder).update(loading);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list's end is the more row. With size 20, positions 0–19 are
        // type 0 and position 20 is type 1.
        if (memberPlayList.size() <= position) {
            return 1;
        }
        return 0;
    }

    /**
     * Out-of-range positions, such as the more row or -1 from a removed row, return null because
     * the list's exception is caught.
     */
    public Object getItem(int position) {
        try {
            return memberPlayList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public ChatOpen getItemMemberPlay(int position) {
        try {
            return memberPlayList.get(position);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public long getItemId(int position) {
        try {
            // The chat number serves as the row id. The more row falls back to its position, as
            // does any item whose chat chain throws.
            return memberPlayList.get(position).chat.chat.no;
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // With headers off, every position returns NORMAL's ordinal, so all rows share one header
        // group.
        if (!headerable) {
            return ChatOpen.Type.NORMAL.ordinal();
        }
        ChatOpen memberPlay = getItemMemberPlay(position);
        // The more row has no item and so joins the NORMAL group.
        if (memberPlay == null) {
            return ChatOpen.Type.NORMAL.ordinal();
        }
        return memberPlay.type.ordinal();
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item_chat_open_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // getHeaderId only returns Type ordinals, so indexing Type.values() with it turns the id
        // back into the same enum.
        holder.update(ChatOpen.Type.values()[(int) getHeaderId(position)]);
    }

    public void setMemberPlayList(List<ChatOpen> memberPlayList) {
        // A null list is ignored and the current rows stay.
        if (memberPlayList == null) return;
        this.memberPlayList = memberPlayList;
        notifyDataSetChanged();
    }

    public void addMemberPlayList(List<ChatOpen> list) {
        addMemberPlayList(list, false);
    }

    public void addMemberPlayList(List<ChatOpen> list, boolean checkDuplicate) {
        if (memberPlayList == null) return;
        // 중복 데이터 체크
        if (checkDuplicate && this.memberPlayList.size() > 0) {
            List<ChatOpen> addList = new ArrayList<>();
            for (ChatOpen e : list) {
                boolean found = false;
                for (int i = 0; i < this.memberPlayList.size(); i++) {
                    ChatOpen c = this.memberPlayList.get(i);
                    if (e.chat.chat.no == c.chat.chat.no) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addList.add(e);
                }
            }
            this.memberPlayList.addAll(addList);
        } else {
            this.memberPlayList.addAll(list);
        }
        // A full refresh also repositions the more row after the new items.
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void clear() {
        memberPlayList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public static void setTimeString(TextView textView, long timestamp) {
        // A zero or negative timestamp hides the view.
        if (timestamp <= 0L) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        // "Today" compares year, month and day in the device's default calendar and time zone.
        boolean isToday = (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH));
        if (isToday) {
            // dt is the age in milliseconds. Under 5 s it shows fractional seconds (3200 → 3.2).
            // Under a minute it shows whole seconds (42500 → 42), and under an hour it shows
            // minutes (1,500,000 → 25), all in the accent color. A timestamp later than now gives
            // a negative dt, which also lands in the first branch.
            long dt = today.getTimeInMillis() - timestamp;
            if (dt < 5000L) {
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorAccent));
                textView.setText(textView.getContext().getString(R.string.fmt_time_seconds2, dt / 1000f));
            } else if (dt < DateUtils.MINUTE_IN_MILLIS) {
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorAccent));
                textView.setText(textView.getContext().getString(R.string.fmt_time_seconds, (int) (dt / DateUtils.SECOND_IN_MILLIS)));
            } else if (dt < DateUtils.HOUR_IN_MILLIS) {
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorAccent));
                textView.setText(textView.getContext().getString(R.string.fmt_time_minutes, (int) (dt / DateUtils.MINUTE_IN_MILLIS)));
            } else {
                textView.setTextColor(textView.getContext().getResources().getColor(R.color.normal));
                // For older times from today, "a h:mm" gives the AM/PM marker and the clock time
                // in the normal color.
                SimpleDateFormat sdf = new SimpleDateFormat("a h:mm");
                textView.setText(sdf.format(cal.getTime()));
            }
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.normal));
            // Any other day shows the date instead of a time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy. M. dd");
            textView.setText(sdf.format(cal.getTime()));
        }
    }
}
