/*
 * Shows a game message log whose HTML body stays hidden behind a progress bar for the log's own
 * loadingMillis after creation. The delay is computed in whole seconds, and updateAnimation
 * re-posts itself on the progress bar until the time has passed. It reads the wrapper from the
 * bar's tag each time, so a rebind is honored.
 */
package com.pellanix.playchat.chat.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.GameMessageWrapper;
import com.pellanix.playchat.common.C;

public class GameMessageHolder extends ProfileViewHolder<GameMessageWrapper> {

    private final TextView postfixView;

    private final TextView messageView;

    private final View progressBar;

    public GameMessageHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_game_message, parent, false));
        postfixView = convertView.findViewById(R.id.textView_postfix);
        messageView = convertView.findViewById(R.id.textView_message);
        progressBar = convertView.findViewById(R.id.progressBar);
    }

    @Override
    public void update(GameMessageWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        postfixView.setText(logWrapper.log.postfix);
        progressBar.setTag(logWrapper);
        // Html.fromHtml renders the log's messageHtml as styled text. The text is set before the
        // visibility is decided, so it is ready when revealed.
        messageView.setText(Html.fromHtml(logWrapper.log.messageHtml));

        updateAnimation();
    }

    private void updateAnimation() {

        GameMessageWrapper wrapper = (GameMessageWrapper) progressBar.getTag();
        // The (int) cast truncates loadingMillis to whole seconds. For example, 2500 ms gives 2 s,
        // and a value under 1000 gives 0, so the message appears at once.
        int secondDelay = wrapper.getCreateSeconds() + (int) (wrapper.log.loadingMillis / 1000) - C.currentSeconds();

        if (0 < secondDelay) {
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the message's space while it loads, so the row height does not jump
            // when the message shows.
            messageView.setVisibility(View.INVISIBLE);

            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAnimation();
                }
            }, 100 + secondDelay * 1000);

        } else {
            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
