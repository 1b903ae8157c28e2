package com.pellanix.playchat.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellanix.playchat.Config;
import com.pellanix.playchat.R;
import com.pellanix.playchat.WebViewActivity;
import com.pellanix.playchat.chat.ChatManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sylania.memberplay.ChatConnection;
import net.sylania.memberplay.model.Account;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Member;
import net.sylania.memberplay.model.NoticeData;
import net.sylania.memberplay.model.exceptions.AlertResponseException;
import net.sylania.memberplay.model.exceptions.AlertWithLeftButtonResponseException;
import net.sylania.memberplay.model.exceptions.MessageResponseException;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.streamprotocol.FileHelper;
import net.sylania.streamprotocol.parser.ReadStream;

import org.apache.commons.io.FileUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide state of the app: context, connection, gate, database, preferences, stored
 * session values, files, Picasso and the error display.
 *
 * Values kept in the "global" data directory (token, device id, control, and ChatManager's
 * account) survive prefReset; the preferences hold the settings of the current account.
 */
public class C {

    private static final String TAG = "PlayChat";

    /**
     * Read by O's static initializer, which may run before init, so both are created here.
     * Single threads keep DB/file work and ChatManager's job work in order.
     */
    public static final ExecutorService SERVICE_SINGLE = Executors.newSingleThreadExecutor();
    public static final ExecutorService SERVICE_JOB = Executors.newSingleThreadExecutor();

    private static final String DIR_GLOBAL = "global";

    private static final String PREF_PUSH_TOKEN_NEED_UPDATE = "pushTokenNeedUpdate";
    private static final String PREF_PUSH_TYPE = "pushType";
    private static final String PREF_LAST_MODIFY_ALERT = "lastModifyAlert";
    private static final String PREF_NOTICE_REVISION = "noticeRevision";

    /**
     * "Don't show" of the create/modify alert holds for this long.
     */
    private static final long MODIFY_ALERT_PERIOD = 7L * 24 * 60 * 60 * 1000;

    /**
     * Largest displayed and uploaded image side in px.
     */
    private static final int FRAME_SIZE = 640;

    private static final String SCHEME_RESOURCE = "resource";

    private static final int[] PEOPLE = {
            R.drawable.people_0,
            R.drawable.people_1,
            R.drawable.people_2,
            R.drawable.people_3,
            R.drawable.people_4,
            R.drawable.people_5,
            R.drawable.people_6,
            R.drawable.people_7,
    };

    private static final Random random = new Random();

    private static Context context;
    private static Handler mainHandler;
    private static ChatConnection conn;
    private static GateService gate;
    private static ChatDBHelper db;
    private static Picasso picasso;

    private static String token;
    private static boolean tokenLoaded = false;
    private static Control control;
    private static String adminHost;

    /**
     * Notification modes, cycled in this order by the More tab.
     */
    public enum PushType {
        /** Sound and vibration. */
        ACTIVE(R.drawable.ic_notifications_active_black_24dp, R.string.txt_notification_active),
        /** Vibration only. */
        VIBRATE(R.drawable.ic_vibration_black_24dp, R.string.txt_notification_vibrate),
        /** Shown without sound or vibration. */
        SILENT(R.drawable.ic_notifications_none_black_24dp, R.string.txt_notification_silent),
        ;

        public final int iconResId;
        public final int titleResId;

        PushType(int iconResId, int titleResId) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }
    }

    public static void init(Context app) {
        context = app.getApplicationContext();
        Config.init();
    }

    public static Context context() {
        return context;
    }

    public static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Created once; the connection starts connecting at construction.
     */
    public static synchronized ChatConnection conn() {
        if (conn == null) {
            conn = new ChatConnection(ChatManager.getInstance());
        }
        return conn;
    }

    public static synchronized GateService gate() {
        if (gate == null) {
            gate = new Retrofit.Builder()
                    .baseUrl(getGateHost())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GateService.class);
        }
        return gate;
    }

    /**
     * Without a trailing slash.
     */
    public static String getGateHost() {
        return Config.getGateUri();
    }

    public static void setAdminHost(String host) {
        adminHost = host;
    }

    public static synchronized ChatDBHelper db() {
        if (db == null) {
            db = new ChatDBHelper(context);
        }
        return db;
    }

    public static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Wipes the preferences and the temp files. The global values (token, device id, control,
     * account) stay, so a token stored by the login that changed the account is kept.
     */
    public static void prefReset() throws IOException {
        pref().edit().clear().commit();
        FileUtils.deleteDirectory(getTempDir());
    }

    public static synchronized String getToken() {
        if (!tokenLoaded) {
            token = FileHelper.read(getDataFile(DIR_GLOBAL, "token"), ReadStream::nextString, null);
            tokenLoaded = true;
        }
        return token;
    }

    public static synchronized void setToken(String token) throws IOException {
        File file = getDataFile(DIR_GLOBAL, "token");
        if (token == null) {
            file.delete();
        } else {
            FileHelper.write(file, token);
        }
        C.token = token;
        tokenLoaded = true;
    }

    /**
     * A random id made on first use and kept in the global directory.
     */
    public static synchronized String getDeviceId() throws IOException {
        File file = getDataFile(DIR_GLOBAL, "device_id");
        String deviceId = FileHelper.read(file, ReadStream::nextString, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            FileHelper.write(file, deviceId);
        }
        return deviceId;
    }

    /**
     * Until a login stored one, the stored or an empty Control (every flag off).
     */
    public static synchronized Control getControl() {
        if (control == null) {
            control = FileHelper.read(getDataFile(DIR_GLOBAL, "control"), Control::new, new Control());
        }
        return control;
    }

    public static synchronized void setControl(Control control) throws IOException {
        C.control = control;
        FileHelper.write(getDataFile(DIR_GLOBAL, "control"), control);
    }

    public static boolean isPushTokenNeedUpdate() {
        return pref().getBoolean(PREF_PUSH_TOKEN_NEED_UPDATE, false);
    }

    public static void setPushTokenNeedUpdate(boolean need) {
        pref().edit().putBoolean(PREF_PUSH_TOKEN_NEED_UPDATE, need).apply();
    }

    public static PushType getPushType() {
        return PushType.valueOf(pref().getString(PREF_PUSH_TYPE, PushType.ACTIVE.name()));
    }

    public static void setPushType(PushType type) {
        pref().edit().putString(PREF_PUSH_TYPE, type.name()).apply();
    }

    public static boolean needModifyAlert() {
        return System.currentTimeMillis() - pref().getLong(PREF_LAST_MODIFY_ALERT, 0) > MODIFY_ALERT_PERIOD;
    }

    public static void setLastModifyAlert(long millis) {
        pref().edit().putLong(PREF_LAST_MODIFY_ALERT, millis).apply();
    }

    /**
     * Opens the notice page once per new revision, over the visible screen. With no screen
     * visible the revision is not recorded, so a later login shows it.
     */
    public static void updateNoticeData(NoticeData noticeData) {
        if (TextUtils.isEmpty(noticeData.url)) {
            return;
        }

        mainHandler().post(() -> {
            BaseActivity activity = BaseActivity.getCurrentActivity();
            if (activity == null || noticeData.revision <= pref().getLong(PREF_NOTICE_REVISION, 0)) {
                return;
            }

            pref().edit().putLong(PREF_NOTICE_REVISION, noticeData.revision).apply();
            activity.startActivity(WebViewActivity.newIntent(activity, activity.getString(R.string.txt_notice), noticeData.url));
        });
    }

    public static Account nullAccount() {
        return new Account(-1, getDefaultLocaleString());
    }

    /**
     * In the form of Account.locale, e.g. "ko_KR".
     */
    public static String getDefaultLocaleString() {
        return Locale.getDefault().toString();
    }

    public static File getDataDir(String dir) {
        File result = new File(context.getFilesDir(), dir);
        result.mkdirs();
        return result;
    }

    /**
     * The parent directory is created.
     */
    public static File getDataFile(String dir, String name) {
        return getDataFile(dir, name, false);
    }

    /**
     * With external set the file lies in the app's external files directory, where other apps
     * (e.g. the camera) can be given it through the FileProvider.
     */
    public static File getDataFile(String dir, String name, boolean external) {
        File parent = external ? new File(context.getExternalFilesDir(null), dir) : new File(context.getFilesDir(), dir);
        parent.mkdirs();
        return new File(parent, name);
    }

    private static File getTempDir() {
        return new File(context.getCacheDir(), "temp");
    }

    public static File getTempFile() throws IOException {
        File dir = getTempDir();
        dir.mkdirs();
        return File.createTempFile("temp", null, dir);
    }

    /**
     * In the public pictures directory.
     */
    public static File getExternalImageFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static int getFrameSize() {
        return FRAME_SIZE;
    }

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Default avatar for a number; negative numbers are allowed.
     */
    public static int getPeopleResourceId(long no) {
        return PEOPLE[(int) ((no % PEOPLE.length + PEOPLE.length) % PEOPLE.length)];
    }

    /**
     * A random avatar number for getPeopleResourceId.
     */
    public static int getPeopleResourceIdRandom() {
        return random.nextInt(PEOPLE.length);
    }

    /**
     * Also loads the roleplay://meta/... URIs of MetaHelper (downloaded through MetaHelper.loadFile)
     * and resource:/<drawable id> URIs.
     */
    public static synchronized Picasso picasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .addRequestHandler(new MetaRequestHandler())
                    .build();
        }
        return picasso;
    }

    public static void picassoLoad(int resId, ImageView view) {
        picasso().load(resId).into(view);
    }

    /**
     * A missing or NULL image shows the default avatar of profileNo.
     */
    public static void picassoImageLoad(FileInfo.Image image, long profileNo, ImageView view) {
        picassoImageLoadDrawable(image, getPeopleResourceId(profileNo), view);
    }

    /**
     * A missing or NULL image shows the given drawable.
     */
    public static void picassoImageLoadDrawable(FileInfo.Image image, int resId, ImageView view) {
        if (image == null || image.type == FileInfo.Type.NULL) {
            picassoLoad(resId, view);
            return;
        }
        picasso().load(MetaHelper.toUri(image.meta)).into(view);
    }

    public static void picassoMemberImageLoad(Member member, ImageView view) {
        picassoImageLoad(member.image, member.no, view);
    }

    /**
     * Index (4th path segment) above 0 decodes the image to at most that width; otherwise the file
     * is decoded as it is, which keeps a nine-patch chunk.
     */
    private static class MetaRequestHandler extends RequestHandler {
        @Override
        public boolean canHandleRequest(Request data) {
            if (data.uri == null || data.uri.getScheme() == null) {
                return false;
            }
            return SCHEME_RESOURCE.equals(data.uri.getScheme()) || MetaHelper.isMetaUri(data.uri);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Uri uri = request.uri;
            Bitmap bitmap;
            if (SCHEME_RESOURCE.equals(uri.getScheme())) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(uri.getLastPathSegment()));
            } else {
                File file;
                try {
                    file = MetaHelper.loadFile(MetaHelper.parse(uri));
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }

                int index = Integer.parseInt(uri.getPathSegments().get(3));
                if (index > 0) {
                    bitmap = ImageUtils.decodeBitmap(file.getAbsolutePath(), index);
                } else {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }

            if (bitmap == null) {
                throw new IOException("decode failure:" + uri);
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }

    /**
     * Shares a Play Store link whose install referrer is chat/invite/<my account no>/<chat no>,
     * the form InstallReferrerReceiver reads.
     */
    public static void showShareChooser(Activity activity, ChatWithUser chat) {
        String referrer = "chat/invite/" + ChatManager.getInstance().getAccountNo() + "/" + chat.chat.no;
        Uri link = new Uri.Builder()
                .scheme("https")
                .authority("play.google.com")
                .path("store/apps/details")
                .appendQueryParameter("id", activity.getPackageName())
                .appendQueryParameter("referrer", referrer)
                .build();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.fmt_share_invite, chat.chat.title, link.toString()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_share_chooser)));
    }

    /**
     * Shows an error to the user on the main thread: server alerts as dialogs, phone auth and
     * master profile requests as their screens, the rest as a snackbar or toast.
     */
    public static void showException(Throwable t) {
        log(t);
        if (!(t instanceof ResponseException)) {
            error(t);
        }
        mainHandler().post(() -> showExceptionOnMain(t));
    }

    private static void showExceptionOnMain(Throwable t) {
        BaseActivity activity = BaseActivity.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            if (t instanceof AlertWithLeftButtonResponseException) {
                AlertWithLeftButtonResponseException e = (AlertWithLeftButtonResponseException) t;
                new AlertDialog.Builder(activity)
                        .setTitle(e.title)
                        .setMessage(e.message)
                        .setNegativeButton(e.leftButtonName, (dialog, which) ->
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(e.leftButtonUrl))))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }

            if (t instanceof AlertResponseException) {
                AlertResponseException e = (AlertResponseException) t;
                new AlertDialog.Builder(activity)
                        .setTitle(e.title)
                        .setMessage(e.message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }

            if (t instanceof ResponseException) {
                switch (((ResponseException) t).type) {
                    case ALERT:
                        new AlertDialog.Builder(activity)
                                .setMessage(((MessageResponseException) t).message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        return;
                    case NEED_PHONE_AUTH:
                    case PHONE_AUTH_EXCEPTION:
                        activity.startPhoneAuthActivity();
                        return;
                    case NEED_MASTER_PROFILE:
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.txt_master_profile_select)
                                .setMessage(R.string.txt_must_have_master_profile)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startMasterProfileFormActivity())
                                .show();
                        return;
                    case UPGRADE_NEEDED:
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.msg_upgrade_needed)
                                .setNegativeButton(R.string.txt_close, null)
                                .setPositiveButton(R.string.txt_store, (dialog, which) -> activity.startMarket())
                                .show();
                        return;
                }
            }
        }

        String text = getExceptionText(t);
        View snackBarView = BaseActivity.getSnackBarView();
        if (snackBarView != null) {
            Snackbar.make(snackBarView, text, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    private static String getExceptionText(Throwable t) {
        if (t instanceof MessageResponseException) {
            return ((MessageResponseException) t).message;
        }
        if (t instanceof AlertResponseException) {
            return ((AlertResponseException) t).title + "\n" + ((AlertResponseException) t).message;
        }
        if (t instanceof AlertWithLeftButtonResponseException) {
            return ((AlertWithLeftButtonResponseException) t).title + "\n" + ((AlertWithLeftButtonResponseException) t).message;
        }
        if (t instanceof ResponseException) {
            switch (((ResponseException) t).type) {
                case NEED_PHONE_AUTH:
                case PHONE_AUTH_EXCEPTION:
                    return context.getString(R.string.txt_phone_auth_need);
                case NEED_MASTER_PROFILE:
                    return context.getString(R.string.txt_must_have_master_profile);
                case UPGRADE_NEEDED:
                    return context.getString(R.string.msg_upgrade_needed);
                default:
                    return context.getString(R.string.fmt_error_response, ((ResponseException) t).type.name());
            }
        }
        return context.getString(R.string.fmt_error, t.getMessage() != null ? t.getMessage() : t.toString());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
