/*
 * Binds one row of the open-chat list. The constructor looks up each child view once and wires a
 * row tap to emit the row's adapter position on the click processor. update() then repaints the
 * row from a ChatOpen, setting every optional view in both branches because recycled holders still
 * carry the previous row's state. The background follows the chat type, and the time slot shows
 * either a place count or the last update time. The badge level picks a medal or star image and a
 * size scaled by factors from ChatOpenAdapter.
 */
package com.pellanix.playchat.main.open;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;

import io.reactivex.processors.PublishProcessor;

import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;

public class ViewHolderChatOpen extends RecyclerView.ViewHolder {
    public final View convertView;
    public final TextView titleView;
    public final TextView commentView;
    public final TextView userCountView;
    public final ImageView imageView;
    public final TextView timeView;
    public final ImageView lockView;
    public final View joiningView;
    public final ImageView badgeView;
    public final TextView rankingView;

    public ViewHolderChatOpen(View convertView, PublishProcessor<Integer> clickSubject) {
        super(convertView);
        // The position is read at click time, not in the constructor, so it stays right after the
        // holder is rebound to another row; during a removal it can be RecyclerView.NO_POSITION.
        itemView.setOnClickListener(view -> clickSubject.onNext(getAdapterPosition()));
        this.convertView = convertView;
        titleView = convertView.findViewById(R.id.textView_title);
        commentView = convertView.findViewById(R.id.textView_comment);
        userCountView = convertView.findViewById(R.id.textView_usercount);
        imageView = convertView.findViewById(R.id.imageView);
        timeView = convertView.findViewById(R.id.textView_time);
        lockView = convertView.findViewById(R.id.imageView_lock);
        joiningView = convertView.findViewById(R.id.textView_joining);
        badgeView = convertView.findViewById(R.id.imageView_badge);
        rankingView = convertView.findViewById(R.id.textView_ranking);
    }

    public void update(ChatOpen chatOpen, boolean isRankingMode, int position) {
        // Each HOF_ variant shares the colour of its matching place type; a type not listed in
        // this switch keeps the background the holder already had.
        switch (chatOpen.type) {
            case TOP_PLACE:
            case HOF_TOP_TOP_PLACE:
                convertView.setBackgroundResource(R.color.colorTopPlaceItem);
                break;
            case HOT_PLACE:
            case HOF_HOT_TOP_PLACE:
                convertView.setBackgroundResource(R.color.colorHotPlaceItem);
                break;
            case NORMAL:
            case HOF_TOP_PLACE:
                convertView.setBackgroundResource(android.R.color.transparent);
        }

        final ChatWithUser chatWithUser = chatOpen.chat;

        // The joining marker appears only when the current account from ChatManager is one of the
        // chat's accounts.
        if (chatWithUser.hasAccount(ChatManager.getInstance().getAccountNo())) {
            joiningView.setVisibility(View.VISIBLE);
        } else {
            joiningView.setVisibility(View.GONE);
        }

        titleView.setText(chatWithUser.chat.title);

        // TextUtils.isEmpty is true for both null and "", so either hides the comment line instead
        // of showing a blank one.
        if (TextUtils.isEmpty(chatWithUser.chat.comment)) {
            commentView.setVisibility(View.GONE);
        }
        else {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(chatWithUser.chat.comment);
        }

        // Shown as current over maximum, e.g. size 3 and getMaxSize() 10 gives "3/10".
        userCountView.setText(chatWithUser.chat.size + "/" + chatWithUser.chat.getMaxSize());

        if (isRankingMode) {
            rankingView.setVisibility(View.VISIBLE);
            rankingView.setTextColor(C.context().getResources().getColor(R.color.colorAccent));
            // Positions are zero-based, so the first row (position 0) is formatted as rank 1.
            rankingView.setText(C.context().getString(R.string.fmt_ranking, position+1));
        } else {
            rankingView.setVisibility(View.GONE);
        }

        // Three cases in order: types with needCount show topPlaceCount, with the top-place format
        // only for TOP_PLACE; otherwise a zero or negative lastLogUpdateSeconds hides the slot;
        // otherwise the time is shown.
        if (chatOpen.type.needCount) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setTextColor(C.context().getResources().getColor(R.color.colorAccent));
            timeView.setText(C.context().getString(
                    chatOpen.type == ChatOpen.Type.TOP_PLACE ? R.string.fmt_top_place_count : R.string.fmt_count,
                    chatOpen.topPlaceCount));
        } else if (chatOpen.lastLogUpdateSeconds <= 0) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            // setTimeString takes milliseconds; the long literal makes the product long, e.g. 90
            // seconds becomes 90000 ms.
            ChatOpenAdapter.setTimeString(timeView, chatOpen.lastLogUpdateSeconds * 1000L);
        }

        // Image of the first joined user, or of the chat itself when there is none
        final ChatUser chatUser = chatWithUser.getFirstJoinUser();
        // The chat number stands in as the second argument when getFirstJoinUser returns null.
        long ownerProfileNo = chatUser != null ? chatUser.profileNo : chatWithUser.chat.no;
        C.picassoImageLoad(chatWithUser.getProfileForChatOpen(), ownerProfileNo, imageView);
        // A secret chat shows the lock and draws the image at half opacity; the else branch
        // restores full opacity, which a recycled holder needs after showing a secret chat.
        if (chatOpen.chat.chat.type.secret) {
            lockView.setVisibility(View.VISIBLE);
            imageView.setAlpha(0.5f);
        } else {
            lockView.setVisibility(View.GONE);
            imageView.setAlpha(1f);
        }
        // Levels 1–3 are medals at medal_size, 4–6 stars at medal_size times TOP_SCALE, 7 the top
        // medal at medal_size times TOP_TOP_SCALE, and any other level hides the badge. The int
        // cast truncates: a 40 px medal_size with a scale of 1.5 gives 60 px.
        switch(chatOpen.badgeLevel) {
            case 1:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.medal_bronze);
                badgeView.getLayoutParams().width = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                badgeView.getLayoutParams().height = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                break;
            case 2:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.medal_silver);
                badgeView.getLayoutParams().width = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                badgeView.getLayoutParams().height = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                break;
            case 3:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.medal_gold);
                badgeView.getLayoutParams().width = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                badgeView.getLayoutParams().height = badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size);
                break;
            case 4:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.star_bronze);
                badgeView.getLayoutParams().width = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                badgeView.getLayoutParams().height = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                break;
            case 5:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.star_silver);
                badgeView.getLayoutParams().width = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                badgeView.getLayoutParams().height = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                break;
            case 6:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.star_gold);
                badgeView.getLayoutParams().width = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                badgeView.getLayoutParams().height = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_SCALE);
                break;
            case 7:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.medal_top);
                badgeView.getLayoutParams().width = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_TOP_SCALE);
                badgeView.getLayoutParams().height = (int) (badgeView.getContext().getResources().getDimensionPixelSize(R.dimen.medal_size) * ChatOpenAdapter.TOP_TOP_SCALE);
                break;
            default:
                badgeView.setVisibility(View.GONE);
        }
    }
}
