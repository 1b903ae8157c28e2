/*
 * Builds the "more" tab: the point balance and a mining button, a rewarded video ad button, the
 * phone authentication status, a three-column grid of menu actions and several underlined links.
 * Point data arrives on PointManager's pointInfo stream and is drawn by updateUI, while
 * ChatManager's login, phone and auth streams all redraw the phone row through updatePhoneUI. Grid
 * taps arrive as adapter positions, are mapped to items and dispatched by a switch. The rewarded
 * ad instance is fetched asynchronously from onCreate, so resume, pause and load requests that
 * come before it exists are kept in flags and replayed once it arrives.
 */
package com.pellanix.playchat.main.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.TabActivity;
import com.pellanix.playchat.WebViewActivity;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.common.AndroidPermissionHelper2;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.halloffame.HallOfFameActivity;
import com.pellanix.playchat.main.PointManager;
import com.pellanix.playchat.pointlog.PointLogActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.AccountPointVideoInfo;
import net.sylania.memberplay.model.PurchaseItem;

public class MoreFragment extends BaseFragment {

    private Button buttonPointMining;
    /**
     * Set when onResume runs before the ad instance exists; initRewardedVideoAd replays the resume
     * and clears it.
     */
    private boolean needRewardVideoAdResume = false;
    /**
     * Counterpart of the resume flag for onPause; the two are mutually reset so only the latest
     * lifecycle state is replayed.
     */
    private boolean needRewardVideoAdPause = false;
    /**
     * Set when loadRewardedVideoAd is called too early; the subscriber in onCreate loads the ad
     * once the instance is ready.
     */
    private boolean needLoadRewardedVideoAd = false;
    private TextView textViewPhone;
    private TextView textViewPhoneChange;
    private TextView textViewPoint;
    /**
     * Counts taps on grid items without an action; it lives as long as this fragment instance and
     * is never reset.
     */
    private int emptyCount;
    private MoreGridAdapter adapter;
    private RewardedVideoAd rewardedVideoAd;
    private Button buttonPointVideoAd;
    private TextView textViewPointLog;

    @Override
    public void onResume() {
        C.log("MoreFragment.onResume");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(getBaseActivity());
        } else {
            // No instance yet, so the resume is deferred to initRewardedVideoAd.
            needRewardVideoAdResume = true;
        }
        // A resume cancels any pause still waiting, so a late-arriving instance is not left
        // paused.
        needRewardVideoAdPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        C.log("MoreFragment.onPause");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(getBaseActivity());
        } else {
            needRewardVideoAdPause = true;
        }
        // A pause likewise cancels a pending resume.
        needRewardVideoAdResume = false;
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        C.log("MoreFragment.onCreate");
        // Fetches the ad instance; onCreateView's loadRewardedVideoAd normally runs before this
        // completes, sets needLoadRewardedVideoAd, and the load then happens here.
        initRewardedVideoAd()
                .subscribe(rewardedVideoAd -> {
                    if (needLoadRewardedVideoAd) {
                        loadRewardedVideoAd();
                    }
                });
    }

    /**
     * Gets the MobileAds rewarded video instance on the io scheduler and delivers it on the main
     * thread. The first doOnSuccess replays any deferred resume or pause before storing the
     * instance in the field, and the second installs the listener that reloads after close and
     * credits points on reward.
     */
    private Single<RewardedVideoAd> initRewardedVideoAd() {
        return Single.<RewardedVideoAd>create(e -> e.onSuccess(MobileAds.getRewardedVideoAdInstance(getBaseActivity())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(rewardedVideoAd -> {
                    if (needRewardVideoAdResume) {
                        rewardedVideoAd.resume(getActivity());
                        needRewardVideoAdResume = false;
                    }
                    if (needRewardVideoAdPause) {
                        rewardedVideoAd.pause(getActivity());
                        needRewardVideoAdPause = false;
                    }
                    this.rewardedVideoAd = rewardedVideoAd;
                })
                .doOnSuccess(rewardedVideoAd -> {
                    rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                                   @Override
                                                                   public void onRewardedVideoAdLoaded() {
                                                                       // 광고 로딩이 성공
                                                                   }

                                                                   @Override
                                                                   public void onRewardedVideoAdOpened() {
                                                                       // 광고 열릴 때
                                                                   }

                                                                   @Override
                                                                   public void onRewardedVideoStarted() {
                                                                       //광고 시작할때
                                                                   }

                                                                   @Override
                                                                   public void onRewardedVideoAdClosed() {
                                                                       // 광고가 클로즈 됨, 클로즈되면 다시 로딩
                                                                       loadRewardedVideoAd();
                                                                   }

                                                                   @Override
                                                                   public void onRewarded(RewardItem rewardItem) {
                                                                       // 광고를 끝까지 본 사용자에게 보상 처리
                                                                       PointManager.getInstance()
                                                                               .pointVideoMining(rewardItem.getType(), rewardItem.getAmount())
                                                                               .compose(getBaseActivity()::loadingTransformer)
                                                                               .subscribe();
                                                                   }

                                                                   @Override
                                                                   public void onRewardedVideoAdLeftApplication() {
                                                                       //시청 중 나가는 경우
                                                                   }


                                                                   @Override
                                                                   public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                                                       //광고 로딩이 실패
                                                                   }

                                                                   @Override
                                                                   public void onRewardedVideoCompleted() {
                                                                       //광고 시청이 끝난 경우
                                                                   }
                                                               }

                    );
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only destroyed if the asynchronous fetch finished; otherwise there is nothing to
        // release.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(getBaseActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // Mining claims points, then asks the activity to load a full-screen interstitial ad after
        // success.
        buttonPointMining = view.findViewById(R.id.button_point_mining);
        buttonPointMining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointManager.getInstance().pointMining()
                        .compose(getBaseActivity()::loadingTransformer)
                        .subscribe(d -> getBaseActivity().loadFullInterstitialAd());
            }
        });
        // Hidden until updateUI receives the first point info and makes it visible.
        buttonPointMining.setVisibility(View.GONE);

        textViewPoint = view.findViewById(R.id.textView_point);
        // Placeholder text shown until the pointInfo stream emits.
        textViewPoint.setText(R.string.txt_point_notconnect);

        adapter = new MoreGridAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // Taps emitted faster than they are handled are dropped; each position is converted to its
        // grid item before the switch.
        adapter.click.onBackpressureDrop()
                .doOnSubscribe(this::disposable)
                .map(adapter::getItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    switch (item) {
                        case POINT:
                            requestPoint();
                            break;
                        // actionHelp, actionCs and actionStore are static and take the activity,
                        // so they can be called from elsewhere too.
                        case HELP:
                            actionHelp(getBaseActivity());
                            break;
                        case CS:
                            actionCs(getBaseActivity());
                            break;
                        case STORE:
                            actionStore(getBaseActivity());
                            break;
                        // Cycles the push type and redraws the grid, so the push tile shows the
                        // new setting.
                        case PUSH:
                            actionPushChange();
                            break;
                        case HALLOFFAME:
                            startActivity(HallOfFameActivity.newIntent(getBaseActivity()));
                            break;
                        case POINTREWARD:
                            //pointreward액티비티 실행
                            O.createSingle(C.conn().requestPhoneAuthOrThrow())
                                    .compose(getBaseActivity()::loadingTransformer)
                                    .subscribe(s -> {
                                        if(AndroidPermissionHelper2.isGranted(getBaseActivity(), AndroidPermissionHelper2.Permissions.READ_PHONE_STATE)){
                                            // 인증된 사용자
                                            getBaseActivity().openPointReward();
                                        } else {
                                            // Non-cancelable dialog explaining the permission; the
                                            // positive button asks for it and opens point rewards
                                            // only if granted, while a denial or Close does
                                            // nothing further.
                                            new AlertDialog.Builder(getBaseActivity())
                                                    .setTitle(R.string.txt_dialog_permission_title)
                                                    .setMessage(R.string.txt_dialog_permission_message2)
                                                    .setCancelable(false)
                                                    .setNegativeButton(R.string.txt_close, null)
                                                    .setPositiveButton(R.string.txt_set, (dialog, which) -> {
                                                        AndroidPermissionHelper2.requestPermission(getBaseActivity(), AndroidPermissionHelper2.Permissions.READ_PHONE_STATE)
                                                                .compose(getBaseActivity()::loadingTransformer)
                                                                .subscribe(granted -> {
                                                                    if(granted) {
                                                                        getBaseActivity().openPointReward();
                                                                    }
                                                                });
                                                    })
                                                    .show();
                                        }
                                    });
                            break;
                        case ITEM_SHOP:
                            // Passes -1L as the second argument to showMarket.
                            ChatActivity.showMarket(getBaseActivity(), -1L);
                            break;
                        case RULE:
                            startActivity(WebViewActivity.newIntent(getBaseActivity(), getString(R.string.txt_rule), "https://community.example/ArticleList.nhn?search.clubid=10000000&search.menuid=1&search.boardtype=L"));
                            break;
                        // Any item without its own case counts toward the hidden toasts in
                        // actionEmpty.
                        default:
                            actionEmpty();
                            break;
                    }
                });
        //포인트 정보가 오면 UI 갱신
        PointManager.getInstance().pointInfo.onBackpressureDrop()
                .observeOn(O.main())
                .doOnSubscribe(this::disposable)
                .subscribe(this::updateUI);

        buttonPointVideoAd = view.findViewById(R.id.button_point_video_ad);
        // Plays the ad only when the instance exists and has finished loading; otherwise a toast
        // says no video is available.
        buttonPointVideoAd.setOnClickListener(v -> {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                Toast.makeText(getBaseActivity(), R.string.txt_no_video_ad, Toast.LENGTH_SHORT).show();
            }
        });

        textViewPhone = view.findViewById(R.id.textView_phone);

        textViewPhoneChange = view.findViewById(R.id.textView_phone_change);
        // Tapping starts phone authentication only while needAuth is true; the row is otherwise
        // hidden by updatePhoneUI.
        textViewPhoneChange.setOnClickListener(v -> {
            //폰 전화번호 변경
            if (needAuth()) {
                //허용
                getBaseActivity().startPhoneAuthActivity();
            }
        });
        textViewPhoneChange.setVisibility(View.GONE);

        textViewPointLog = view.findViewById(R.id.textView_point_log);
        textViewPointLog.setOnClickListener(v -> {
            startActivity(PointLogActivity.newIntent(getBaseActivity()));
        });
        // Wrapping the text in a u tag and parsing it as HTML renders it underlined like a link.
        textViewPointLog.setText(Html.fromHtml("<u>" + getString(R.string.txt_point_log) + "</u>"));

        TextView textView_terms_paid = view.findViewById((R.id.textView_terms_paid));
        textView_terms_paid.setText(Html.fromHtml("<u>" + getString(R.string.txt_terms_paid) + "</u>"));
        // findViewById on the text view returns the view itself, since its own id matches.
        textView_terms_paid.findViewById(R.id.textView_terms_paid).setOnClickListener(v -> {
            // Paid-service terms and the guide are pages under the gate host shown in the in-app
            // web view.
            startActivity(WebViewActivity.newIntent(getActivity(), getString(R.string.txt_terms_paid), C.getGateHost() + "/terms_paid.html"));
        });

        TextView textView_guide = view.findViewById((R.id.textView_guide));
        textView_guide.setText(Html.fromHtml("<u>" + getString(R.string.txt_guide) + "</u>"));
        textView_guide.setOnClickListener(v -> {
            startActivity(WebViewActivity.newIntent(getActivity(), getString(R.string.txt_guide), C.getGateHost() + "/guide.html"));
        });

        // The login, phone and auth-needed streams all just call updatePhoneUI, which reads the
        // current values from the subjects itself rather than using the emitted value.
        ChatManager.getInstance().getLoginBehavior()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(isLogin -> {
                    updatePhoneUI();
                });
        ChatManager.getInstance().phoneSubject.onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(phone -> {
                    updatePhoneUI();
                });
        ChatManager.getInstance().needPhoneAuthSubject.onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::disposable)
                .subscribe(b -> {
                    updatePhoneUI();
                });

        // Usually runs before the ad instance arrives, so this only sets the deferred-load flag.
        loadRewardedVideoAd();
        return view;
    }

    /**
     * Starts loading an ad with a default request when the instance exists; otherwise records the
     * request so onCreate's subscriber loads it later.
     */
    private void loadRewardedVideoAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build());
            needLoadRewardedVideoAd = false;
        } else {
            needLoadRewardedVideoAd = true;
        }
    }

    /**
     * False whenever the user is logged out; when logged in, true if the server flagged auth as
     * needed or no phone number is known. Example: logged in, phone empty, flag false gives true.
     */
    private boolean needAuth() {
        if (!ChatManager.getInstance().isLogin()) {
            return false;
        }
        String phone = ChatManager.getInstance().phoneSubject.getValue();
        Boolean needAuth = ChatManager.getInstance().needPhoneAuthSubject.getValue();
        if (needAuth || TextUtils.isEmpty(phone)) {
            //허용
            return true;
        }
        return false;
    }

    /**
     * Shows "none" and an underlined auth link when auth is needed, otherwise a masked number.
     */
    private void updatePhoneUI() {
        if (needAuth()) {
            textViewPhone.setText(getString(R.string.fmt_phone, getString(R.string.txt_none)));
            textViewPhoneChange.setText(Html.fromHtml("<u>" + getString(R.string.txt_auth) + "</u>"));
            textViewPhoneChange.setVisibility(View.VISIBLE);
        } else {
            String phone = ChatManager.getInstance().phoneSubject.getValue();
            // Because needAuth is true for an empty phone while logged in, this branch is reached
            // only when logged out.
            if (TextUtils.isEmpty(phone)) {
                textViewPhone.setText(getString(R.string.fmt_phone, getString(R.string.txt_notconnect)));
            } else {
                // Keeps only the last four digits; "01012345678" yields "5678" and is shown as
                // "***-****-5678".
                String formated = phone.substring(phone.length() - 4);
                textViewPhone.setText(getString(R.string.fmt_phone, "***-****-" + formated));
            }
            textViewPhoneChange.setVisibility(View.GONE);
        }
    }

    /**
     * Toasts appear only on exactly the 10th, 100th and 1000th empty tap; since each test is an
     * equality, the order of the checks does not matter.
     */
    private void actionEmpty() {
        emptyCount++;
        if (emptyCount == 1000) {
            Toast.makeText(getActivity(), R.string.txt_empty_3, Toast.LENGTH_SHORT).show();
        } else if (emptyCount == 100) {
            Toast.makeText(getActivity(), R.string.txt_empty_2, Toast.LENGTH_SHORT).show();
        } else if (emptyCount == 10) {
            Toast.makeText(getActivity(), R.string.txt_empty_1, Toast.LENGTH_SHORT).show();
        }
    }

    private void actionPushChange() {
        C.PushType type = C.getPushType();
        // Moves to the next enum constant and wraps past the last; with three constants, ordinal 2
        // gives (2 + 1) % 3 = 0, the first.
        type = C.PushType.values()[(type.ordinal() + 1) % C.PushType.values().length];
        C.setPushType(type);

        // UI 갱신
        adapter.notifyDataSetChanged();
    }

    public static void actionHelp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/ArticleList.nhn?search.clubid=10000000&search.menuid=3&search.boardtype=L")));
    }

    /**
     * Opens a mail composer with the message/rfc822 type, the support recipient, and the app name
     * in brackets as the subject.
     */
    public static void actionCs(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + activity.getString(R.string.app_name) + "]");

        String deviceId;
        try {
            deviceId = C.getDeviceId();
        } catch (IOException e) {
            // If reading the device id fails, the exception text is put in its place so the mail
            // can still be composed.
            deviceId = e.toString();
        }
        // Prefilled body listing the app version, account number, device id and Android SDK level,
        // followed by a notice that inquiries without these are not handled and a heading for the
        // question.
        String defaultText =
                "[이용환경]" + "\n" +
                        "-App version: 121" + "\n" +
                        "-Accounts No: " + ChatManager.getInstance().getAccountNo() + "\n" +
                        "-Device Id: " + deviceId + "\n" +
                        "-Android Version: " + Build.VERSION.SDK_INT + "\n" +
                        "\n" +
                        "*. 위 내용이 빠진 문의는 처리되지 않습니다." + "\n" +
                        "\n" +
                        "[문의내용]" + "\n";

        intent.putExtra(Intent.EXTRA_TEXT, defaultText);
        activity.startActivity(intent);
    }

    /**
     * Opens this app's own store listing through a market URI built from the package name.
     */
    public static void actionStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Loads the purchasable point items, shows them in a spinner dialog, and buys the selected one
     * through the activity's billing.
     */
    private void requestPoint() {
        O.create(C.conn().requestPurchaseItem())
                .compose(getBaseActivity()::loadingTransformer)
                .subscribe(purchaseItems -> {
                    List<String> items = new ArrayList<>();
                    for (PurchaseItem purchaseItem : purchaseItems) {
                        // Each label formats the item's point amount and price; the list keeps
                        // purchaseItems' order, so a spinner position indexes straight back into
                        // purchaseItems.
                        items.add(getString(R.string.fmt_point, purchaseItem.point, purchaseItem.price));
                    }
                    View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_spinner, null);
                    Spinner spinner = view.findViewById(R.id.spinner);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(0);

                    new AlertDialog.Builder(getBaseActivity())
                            .setTitle(R.string.txt_point_charge)
                            .setView(view)
                            .setPositiveButton(R.string.txt_buy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selected position picks the matching SKU; after the
                                    // purchase succeeds, point info is requested again.
                                    String sku = purchaseItems.get(spinner.getSelectedItemPosition()).sku;
                                    ((TabActivity) getActivity()).getBilling().buy(getBaseActivity(), sku)
                                            .compose(getBaseActivity()::loadingTransformer)
                                            .flatMap(purchase -> {
                                                return PointManager.getInstance().pointInfo();
                                            })
                                            .subscribe();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                });
    }

    /**
     * Chooses the shortest time pattern that loses nothing: seconds shown if the value is not a
     * whole minute, minutes if not a whole hour, else hour only. Example: 90,000 ms leaves 30,000
     * modulo a minute, so seconds are shown; 7,200,000 ms is whole on both, so only the hour.
     */
    private static String formatPrettyMinute(long time) {
        if ((time % DateUtils.MINUTE_IN_MILLIS) > 0) {
            // Pattern gives AM/PM, hour, minutes and seconds, each hour, minute and second
            // followed by its Korean unit.
            return DateFormat.format("a h시m분s초", time).toString();
        } else if ((time % DateUtils.HOUR_IN_MILLIS) > 0) {
            return DateFormat.format("a h시m분", time).toString();
        } else {
            return DateFormat.format("a h시", time).toString();
        }
    }

    /**
     * Shows the balance, then configures the mining button from the info's mining window.
     */
    private void updateUI(AccountPointVideoInfo info) {
        textViewPoint.setText(getString(R.string.fmt_rpoint, info.accountPoint.point));

        if (info.isAvailableMining()) {
            // 채굴가능
            buttonPointMining.setText(getString(R.string.fmt_rpoint_mining, formatPrettyMinute(info.getBeforeMiningMillis()), info.miningPoint));
            buttonPointMining.setEnabled(true);
        } else {
            // 채굴기간이 아닌 경우
            buttonPointMining.setText(getString(R.string.fmt_rpoint_mining_next, formatPrettyMinute(info.getLastStandardMiningMillis()), formatPrettyMinute(info.getNextMiningMillis())));
            buttonPointMining.setEnabled(false);
        }
        // First point info makes the mining button visible; it stays visible after that.
        buttonPointMining.setVisibility(View.VISIBLE);

        // The video ad button is shown only while video mining is available, independent of
        // whether an ad has loaded.
        if (info.isAvailableVideoMining()) {
            // 미디어 채굴가능
            buttonPointVideoAd.setVisibility(View.VISIBLE);
        } else {
            buttonPointVideoAd.setVisibility(View.GONE);
        }
    }
}
