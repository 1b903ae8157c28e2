/*
 * Shows a dice roll log. For the first three seconds after the log's creation time it plays a GIF,
 * then swaps the GIF for the rolled value. The wrapper is stored as the GIF view's tag, and
 * updateAnimation reads it back each time, including from its own delayed re-run.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.DiceLogWrapper;
import com.pellanix.playchat.common.C;

import pl.droidsonroids.gif.GifImageView;

public class DiceHolder extends ProfileViewHolder<DiceLogWrapper> {

    private final TextView postfixView;

    private final TextView messageView;

    private final GifImageView gifDiceView;

    public DiceHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_dice, parent, false));
        postfixView = convertView.findViewById(R.id.textView_postfix);
        messageView = convertView.findViewById(R.id.textView_message);
        gifDiceView = convertView.findViewById(R.id.gif_dice);
    }

    @Override
    public void update(DiceLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        // The postfix shows the dice size from the log, formatted through fmt_dice_postfix.
        postfixView.setText(postfixView.getContext().getString(R.string.fmt_dice_postfix, logWrapper.log.size));

        // The delayed callback reads the wrapper from the tag instead of capturing it. So if the
        // view is rebound before the callback fires, it evaluates the newest log.
        gifDiceView.setTag(logWrapper);

        updateAnimation();
    }

    private void updateAnimation() {

        DiceLogWrapper wrapper = (DiceLogWrapper) gifDiceView.getTag();
        // Example: created at 100 s and now 101 s gives 100 + 3 − 101 = 2, so the GIF shows and a
        // re-check runs after 100 + 2000 = 2100 ms. At 103 s or later the delay is 0 or less and
        // the value appears.
        int secondDelay = wrapper.getCreateSeconds() + 3 - C.currentSeconds();

        if (0 < secondDelay) {
            gifDiceView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);

            gifDiceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAnimation();
                }
            }, 100 + secondDelay * 1000);

        } else {
            messageView.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the numeric value into text for setText.
            messageView.setText(wrapper.log.value + "");
            gifDiceView.setVisibility(View.GONE);
        }
    }
}
