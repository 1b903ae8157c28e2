/*
 * Turns the manager's notice stream into LiveData for a banner: a visibility value and a title,
 * plus the last notice for callers such as the dialog. The subscription opens on ON_CREATE and is
 * disposed on ON_DESTROY of whatever lifecycle this is observing.
 */
package com.pellanix.playchat.maintenance;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;
import android.view.View;

import com.pellanix.playchat.common.model.Maintenance;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.OptionalModel;

@SuppressWarnings("WeakerAccess")
public class MaintenanceViewModel extends ViewModel implements LifecycleObserver {

  public final MutableLiveData<Integer> layoutVisibility = new MutableLiveData<>();
  public final MutableLiveData<String> title = new MutableLiveData<>();
  private OptionalModel<Maintenance> model = OptionalModel.empty();

  private Disposable maintenanceDisposable;

  public MaintenanceViewModel() {
    // Hidden until a notice with a value arrives.
    layoutVisibility.setValue(View.GONE);
  }

  public OptionalModel<Maintenance> getModel() {
    return model;
  }

  private void onMaintenance(OptionalModel<Maintenance> model) {
    this.model = model;

    if (model.isNull()) {
      layoutVisibility.setValue(View.GONE);
      return;
    }

    // The title changes only for a present notice, so hiding keeps the previous title in place.
    title.setValue(model.value.title);
    layoutVisibility.setValue(View.VISIBLE);
  }

  @SuppressWarnings("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate() {
    // Values are moved to the main thread because LiveData.setValue must be called there.
    maintenanceDisposable =
        MaintenanceManager.getInstance()
            .getMaintenance()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMaintenance);
  }

  @SuppressWarnings("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    maintenanceDisposable.dispose();
  }
}
