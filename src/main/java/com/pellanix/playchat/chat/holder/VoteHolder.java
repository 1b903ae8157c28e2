/*
 * Binds a vote log row in the chat list. It shows the vote title and a countdown to the vote's
 * limit time, and opens a single-choice dialog when the vote area is tapped while the vote is
 * still open. update stores the bound wrapper as the tag of voteLayout. The click listener and
 * updateRemain both read the vote back from that tag, so update must run before either of them.
 * The countdown keeps itself current by reposting runnableRemain on remainView until the time is
 * up or the view leaves the window.
 */
package com.pellanix.playchat.chat.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.VoteLogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.Utils;

import java.util.concurrent.atomic.AtomicInteger;

import net.sylania.memberplay.model.log.Vote;

public class VoteHolder extends ProfileViewHolder<VoteLogWrapper> {

    private final TextView titleView;
    /**
     * The tap target for voting; its tag carries the currently bound VoteLogWrapper for both the
     * click listener and updateRemain.
     */
    private final View voteLayout;
    private final TextView remainView;

    public VoteHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_vote, parent, false));
        this.titleView = this.convertView.findViewById(R.id.textView_title);
        this.voteLayout = this.convertView.findViewById(R.id.layout_vote);
        this.voteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                VoteLogWrapper voteWrapper = (VoteLogWrapper) v.getTag();
                // Taps on a vote whose limit time has passed are ignored, so no dialog opens.
                if (isEnd(voteWrapper.log)) {
                    return;
                }
                VoteHolder.requestVote(v.getContext(), voteWrapper.log);
            }
        });
        this.remainView = this.convertView.findViewById(R.id.textView_remain);
    }

    /**
     * A limit time equal to the current time already counts as ended.
     */
    public static boolean isEnd(Vote vote) {
        return (vote.limitTimeMillis - System.currentTimeMillis()) <= 0;
    }

    /**
     * This tick reschedules itself through updateRemain and stops once remainView is detached; the
     * chain starts again only when update binds the row.
     */
    private Runnable runnableRemain = new Runnable() {
        @Override
        public void run() {
            if (!ViewCompat.isAttachedToWindow(remainView)) {
                return;
            }
            updateRemain();
        }
    };

    @Override
    public void update(VoteLogWrapper wrapper, boolean showNick, boolean showProfileImage) {
        super.update(wrapper, showNick, showProfileImage);

        this.titleView.setText(wrapper.log.title);
        // The tag must be set before updateRemain, which reads the vote back from it.
        this.voteLayout.setTag(wrapper);

        this.updateRemain();
    }

    private void updateRemain() {
        Vote vote = ((VoteLogWrapper) this.voteLayout.getTag()).log;
        final long remaining = vote.limitTimeMillis - System.currentTimeMillis();

        // One second is taken off the remaining time, so the label shows the end text one second
        // before isEnd turns true: 1500 ms left shows 500 ms, while 800 ms left already shows
        // ended.
        if ((remaining - 1000) <= 0) {
            this.remainView.setText(R.string.txt_vote_end);
        } else {
            this.remainView.setText(this.remainView.getContext().getString(R.string.fmt_remain, Utils.getTimePretty(this.remainView.getContext(), remaining - 1000)));

            // Dropping any pending tick first keeps at most one queued per view when a recycled
            // row is bound again.
            this.remainView.removeCallbacks(this.runnableRemain);
            // The label refreshes every 30 s while more than a minute is shown, otherwise every
            // second: 125000 ms left shows 124000 and ticks again in 30 s, while 45000 ms ticks in
            // 1 s.
            this.remainView.postDelayed(this.runnableRemain, (remaining - 1000) > 60 * 1000 ? 30 * 1000 : 1000);
        }
    }

    public static void requestVote(Context context, final Vote vote) {
        // Mutable holder that the anonymous listeners can update; it starts at 0, so the first
        // item is preselected and sent if the user never changes the choice.
        final AtomicInteger selectedPosition = new AtomicInteger(0);
        (new AlertDialog.Builder(context))
                .setTitle(R.string.txt_vote)
                .setSingleChoiceItems(vote.items.toArray(new String[vote.items.size()]), selectedPosition.get(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedPosition.set(which);
                            }
                        })
                .setPositiveButton(R.string.txt_vote_do, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the zero-based index into vote.items, together with the vote's
                        // chat number and log number.
                        O.create(C.conn().requestVoting(vote.chatNo, vote.getNo(), selectedPosition.get())).observeOn(O.main()).subscribe();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

}
