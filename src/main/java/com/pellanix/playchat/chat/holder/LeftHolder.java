/*
 * Shows a leave log. The base profile row gets its flags adjusted by leave type, and a postfix
 * text is chosen per type. An optional departing message shows only when it is non-empty.
 */
package com.pellanix.playchat.chat.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.LeftLogWrapper;

import net.sylania.memberplay.model.log.Left;

public class LeftHolder extends ProfileViewHolder<LeftLogWrapper> {

    private final TextView postfixView;

    private final TextView messageView;

    public LeftHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_left, parent, false));
        postfixView = convertView.findViewById(R.id.textView_postfix);
        messageView = convertView.findViewById(R.id.textView_message);
    }

    @Override
    public void update(LeftLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        // Both flags sent to the base class are false for BOMB and INVISIBLE leaves. Otherwise
        // both follow showNick.
        super.update(logWrapper, showNick && logWrapper.log.leftType != Left.LeftType.BOMB && logWrapper.log.leftType != Left.LeftType.INVISIBLE, showNick && logWrapper.log.leftType != Left.LeftType.BOMB && logWrapper.log.leftType != Left.LeftType.INVISIBLE);

        // The postfix is made visible first because the INVISIBLE case hides it. Without this
        // reset, a view that had shown an invisible leave would keep the postfix hidden for later
        // logs.
        postfixView.setVisibility(View.VISIBLE);

        // Only the four listed types are handled. Any other value leaves the postfix visible with
        // whatever text it had before.
        switch (logWrapper.log.leftType) {
            case NORMAL:
                postfixView.setText(R.string.txt_left_msg);
                break;
            case FORCED:
                postfixView.setText(R.string.txt_left_msg_forced);
                break;
            case BOMB:
                postfixView.setText(R.string.txt_left_msg_bomb);
                break;
            case INVISIBLE:
                postfixView.setVisibility(View.GONE);
                break;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so the message view is hidden in
        // either case.
        if (!TextUtils.isEmpty(logWrapper.log.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(logWrapper.log.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
