/*
 * Binds a DirectChatWaitModel into a list row that sums up waiting direct chats: a title with the
 * model's size, the last message and its time, an unread badge and a fixed mail icon. The
 * constructor looks up all thirteen views once and sends taps out as adapter positions on the
 * given processor. update() then sets every one of those views on each bind, so a recycled row
 * keeps nothing from the model it showed before.
 */
package com.pellanix.playchat.main.mychat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.main.open.ChatOpenAdapter;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.log.Log;

public class ViewHolderDirectChatWait extends SuperViewHolder<DirectChatWaitModel> {
    private final TextView titleView;
    private final TextView lastLogView;
    private final TextView unreadCountView;
    private final TextView timeView;
    private final ImageView imageView;
    private final ImageView notiOffView;
    private final TextView userCountView;
    private final View directChatView;
    private final ImageView lockView;
    private final ImageView powerView;
    private final View randomChatView;
    private final View randomChatWaitView;
    private final ImageView badgeView;

    public ViewHolderDirectChatWait(View itemView, final PublishProcessor<Integer> clickProcessor) {
        super(itemView);
        titleView = itemView.findViewById(R.id.textView_title);
        lastLogView = itemView.findViewById(R.id.textView_lastLog);
        unreadCountView = itemView.findViewById(R.id.textView_unreadCount);
        timeView = itemView.findViewById(R.id.textView_time);
        imageView = itemView.findViewById(R.id.imageView);
        notiOffView = itemView.findViewById(R.id.imageView_noti_off);
        userCountView = itemView.findViewById(R.id.textView_usercount);
        directChatView = itemView.findViewById(R.id.textView_direct_chat);
        lockView = itemView.findViewById(R.id.imageView_lock);
        powerView = itemView.findViewById(R.id.imageView_power);
        randomChatView = itemView.findViewById(R.id.textView_random_chat);
        randomChatWaitView = itemView.findViewById(R.id.textView_random_chat_wait);
        badgeView = itemView.findViewById(R.id.imageView_badge);

        // The position is read when the tap happens, not when the row was bound, so it follows
        // moves. It is RecyclerView.NO_POSITION (-1) for a row that is being removed, and
        // subscribers must handle that.
        itemView.setOnClickListener(view -> clickProcessor.onNext(getAdapterPosition()));
    }

    @Override
    public void update(final DirectChatWaitModel directChatWaitModel) {
        final Context context = itemView.getContext();

        titleView.setText(context.getString(R.string.fmt_wait_direct_chat, directChatWaitModel.getSize()));

        // This row kind never shows the notifications-off icon.
        notiOffView.setVisibility(View.GONE);

        LogWrapper<Log> lastLog = directChatWaitModel.getLastLog();
        // With no last log, both the message and its time are hidden.
        if (lastLog == null) {
            lastLogView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else {
            lastLogView.setVisibility(View.VISIBLE);
            lastLogView.setText(lastLog.getMessage());
            timeView.setVisibility(View.VISIBLE);
            // The L suffix makes the product a long, so a seconds value near 1.7 billion becomes
            // 1.7 trillion milliseconds without int overflow. setTimeString may still hide
            // timeView again when the result is zero or negative.
            ChatOpenAdapter.setTimeString(timeView, lastLog.getCreateSeconds() * 1000L);
        }

        // Zero hides the badge. Counts above 999 are capped, so 1500 shows "999" and 42 shows
        // "42".
        if (directChatWaitModel.getUnreadCount() == 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            if (directChatWaitModel.getUnreadCount() > 999) {
                unreadCountView.setText("999");
            } else {
                unreadCountView.setText("" + directChatWaitModel.getUnreadCount());
            }
        }

        // Every wait row gets the same mail drawable instead of a per-chat image.
        C.picasso().load(R.drawable.baseline_mail_black_48).into(imageView);

        // The layout's remaining markers are always hidden for this row kind.
        powerView.setVisibility(View.GONE);
        randomChatWaitView.setVisibility(View.GONE);
        randomChatView.setVisibility(View.GONE);
        directChatView.setVisibility(View.GONE);
        userCountView.setVisibility(View.GONE);
        lockView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
    }

}
