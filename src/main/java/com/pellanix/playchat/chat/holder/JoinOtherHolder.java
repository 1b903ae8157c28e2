/*
 * Shows another user's join log on top of the base profile row. The layout is hidden when the join
 * type is INVISIBLE and shown for every other type.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.JoinLogWrapper;

import net.sylania.memberplay.model.log.Join;

public class JoinOtherHolder extends ProfileViewHolder<JoinLogWrapper> {

    private final View layout;

    public JoinOtherHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_join_other, parent, false));
        layout = convertView.findViewById(R.id.layout);
    }

    @Override
    public void update(JoinLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        // Visibility is set on both branches, so the state left by an earlier bound log is always
        // overwritten.
        if (logWrapper.log.joinType == Join.JoinType.INVISIBLE)
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);
    }
}
