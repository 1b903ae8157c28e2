/*
 * Base class for the app's activities. It keeps static records of the resumed activity, its
 * visibility and a snackbar anchor view, all set in onResume and cleared in onPause. It supplies
 * loading-dialog wrappers for Rx streams, sets up the Adlib banner and split view based on a
 * stream of ad-clear timestamps, and forwards lifecycle calls to the ad manager. Rx disposables
 * and Reactive Streams subscriptions registered through disposable() are released in onDestroy,
 * and permission results are passed on to AndroidPermissionHelper2.
 */
package com.pellanix.playchat.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.pellanix.playchat.PhoneAuthDialogActivity;
import com.pellanix.playchat.R;
import com.pellanix.playchat.ads.SubAdlibAdViewAdmob;
import com.pellanix.playchat.ads.SubAdlibAdViewCauly;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.profile.form.ProfileFormActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.tnkfactory.ad.TnkSession;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.Control;

import org.reactivestreams.Subscription;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code passed with the phone-authentication activity, so its result comes back tagged
     * with this value.
     */
    private static final int REQUEST_PHONE_AUTH = 2030;

    /**
     * Set to this activity in onResume and cleared in onPause, so it is null while no BaseActivity
     * is resumed.
     */
    private static BaseActivity currentActivity = null;
    private static View snackBarView = null;
    private static boolean visible;
    private FirebaseAnalytics mTracker;
    private ProgressDialog pd = null;
    private AdlibManager adlibManager;
    /**
     * Guards the platform binding in initAds so it runs once per activity even though the ad-clear
     * stream can emit many times.
     */
    private boolean adsInitialized = false;
    private View adSplit;
    /**
     * Class name of the ad view that last made the split view visible; goneAdSplit hides the split
     * only for that same class.
     */
    private String nowShowAdClassName = null;

    /**
     * Both collections are released together in onDestroy; the two disposable() overloads feed
     * them.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private List<Subscription> subscriptionList = new ArrayList<Subscription>();

    public FirebaseAnalytics getTracker() {
        return mTracker;
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void startMarket() {
        startMarket("com.pellanix.playchat");
    }

    public void startMarket(String packageName) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * showLoading runs on the thread that subscribes, so subscribe from the main thread; the
     * dialog is hidden after onComplete or onError reaches downstream.
     */
    public <T> Observable<T> loadingTransformer(Observable<T> from) {
        return from
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> showLoading())
                .doAfterTerminate(() -> {
                    hideLoading();
                })
                ;
    }

    /**
     * This variant hides the dialog on each emitted item, and at termination for a stream that
     * fails or ends with none.
     */
    public <T> Flowable<T> loadingTransformer(Flowable<T> from) {
        return from
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> showLoading())
                .doOnNext(o -> {
                    hideLoading();
                })
                .doAfterTerminate(this::hideLoading);
    }

    /**
     * Hides the dialog after success or error, the same way as the Observable variant.
     */
    public <T> Single<T> loadingTransformer(Single<T> from) {
        return from
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> showLoading())
                .doAfterTerminate(() -> {
                    hideLoading();
                })
                ;
    }

    public static void setSnackBarView(View snackBarView) {
        BaseActivity.snackBarView = snackBarView;
    }

    public static View getSnackBarView() {
        return snackBarView;
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it for every later show.
     */
    private void showLoading() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.txt_loading));
        }
        pd.show();
    }

    private void hideLoading() {
        // No-op when nothing was ever shown.
        if (pd == null) {
            return;
        }
        pd.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        // The manager gets this activity's onResume, onPause and onDestroy calls below.
        adlibManager.onCreate(this);
        adlibManager.setAdlibTestMode(false);

        mTracker = FirebaseAnalytics.getInstance(this);
        TnkSession.initInstance(this);
        // The token is passed as the TnkSession user name.
        TnkSession.setUserName(this, C.getToken()); // userName 설정
    }

    /**
     * Shows the split when AD_SPLIT_ALL is on, or when the flag matching the given class is on;
     * example: ALL off, ADMOB on, Cauly class given, so the split is GONE and nowShowAdClassName
     * stays unchanged.
     */
    public void showAdSplit(String adClassName) {
        if (adSplit == null) {
            return;
        }
        C.log("showAdSplit:" + adClassName);

        int visibility = View.GONE;
        if(C.getControl().isOn(Control.Flag.AD_SPLIT_ALL)){
            visibility = View.VISIBLE;
            nowShowAdClassName = adClassName;
        }else{
            if (C.getControl().isOn(Control.Flag.AD_SPLIT_ADMOB) && adClassName.equals(SubAdlibAdViewAdmob.class.getName())) {
                nowShowAdClassName = adClassName;
                visibility = View.VISIBLE;
            }
            if (C.getControl().isOn(Control.Flag.AD_SPLIT_CAULY) && adClassName.equals(SubAdlibAdViewCauly.class.getName())) {
                nowShowAdClassName = adClassName;
                visibility = View.VISIBLE;
            }
        }

        adSplit.setVisibility(visibility);
    }

    /**
     * Under AD_SPLIT_ALL the split stays visible and only the record is cleared; a class other
     * than the one recorded changes nothing.
     */
    public void goneAdSplit(String adClassName) {
        if (adSplit == null) {
            return;
        }

        C.log("goneAdSplit:" + adClassName + ",nowAdClassName:" + nowShowAdClassName);

        if (nowShowAdClassName != null && nowShowAdClassName.equals(adClassName)) {
            nowShowAdClassName = null;
            if(!C.getControl().isOn(Control.Flag.AD_SPLIT_ALL)) {
                adSplit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs both the ad container and its layout in the current content view, so call after
     * setContentView; otherwise it returns without subscribing.
     */
    protected void initAds(final boolean top) {

        if (findViewById(top ? R.id.ads_top : R.id.ads) == null) {
            return;
        }

        final View adsLayout = findViewById(top ? R.id.layout_ads_top : R.id.layout_ads);
        if (adsLayout == null) {
            return;
        }

        adSplit = findViewById(R.id.view_ad_split);
        if(adSplit != null){
            adSplit.setVisibility(C.getControl().isOn(Control.Flag.AD_SPLIT_ALL) ? View.VISIBLE : View.GONE);
        }

        // The subscription is recorded through the Subscription overload of disposable and
        // cancelled in onDestroy; onBackpressureDrop discards timestamps while the main-thread
        // consumer is busy.
        ChatManager.getInstance().adClearAtSubject
                .onBackpressureDrop()
                .doOnSubscribe(this::disposable)
                .observeOn(O.main())
                .subscribe(ms -> {
                    // A timestamp earlier than now means ad removal has lapsed, so ads show; for
                    // example ms = 0 always shows them.
                    if (ms < System.currentTimeMillis()) {
                        adsLayout.setVisibility(View.VISIBLE);
                        if (!adsInitialized) {
                            AdlibConfig.getInstance().bindPlatform("ADMOB", "com.pellanix.playchat.ads.SubAdlibAdViewAdmob");
                            AdlibConfig.getInstance().bindPlatform("ADMIXER", "com.pellanix.playchat.ads.SubAdlibAdViewAdmixer");
                            AdlibConfig.getInstance().bindPlatform("CAULY", "com.pellanix.playchat.ads.SubAdlibAdViewCauly");
                            AdlibConfig.getInstance().bindPlatform("TNK", "com.pellanix.playchat.ads.SubAdlibAdViewTNK");
                            adlibManager.setAdsContainer(top ? R.id.ads_top : R.id.ads);
                            adsInitialized = true;
                        }
                    } else {
                        adsLayout.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * 광고제거 회원이 아닌 경우에만 광고가 뜬다.
     */
    public void loadFullInterstitialAd() {

        // Takes only the first timestamp, so the check runs once per call and then completes.
        ChatManager.getInstance().adClearAtSubject
                .onBackpressureDrop()
                .firstElement()
                .observeOn(O.main())
                .subscribe(ms -> {
                    if (ms < System.currentTimeMillis()) {
                        loadFullInterstitialAdForce();
                    } else {
                        C.log("ad clear set!");
                    }
                });
    }

    public void loadFullInterstitialAdForce() {
        adlibManager.loadFullInterstitialAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        adlibManager.onResume(this);
        visible = true;
        // Reports getScreenName to analytics on every resume.
        mTracker.setCurrentScreen(this, getScreenName(), null);
    }

    /**
     * Defaults to the concrete class name; subclasses may override to report a different screen
     * name.
     */
    public String getScreenName() {
        return getClass().getName();
    }

    /**
     * Pairs with onOptionsItemSelected, where the home button finishes this activity.
     */
    public void enableHomeBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        adlibManager.onDestroy(this);
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (pd != null) {
            pd.dismiss();
        }
        // Disposed rather than cleared, so a disposable added after this point is disposed
        // immediately.
        compositeDisposable.dispose();

        for (Subscription s : subscriptionList) {
            s.cancel();
        }
        subscriptionList.clear();
    }

    @Override
    protected void onPause() {
        adlibManager.onPause(this);
        super.onPause();
        // Clears the static state so other code does not reach a paused activity or its views.
        BaseActivity.setSnackBarView(null);
        visible = false;
        currentActivity = null;
    }

    public static boolean isVisibleActivity() {
        return visible;
    }

    public void openPointReward() {
        // Without a token, no reward list is shown.
        if (C.getToken() == null) {
            return;
        }
        TnkSession.popupAdList(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets AndroidPermissionHelper2 complete any pending permission Single.
        AndroidPermissionHelper2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void disposable(Disposable d) {
        compositeDisposable.add(d);
    }

    public void disposable(Subscription s) {
        subscriptionList.add(s);
    }


    public void startPhoneAuthActivity() {
        startActivityForResult(PhoneAuthDialogActivity.newIntent(getApplicationContext()), REQUEST_PHONE_AUTH);
    }

    public void startMasterProfileFormActivity() {
        startActivity(ProfileFormActivity.newIntentForMaster(this));
    }
}
