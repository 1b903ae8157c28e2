/*
 * Holds the current maintenance notice in one shared instance: route updates set it, close clears
 * it, and each subscriber gets the latest value when it subscribes.
 */
package com.pellanix.playchat.maintenance;

import com.pellanix.playchat.common.model.Maintenance;
import com.pellanix.playchat.common.model.Route;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

import net.sylania.memberplay.model.OptionalModel;

public class MaintenanceManager {

  private static MaintenanceManager instance;

  public static MaintenanceManager getInstance() {
    if (instance == null) {
      instance = new MaintenanceManager();
    }
    return instance;
  }

  /**
   * Starts empty, so a subscriber arriving before any route gets an empty value instead of
   * waiting.
   */
  private final BehaviorProcessor<OptionalModel<Maintenance>> maintenance =
      BehaviorProcessor.createDefault(OptionalModel.empty());

  public Flowable<OptionalModel<Maintenance>> getMaintenance() {
    return maintenance.onBackpressureDrop();
  }

  public void onRoute(Route route) {
    // route.maintenance is wrapped as it is, with no check here.
    maintenance.onNext(new OptionalModel<>(route.maintenance));
  }

  public void close() {
    maintenance.onNext(OptionalModel.empty());
  }
}
