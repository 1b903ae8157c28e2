/*
 * Shows a question posted by a user, with the sender's profile from the base class and a tappable
 * answer area. The answer area's tag carries the bound log to its listener, which is set once in
 * the constructor. Tapping opens a dialog that shows the question with a text field, and OK sends
 * a non-empty answer to the server for that chat and question.
 */
package com.pellanix.playchat.chat.holder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.model.log.QuestionLogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

public class QuestionHolder extends ProfileViewHolder<QuestionLogWrapper> {
	private final TextView postfixView;
	private final TextView messageView;
	private final View answerView;

	public QuestionHolder(final ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_chat_item_log_question, parent, false));

		postfixView = convertView.findViewById(R.id.textView_postfix);
		messageView = convertView.findViewById(R.id.textView_message);
		answerView = convertView.findViewById(R.id.layout_answer);
		answerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final QuestionLogWrapper log = (QuestionLogWrapper) v.getTag();
				if (null == log) {
					return;
				}
				// Inflated with no parent because the view is handed to the dialog.
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_answer, null);
				final EditText editText = view.findViewById(R.id.editText);
				new AlertDialog.Builder(QuestionHolder.this.convertView.getContext())
						.setTitle(R.string.txt_answer_input)
						.setMessage(log.log.question)
						.setView(view)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Empty input only shows a toast; the dialog still closes, so the
								// user must tap the answer area again.
								if (TextUtils.isEmpty(editText.getText().toString())) {
									Toast.makeText(v.getContext(), R.string.msg_answer_request_force, Toast.LENGTH_SHORT).show();
								} else {
									// The request starts when it is subscribed; the dialog does
									// not wait for its result.
									O.create(C.conn()
											.requestAnswer(
													log.getChatNo(),
													log.log,
													editText.getText().toString()
											)).subscribe();
								}
							}
						})
						.show();
			}
		});
	}

	@Override
	public void update(QuestionLogWrapper log, boolean showNick, boolean showProfileImage) {
		super.update(log, showNick, showProfileImage);
		postfixView.setText(postfixView.getContext().getString(R.string.txt_question_postfix));
		// The question text is inserted into the fmt_question_message format.
		messageView.setText(messageView.getContext().getString(R.string.fmt_question_message, log.log.question));
		answerView.setTag(log);
	}
}
