/*
 * Renders an answer log under the base profile row. A postfix names the nick of the member who
 * asked the question. The message line is either a fixed "right" text or a formatted text that
 * includes the given answer, chosen by the wrapper's isRight.
 */
package com.pellanix.playchat.chat.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.AnswerLogWrapper;

import net.sylania.memberplay.model.Member;

public class AnswerHolder extends ProfileViewHolder<AnswerLogWrapper> {

    private final TextView postfixView;

    private final TextView messageView;

    public AnswerHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_item_log_answer, parent, false));
        postfixView = convertView.findViewById(R.id.textView_postfix);
        messageView = convertView.findViewById(R.id.textView_message);
    }

    @Override
    public void update(AnswerLogWrapper logWrapper, boolean showNick, boolean showProfileImage) {
        super.update(logWrapper, showNick, showProfileImage);

        // The nick comes from the question's author, not from the user who answered.
        Member member = logWrapper.log.question.user.profile.member;

        postfixView.setText(postfixView.getContext().getString(R.string.fmt_answer_postfix, member.nick));

        // When isRight is false, the answer string is inserted into the fmt_answer_left format.
        if (logWrapper.isRight())
            messageView.setText(messageView.getContext().getString(R.string.txt_answer_right));
        else
            messageView.setText(messageView.getContext().getString(R.string.fmt_answer_left, logWrapper.log.answer));
    }
}
