/*
 * Base class for fragments, mirroring BaseActivity. It wraps Rx streams with a lazily created
 * loading dialog, collects Rx disposables and Reactive Streams subscriptions, and releases both
 * when the view is destroyed. It also forwards permission results to AndroidPermissionHelper2
 * through the host activity.
 */
package com.pellanix.playchat.common;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.pellanix.playchat.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class BaseFragment extends Fragment {
    private ProgressDialog pd = null;

    private CompositeDisposable compositeDisposable= new CompositeDisposable();
    private List<Subscription> subscriptionList = new ArrayList<Subscription>();

    /**
     * doFinally hides the dialog on completion, error or disposal, so the dialog also closes when
     * the subscriber disposes early.
     */
    public <T> Observable<T> loadingComposer(Observable<T> from) {
        return from
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> showLoading())
                .doFinally(this::hideLoading);
    }

    public <T> Single<T> loadingComposer(Single<T> from) {
        return from
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> showLoading())
                .doFinally(this::hideLoading);
    }

    /**
     * Reuses one non-cancelable dialog; showing it needs an attached activity, since it is built
     * from getActivity().
     */
    protected void showLoading() {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.txt_loading));
        }
        pd.show();
    }

    protected void hideLoading() {
        if (pd == null) {
            return;
        }
        pd.dismiss();
    }

    public BaseActivity getBaseActivity() {
        // The cast fails unless the host activity extends BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void disposable(Disposable d){
        compositeDisposable.add(d);
    }

    public void disposable(Subscription s){
        subscriptionList.add(s);
    }

    /**
     * Hook with no default behavior; subclasses override it to react when their tab is selected
     * again.
     */
    public void onTabReselected(){}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        C.log("baseFragment disposable:"+compositeDisposable.size()+","+getClass().getName());
        // Cleared rather than disposed, so a view re-created from the back stack can add new ones.
        compositeDisposable.clear();

        for(Subscription s:subscriptionList){
            s.cancel();
        }
        subscriptionList.clear();

        if(pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes through getBaseActivity, so the host must be a BaseActivity.
        AndroidPermissionHelper2.onRequestPermissionsResult(getBaseActivity(), requestCode, permissions, grantResults);
    }
}
