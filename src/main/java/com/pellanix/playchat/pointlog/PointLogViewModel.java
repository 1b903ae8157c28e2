/*
 * Loads point log pages and exposes the accumulated list and an empty flag. lastCreatedAt is the
 * page cursor: while it is below zero a response replaces the list, otherwise the response is
 * appended.
 */
package com.pellanix.playchat.pointlog;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sylania.memberplay.model.PointLog;

public class PointLogViewModel extends ViewModel {

  public final MutableLiveData<List<PointLog>> setList = new MutableLiveData<>();
  public final MutableLiveData<Boolean> emptyVisible = new MutableLiveData<>();

  /**
   * -1 means no page with items has been loaded yet.
   */
  private long lastCreatedAt = -1;

  public PointLogViewModel() {
    this.setList.setValue(Collections.emptyList());
    this.emptyVisible.setValue(true);
  }

  public Single<List<PointLog>> requestPointLog() {
    return O.createSingle(C.conn().requestPointLog(lastCreatedAt))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess(list -> {
          if (lastCreatedAt < 0) {
            setList.setValue(list);

            if (list.size() > 0) {
              emptyVisible.setValue(false);
            } else {
              emptyVisible.setValue(true);
            }
          } else {
            // Later pages join the whole list, so a re-created screen gets every page loaded.
            List<PointLog> all = new ArrayList<>(setList.getValue());
            all.addAll(list);
            setList.setValue(all);
          }
          if (list.size() > 0) {
            // The cursor becomes the createdAt of the last item, so a page ending at time T makes
            // the next call pass T. An empty page leaves the cursor unchanged, so after an empty
            // first page later responses keep replacing the list.
            lastCreatedAt = list.get(list.size()-1).createdAt;
          }
        });
  }
}
