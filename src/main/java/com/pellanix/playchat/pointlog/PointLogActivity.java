/*
 * Shows the point log as a paged list with date headers. The first page loads on creation. Later
 * pages are requested when the footer row emits through the adapter's more processor, and the
 * adapter's loading flag stops requests from overlapping. The view model's LiveData sets the list
 * contents and whether the empty text or the list is shown.
 */
package com.pellanix.playchat.pointlog;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateFormat;
import android.view.View;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.databinding.ActivityPointLogBinding;
import com.pellanix.playchat.main.profile.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PointLogActivity extends BaseActivity {

  public static Intent newIntent(Context context) {
    return new Intent(context, PointLogActivity.class);
  }

  private PointLogViewModel viewModel;
  private Adapter adapter;


  public static String getYmd(long time) {
    // Formats epoch millis as a local date; the adapter uses this string both as header text and
    // as the key for header ids.
    return DateFormat.format("yyyy-MM-dd", time).toString();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.viewModel = ViewModelProviders.of(this)
        .get(PointLogViewModel.class);

    ActivityPointLogBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_point_log);
    enableHomeBackButton();

    this.adapter = new Adapter();
    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    binding.recyclerView.addItemDecoration(new DividerDecoration(this));
    StickyRecyclerHeadersDecoration headersDecoration =
        new StickyRecyclerHeadersDecoration(adapter);
    binding.recyclerView.addItemDecoration(headersDecoration);

    adapter.more.onBackpressureDrop()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::disposable)
        .subscribe(position -> {
          // The flag is set on subscribe and cleared after the request ends, so a second footer
          // signal during a request is ignored.
          if (adapter.isLoading()) {
            // already loading.
            return;
          }

          viewModel.requestPointLog()
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(disposable -> {
                // Rebinding the whole list lets the footer show the current loading state.
                adapter.setLoading(true);
                adapter.notifyDataSetChanged();
              })
              .doAfterTerminate(() -> {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
              })
              .subscribe();
        });

    viewModel.setList.observe(this, list -> {
      adapter.setList(list);
      adapter.notifyDataSetChanged();
    });

    // Only a first-page response sets emptyVisible, so this switch happens on that response.
    viewModel.emptyVisible.observe(this, visible -> {
      if (visible) {
        binding.textViewEmpty.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.GONE);
      } else {
        binding.textViewEmpty.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.VISIBLE);
      }
    });

    // The first page uses the activity's loading transformer instead of the footer's loading flag.
    viewModel.requestPointLog()
        .compose(this::loadingTransformer)
        .subscribe();
  }
}
