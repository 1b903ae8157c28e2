/*
 * Holds the Hall of Fame entries across pages together with the cursor for the next request. Each
 * request sends the total of the last item received so far. A successful result is appended to the
 * live list on the main thread.
 */
package com.pellanix.playchat.halloffame;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sylania.memberplay.model.ChatOpen;

public class HallOfFameViewModel extends ViewModel {
    public final MutableLiveData<List<ChatOpen>> chatOpenList = new MutableLiveData<>();

    /**
     * -1 before any page. Afterwards it is the topInfo.total of the last item received.
     */
    private int nextTotal = -1;

    public HallOfFameViewModel() {
        chatOpenList.setValue(Collections.emptyList());
    }

    public Single<List<ChatOpen>> requestHallOfFame() {
        // The list changes only on success, after switching to the main thread, which setValue
        // requires.
        return O.createSingle(C.conn().requestHallOfFame(nextTotal))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::updateList);
    }

    private void updateList(List<ChatOpen> list) {
        // Each page is added to those before, so a re-created screen gets every page loaded.
        List<ChatOpen> all = new ArrayList<>(chatOpenList.getValue());
        all.addAll(list);
        chatOpenList.setValue(all);

        // An empty page leaves the cursor unchanged, so the next request repeats the same cursor.
        if (list.size() > 0) {
            nextTotal = list.get(list.size() - 1).topInfo.total;
        }
    }

}
