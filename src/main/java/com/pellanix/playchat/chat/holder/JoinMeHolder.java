/*
 * Shows the current user's own join log. The whole layout is hidden for INVISIBLE joins and shown
 * otherwise. It returns no report target, since there is no other user to report.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.JoinLogWrapper;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.Join;

public class JoinMeHolder extends ProfileViewHolder<JoinLogWrapper> {

    private final View layout;

    public JoinMeHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_join_me, parent, false));
        layout = convertView.findViewById(R.id.layout);
    }

    @Override
    public void update(JoinLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        // Both branches set visibility, so a reused view does not keep the hidden state of an
        // earlier invisible join.
        if (logWrapper.log.joinType == Join.JoinType.INVISIBLE)
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
    }

    @Override
    public ChatUser getReportTargetUser(JoinLogWrapper logWrapper) {
        return null;
    }
}
