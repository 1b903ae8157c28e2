/*
 * Requests one runtime permission at a time and turns the answer into an RxJava Single<Boolean>.
 * requestPermission returns true at once if the permission is already held. Otherwise it asks the
 * system with a request code derived from the enum ordinal and stores the Single's emitter in a
 * static map keyed by permission. The host Activity or Fragment must forward
 * onRequestPermissionsResult here, which decodes the code, removes the pending emitter and emits
 * whether the permission is now granted.
 */
package com.pellanix.playchat.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.pellanix.playchat.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.HashMap;
import java.util.Map;

public class AndroidPermissionHelper2 {

    /**
     * Base added to Permissions ordinals to form request codes, so READ_PHONE_STATE uses 10112 and
     * WRITE_EXTERNAL_STORAGE uses 10113.
     */
    private final static int MY_PERMISSIONS_REQUEST = 10112;

    /**
     * Holds at most one pending emitter per permission; a later subscription for the same
     * permission replaces the earlier emitter in the map.
     */
    private static Map<Permissions, SingleEmitter<Boolean>> singleEmitterMap = new HashMap<>();

    public static Permissions getPermissionByRequestCode(int requestCode) {
        // Inverts the encoding in requestPermission: 10113 gives ordinal 1,
        // WRITE_EXTERNAL_STORAGE, while 10111 gives -1 and returns null.
        int ordinal = requestCode - MY_PERMISSIONS_REQUEST;
        if (ordinal < 0 || ordinal >= Permissions.values().length) {
            return null;
        }
        return Permissions.values()[ordinal];
    }

    public static Single<Boolean> requestPermission(Activity activity, Permissions permissions) {
        if (ContextCompat.checkSelfPermission(activity, permissions.value) == PackageManager.PERMISSION_GRANTED) {
            return Single.just(true);
        }

        // The emitter is stored only when the returned Single is subscribed, so subscribe before
        // the system can answer; a result that arrives first finds no emitter and is ignored.
        Single<Boolean> single = Single.create(emitter -> {
            singleEmitterMap.put(permissions, emitter);
        });

        ActivityCompat.requestPermissions(
                activity,
                new String[]{permissions.value},
                permissions.ordinal() + MY_PERMISSIONS_REQUEST
        );

        return single;
    }

    public static boolean isGranted(Activity activity, Permissions permissions) {
        return ContextCompat.checkSelfPermission(activity, permissions.value) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from Activity/Fragment.onRequestPermissionsResult
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Permissions permissionType = getPermissionByRequestCode(requestCode);
        if (permissionType == null) {
            // invalid requestCode
            return;
        }

        // Removing the emitter means a repeated result for the same code emits nothing.
        SingleEmitter<Boolean> emitter = singleEmitterMap.remove(permissionType);
        if (emitter == null) {
            // no pending request
            return;
        }

        // Decides by re-checking the permission rather than reading grantResults; a denial shows a
        // toast and emits false instead of an error.
        if (ContextCompat.checkSelfPermission(activity, permissionType.value) == PackageManager.PERMISSION_GRANTED) {
            C.conn().requestPing().send();
            emitter.onSuccess(true);
        } else {
            Toast.makeText(activity, R.string.msg_need_permission, Toast.LENGTH_SHORT).show();
            emitter.onSuccess(false);
        }
    }

    public enum Permissions {
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),;

        public final String value;

        Permissions(String value) {
            this.value = value;
        }
    }
}
