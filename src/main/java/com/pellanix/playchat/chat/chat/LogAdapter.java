/*
 * Backs a chat log RecyclerView with a sorted, duplicate-free set of log entries plus a lazily
 * rebuilt list snapshot for positional access. onLogs, onLog, replace and remove change the set
 * under its own lock, drop the snapshot, and call notifyDataSetChanged only when something
 * changed. Binding decides per row whether to show the date, time and profile by comparing the
 * entry with its neighbours, and binding row 0 fires the top-reached callback.
 */
package com.pellanix.playchat.chat.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pellanix.playchat.chat.holder.AccountableHelper;
import com.pellanix.playchat.chat.holder.LogViewHolder;
import com.pellanix.playchat.chat.model.log.Accountable;
import com.pellanix.playchat.chat.model.log.Feed;
import com.pellanix.playchat.chat.model.log.LogWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sylania.memberplay.model.ChatUser;

public class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {

    public interface TopReachedListener {
        void onTopReached();
    }

    public final long chatNo;

    /**
     * Sent logs sort by number and all logs still sending come after them; two entries with the
     * same number and sending state compare equal, so the set keeps only the first.
     */
    private Set<LogWrapper> set = new TreeSet<>(new Comparator<LogWrapper>() {
        @Override
        public int compare(LogWrapper o1, LogWrapper o2) {
            if (o1.isSending() != o2.isSending()) {
                if (o1.isSending())
                    return 1;
                else
                    return -1;
            }

            if (o1.getNo() < o2.getNo())
                return -1;
            else if (o1.getNo() > o2.getNo())
                return 1;
            return 0;
        }
    });
    /**
     * Sorted copy of the set; null marks it stale so getList rebuilds it on next access.
     */
    private List<LogWrapper> list = null;

    private TopReachedListener topReachedListener;

    protected LogAdapter(long chatNo) {
        this.chatNo = chatNo;
    }

    /**
     * The first entry in sort order, which is the lowest-numbered sent log when one exists; -1 on
     * an empty list.
     */
    public long getMinLogNo() {
        final List<LogWrapper> list = getList();

        if (list.size() == 0)
            return -1;

        return list.get(0).getNo();
    }

    public void setTopReachedListener(TopReachedListener topReachedListener) {
        this.topReachedListener = topReachedListener;
    }

    private List<LogWrapper> getList() {
        // The copy is taken under the same lock as mutations, so it never sees a half-applied
        // change.
        synchronized (set) {
            if (list == null)
                list = new ArrayList<>(set);
            return list;
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    /**
     * Out-of-range positions, such as -1 or the item count, give null instead of throwing; the
     * neighbour checks below rely on this to detect the list edges.
     */
    public LogWrapper getItem(int position) {
        try {
            return getList().get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            return getItem(position).getNo();
        } catch (Exception e) {
            return -1;
        }
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are ordinals of LogViewHolder.Type, matching getItemViewType, so indexing
        // values() recovers the type.
        LogViewHolder.Type type = LogViewHolder.Type.values()[viewType];
        return type.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        final LogWrapper logWrapper = getItem(position);
        final boolean showProfile = isShowProfile(position);

        holder.updateBase(logWrapper, isShowDate(position), isShowTime(position), showProfile, showProfile);

        // Fires each time row 0 is bound, not only the first time.
        if (topReachedListener != null && position == 0)
            topReachedListener.onTopReached();
    }

    @Override
    public int getItemViewType(int position) {
        return getHolderType(position).ordinal();
    }

    private LogViewHolder.Type getHolderType(int position) {
        return LogViewHolder.Type.parse(getItem(position));
    }

    /**
     * A profile shows on the first row and after any row whose time is shown, so it marks the
     * start of each message group; sending logs never show one.
     */
    private boolean isShowProfile(int position) {
        final LogWrapper cur = getItem(position);

        if (cur == null)
            return true;

        if (cur.isSending())
            return false;

        final LogWrapper prev = getItem(position - 1);

        if (prev == null)
            return true;

        return isShowTime(position - 1);
    }

    /**
     * The first row always shows a date, even when it is sending; later rows show it when their
     * calendar day differs from the previous row's.
     */
    private boolean isShowDate(int position) {
        final LogWrapper cur = getItem(position);

        if (cur == null)
            return true;

        final LogWrapper prev = getItem(position - 1);

        if (prev == null)
            return true;

        if (cur.isSending())
            return false;

        // Seconds are multiplied by a long 1000 to get milliseconds without int overflow; for
        // example 23:59 on one day and 00:01 on the next format to different dates, so the date
        // shows.
        if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date(prev.getCreateSeconds() * 1000L))
                .equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(cur.getCreateSeconds() * 1000L))))
            return true;

        return false;
    }

    /**
     * Time closes a group: it shows unless the next row is a sent, non-feed entry from the same
     * side, same user and same minute.
     */
    private boolean isShowTime(int position) {
        final LogWrapper cur = getItem(position);

        if (cur == null)
            return true;

        if (cur.isSending())
            return false;

        if (cur instanceof Feed)
            return true;

        final LogWrapper next = getItem(position + 1);

        if (next == null)
            return true;

        if (next.isSending())
            return true;

        if (next instanceof Feed)
            return true;

        if (next.isMine() != cur.isMine())
            return true;

        // For two accountable entries, a change of member number, nickname or image name starts a
        // new group even when isMine matches.
        if (cur instanceof Accountable && next instanceof Accountable) {
            final ChatUser chatUser = AccountableHelper.getUser(cur);
            final ChatUser nextChatUser = AccountableHelper.getUser(next);

            if (chatUser.profile.member.no != nextChatUser.profile.member.no)
                return true;

            if (!chatUser.profile.member.nick.equals(nextChatUser.profile.member.nick))
                return true;

            if (!chatUser.profile.member.image.getName().equals(nextChatUser.profile.member.image.getName()))
                return true;
        }

        // Comparison is by minute: 10:15:59 and 10:16:00 format differently, so the earlier row
        // shows its time.
        if (!new SimpleDateFormat("HH:mm").format(new Date(next.getCreateSeconds() * 1000L))
                .equals(new SimpleDateFormat("HH:mm").format(new Date(cur.getCreateSeconds() * 1000L))))
            return true;

        return false;
    }

    public void onLogs(List<LogWrapper> list, boolean clear) {
        if (clear) {
            synchronized (set) {
                set.clear();
                this.list = null;
            }
        }

        int add = 0;
        for (LogWrapper log : list) {
            if (addLog(log))
                add++;
        }

        // A clear notifies even when no logs were added, so an emptied list still refreshes.
        if (add > 0 || clear) {
            notifyDataSetChanged();
        }
    }

    public void onLog(LogWrapper log) {
        if( addLog(log) ) {
            notifyDataSetChanged();
        }
    }

    public void replace(LogWrapper oldLog, LogWrapper newLog) {
        // The non-short-circuit | makes addLog run even when removeLog already returned true.
        if (removeLog(oldLog) | addLog(newLog))
            notifyDataSetChanged();
    }

    public void remove(LogWrapper log) {
        if (removeLog(log))
            notifyDataSetChanged();
    }

    private boolean removeLog(LogWrapper log) {
        synchronized (set) {
            // contains goes through the comparator, so a match means the same number and sending
            // state, not object identity.
            if (set.contains(log)) {
                set.remove(log);
                list = null;
                return true;
            }
        }
        return false;
    }

    private boolean addLog(LogWrapper log) {
        synchronized (set) {
            if (set.contains(log)) {
                return false;
            }

            set.add(log);
            list = null;
            return true;
        }
    }
}
