/*
 * Row for mafia-game notices that shows the notice text and, when the log carries button text, a
 * button that opens the mafia menu for that log's chat through MafiaHelper. The click listener is
 * created once per holder, so update stores the current log in the button's tag and the listener
 * reads it back at click time.
 */
package com.pellanix.playchat.chat.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.MafiaNoticeWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.mafia.MafiaHelper;

public class MafiaNoticeHolder extends LogViewHolder<MafiaNoticeWrapper> {
    private final TextView message;
    private final Button button;

    public MafiaNoticeHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_chat_item_log_mafia_notice, parent, false));
        message = convertView.findViewById(R.id.textView_message);
        button = convertView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BaseActivity activity = BaseActivity.getCurrentActivity();
                if (activity == null) {return;}
                // The tag was set by the latest update, so this is the row's current log, not the
                // one present when the holder was built.
                MafiaNoticeWrapper log = (MafiaNoticeWrapper)v.getTag();
                MafiaHelper.requestMenu(activity, log.getChatNo(), false);
            }
        });
    }

    @Override
    public void update(MafiaNoticeWrapper log, boolean showNick, boolean showProfileImage) {
        message.setText(log.getMessage());
        button.setTag(log);
        // Empty or null button text hides the button entirely.
        if (TextUtils.isEmpty(log.log.button)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(log.log.button);
        }
    }
}
