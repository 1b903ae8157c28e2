/*
 * Builds a vote-creation dialog for one chat the first time it is shown and reuses it on later
 * calls. The dialog holds a title field, a list of option names edited through VoteItemAdapter,
 * and a spinner of fixed durations. On OK it checks the title and options, then sends the chat
 * number, title, the adapter's current item list and the chosen duration in milliseconds through
 * the connection. onDestroy ends the adapter's subscriptions and dismisses the dialog.
 */
package com.pellanix.playchat.chat.vote;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VoteHelper {

  private final long chatNo;

  public VoteHelper(long chatNo) {
    this.chatNo = chatNo;
  }

  private AlertDialog dialog;
  private VoteItemAdapter voteItemAdapter;

  /**
   * Durations in milliseconds, in spinner order; the spinner's selected position indexes this
   * array directly, so labels and values line up because both are built from it.
   */
  private static final long[] VOTE_TIMES = {
      TimeUnit.SECONDS.toMillis(10),
      TimeUnit.SECONDS.toMillis(30),
      TimeUnit.MINUTES.toMillis(1),
      TimeUnit.MINUTES.toMillis(10),
      TimeUnit.MINUTES.toMillis(30)
  };

  public void showDialog(BaseActivity activity) {
    // The cached dialog keeps its views, so a typed title and options survive between showings.
    if (dialog == null) {
      View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_vote, null, false);
      final EditText titleView = layout.findViewById(R.id.editText_title);
      voteItemAdapter = new VoteItemAdapter(activity);
      RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      recyclerView.setAdapter(voteItemAdapter);
      recyclerView.setNestedScrollingEnabled(false);

      final AppCompatSpinner timeView = layout.findViewById(R.id.spinner);

      List<String> timeNames = new ArrayList<>();
      for (long time : VOTE_TIMES) {
        timeNames.add(activity.getString(R.string.fmt_vote_time, Utils.getTimePretty(activity, time)));
      }

      timeView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, timeNames));
      // set after the adapter, which resets the selection
      timeView.setSelection(1);

      dialog = new AlertDialog.Builder(activity)
          .setTitle(R.string.txt_vote)
          .setView(layout)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // An empty title or fewer than two options shows a toast and sends no request.
              if (TextUtils.isEmpty(titleView.getText().toString())) {
                Toast.makeText(activity, R.string.msg_vote_title_force, Toast.LENGTH_SHORT).show();
                return;
              } else if (voteItemAdapter.items.size() < 2) {
                Toast.makeText(activity, R.string.msg_vote_item_more, Toast.LENGTH_SHORT).show();
                return;
              }

              // For example, position 3 selects ten minutes, 600000 ms.
              long time = VOTE_TIMES[timeView.getSelectedItemPosition()];

              // The request starts on subscribe; its result is not handled here.
              O.create(
                  C.conn().requestVote(
                      chatNo,
                      titleView.getText().toString(),
                      voteItemAdapter.items,
                      time)
              ).subscribe();

            }
          })
          .setNegativeButton(android.R.string.cancel, null)
          .create();
    }

    dialog.show();
  }

  /**
   * Both stay null until showDialog first runs.
   */
  public void onDestroy() {
    if (voteItemAdapter != null) {
      voteItemAdapter.onDestroy();
    }

    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
