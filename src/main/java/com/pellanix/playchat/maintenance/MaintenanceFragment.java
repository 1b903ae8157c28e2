/*
 * Shows a maintenance banner whose visibility and title follow the activity-scoped
 * MaintenanceViewModel, which mirrors MaintenanceManager. The close icon clears the notice in the
 * manager, and the view model then hides the banner. Tapping the text opens a dialog with the full
 * notice.
 */
package com.pellanix.playchat.maintenance;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.model.Maintenance;
import com.pellanix.playchat.databinding.FragmentMaintenanceBinding;

import net.sylania.memberplay.model.OptionalModel;

public class MaintenanceFragment extends BaseFragment {

  private FragmentMaintenanceBinding binding;
  private MaintenanceViewModel viewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to the activity rather than this fragment, so every fragment of that activity asking
    // for it gets the same instance.
    this.viewModel = ViewModelProviders.of(getActivity()).get(MaintenanceViewModel.class);
    // The view model's onCreate and onDestroy then follow this fragment's lifecycle, opening and
    // closing its subscription to the manager.
    getLifecycle().addObserver(viewModel);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil
        .inflate(inflater, R.layout.fragment_maintenance, container, false);
    binding.imageViewMaintenanceClose
        .setOnClickListener(v -> MaintenanceManager.getInstance().close());
    binding.textViewMaintenance.setOnClickListener(v -> showDialog());
    // Observed with the view lifecycle, so these observers go away with the view and are added
    // again for a new one.
    viewModel.layoutVisibility.observe(getViewLifecycleOwner(), visibility -> {
      binding.layoutMaintenance.setVisibility(visibility);
    });
    viewModel.title.observe(getViewLifecycleOwner(), title -> {
      binding.textViewMaintenance.setText(title);
    });
    return binding.getRoot();
  }

  private void showDialog() {
    OptionalModel<Maintenance> optional = viewModel.getModel();
    if (optional.isNull()) {
      return;
    }

    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.txt_notice)
        .setMessage(optional.value.title + "\n\n" + optional.value.message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
