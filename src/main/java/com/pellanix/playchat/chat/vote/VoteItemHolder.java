/*
 * One editable option row. Each text change sends the row's adapter position and new text to
 * titleSubject, and the delete icon sends the position to delSubject. Because setText fires the
 * watcher, update also sends the bound text back through titleSubject.
 */
package com.pellanix.playchat.chat.vote;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class VoteItemHolder extends RecyclerView.ViewHolder {

  private final EditText editText;

  public VoteItemHolder(ViewGroup parent,
              final PublishProcessor<Pair<Integer, String>> titleSubject,
              final PublishProcessor<Integer> delSubject) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_vote_item, parent, false));

    editText = itemView.findViewById(R.id.editText);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        titleSubject.onNext(new Pair<>(getAdapterPosition(), editable.toString()));
      }
    });

    itemView.findViewById(R.id.imageView_del).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The adapter's delete stream ignores NO_POSITION.
        delSubject.onNext(getAdapterPosition());
      }
    });
  }

  public void update(String name) {
    editText.setText(name);
  }
}
