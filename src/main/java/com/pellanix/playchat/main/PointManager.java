/*
 * Keeps the account's latest point data in a processor and refreshes it from the server in three
 * ways: on each login-state emission, after each mining, video mining or point send call, and on a
 * timer aimed at the next mining time. Every server result passes through updatePointInfo. That
 * method publishes the result, rearms the single refresh timer and, when the point total changed,
 * shows a centered toast with the difference. The timer's own refresh also goes through
 * updatePointInfo, so each answer schedules the next refresh and refreshes keep repeating.
 */
package com.pellanix.playchat.main;

import android.view.Gravity;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.concurrent.TimeUnit;

import net.sylania.memberplay.model.AccountPointInfo;
import net.sylania.memberplay.model.AccountPointVideoInfo;

public class PointManager {
    /**
     * Created on the first getInstance call and kept for the process, so the constructor's login
     * subscription is registered only once.
     */
    private static PointManager instance;
    public static PointManager getInstance() {
        if (instance == null) {
            instance = new PointManager();
        }
        return instance;
    }

    /**
     * Holds the most recent point data and replays it to new subscribers; updatePointInfo reads
     * getValue as the previous value to compute the toast's difference.
     */
    public final BehaviorProcessor<AccountPointVideoInfo> pointInfo = BehaviorProcessor.create();

    private PointManager() {
        // Every emission from the login behavior, whatever its boolean value, triggers a point
        // info request whose result flows into updatePointInfo.
        ChatManager.getInstance().getLoginBehavior(true)
                .subscribe(aBoolean -> {
                    pointInfo()
                            .subscribe(O::ignore, O::ignore);
                });
    }

    public void updatePointInfo(AccountPointVideoInfo accountPointInfo) {
        AccountPointInfo old = pointInfo.getValue();
        pointInfo.onNext(accountPointInfo);
        resetTimerIfNeeded(accountPointInfo);
        // No toast for the first value, where old is null, or for an unchanged total. Example: old
        // 100 and new 70 give change -30 and the removal text with 30 and 70; old 70 and new 100
        // give the added text with 30 and 100.
        if (old != null && old.accountPoint.point != accountPointInfo.accountPoint.point) {
            int change = accountPointInfo.accountPoint.point - old.accountPoint.point;
            if (change == 0) {
                return;
            }
            // Posted to the main thread handler so the toast is built there, whatever thread
            // delivers the update.
            C.mainHandler().post(() -> {
                String text;
                if (change < 0) {
                    text = C.context()
                            .getString(R.string.fmt_point_change_del, change * -1, accountPointInfo.accountPoint.point);
                } else {
                    text = C.context()
                            .getString(R.string.fmt_point_change_add, change, accountPointInfo.accountPoint.point);
                }
                Toast toast = Toast.makeText(C.context(), text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            });
        }
    }

    private Disposable timerSubscription;
    // Re-request the point info once the next mining time is reached (at least one second from now).
    private void resetTimerIfNeeded(AccountPointInfo accountPointInfo) {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            // Disposing the old timer keeps at most one pending refresh.
            timerSubscription.dispose();
        }
        // Delay example: next mining at 5000 ms and server time 3200 ms gives 1800 ms; any gap
        // under 1000 ms, including a next mining time already past, waits 1000 ms.
        timerSubscription = Observable.timer(
                Math.max(accountPointInfo.getNextMiningMillis() - accountPointInfo.serverTimeMillis, 1000),
                TimeUnit.MILLISECONDS, O.job()).subscribe(aLong -> {
                            pointInfo()
                                    .subscribe(O::ignore, O::ignore);
                });
    }

    /**
     * Results of mining, video mining, point info and point send all go through updatePointInfo,
     * so pointInfo subscribers and the refresh timer see them.
     */
    public Single<AccountPointVideoInfo> pointMining() {
        return O.createSingle(C.conn().requestPointMining())
                .doOnSuccess(this::updatePointInfo);
    }

    public Single<AccountPointVideoInfo> pointVideoMining(String rewardType, int rewardAmount) {
        return O.createSingle(C.conn().requestVideoMining(rewardType, rewardAmount))
                .doOnSuccess(this::updatePointInfo);
    }

    public Observable<AccountPointVideoInfo> pointInfo() {
        return O.create(C.conn().requestPointInfo())
                .doOnNext(this::updatePointInfo);
    }

    public Observable<AccountPointVideoInfo> requestPointSend(long chatNo, long accountNo, int point) {
        return O.create(C.conn().requestPointSend(chatNo, accountNo, point))
                .doOnNext(this::updatePointInfo);
    }
}
