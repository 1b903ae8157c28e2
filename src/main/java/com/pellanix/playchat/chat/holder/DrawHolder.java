/*
 * Shows a draw log whose row presents the log's target user instead of its author. A progress bar
 * runs for about three seconds after creation, then the found layout is revealed. The wrapper is
 * kept as the progress bar's tag, so the self-rescheduling updateAnimation always reads the
 * currently bound log.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.DrawLogWrapper;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatUser;

public class DrawHolder extends ProfileViewHolder<DrawLogWrapper> {

    private final View layoutFound;

    private final View progressBar;

    public DrawHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_draw, parent, false));

        layoutFound = convertView.findViewById(R.id.layout_found);
        progressBar = convertView.findViewById(R.id.progressBar);
    }

    @Override
    public void update(DrawLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        // Tagging the progress bar lets the delayed re-check pick up a rebind instead of acting on
        // a stale log.
        progressBar.setTag(logWrapper);

        updateAnimation();
    }

    private void updateAnimation() {

        DrawLogWrapper wrapper = (DrawLogWrapper) progressBar.getTag();
        // Same timing as the dice holder. Created at 50 s and checked at 51 s gives a delay of 2,
        // so the spinner stays up and a re-check runs after 2100 ms.
        int secondDelay = wrapper.getCreateSeconds() + 3 - C.currentSeconds();

        if (0 < secondDelay) {
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the found layout's space reserved, so the row does
            // not change height when it is revealed.
            layoutFound.setVisibility(View.INVISIBLE);

            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAnimation();
                }
            }, 100 + secondDelay * 1000);

        } else {
            layoutFound.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both overrides return log.target, so the profile image and the profile layout both show the
     * drawn user.
     */
    @Override
    public ChatUser getProfileImageUser(DrawLogWrapper logWrapper) {
        return logWrapper.log.target;
    }

    @Override
    public ChatUser getProfileLayoutUser(DrawLogWrapper logWrapper) {
        return logWrapper.log.target;
    }
}
