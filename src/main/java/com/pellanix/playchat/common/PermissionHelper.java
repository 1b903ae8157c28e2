/*
 * Wraps Android runtime permission requests in an RxJava Single. requestPermission returns true at
 * once when every permission is already granted. Otherwise it stores the missing ones, asks the
 * system, and returns a Single whose emitter is captured only when it is subscribed. The activity
 * must forward its onRequestPermissionsResult here to complete that emitter. One instance tracks
 * one pending request, and a new request overwrites the stored state.
 */
package com.pellanix.playchat.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	/**
	 * Matched against the callback's code so results for other requests are ignored.
	 */
	private final int requestCode;
	private SingleEmitter<Boolean> emitter;
	private String[] permissions;

	public PermissionHelper(int requestCode) {
		this.requestCode = requestCode;
	}

	public Single<Boolean> requestPermission(Activity activity, String... permissions) {
		List<String> notGranted = new ArrayList<>();

		for (String permission : permissions) {
			if(!isGranted(activity, permission)) {
				notGranted.add(permission);
			}
		}

		if(notGranted.size() == 0) {
			return Single.just(true);
		}

		this.permissions = notGranted.toArray(new String[notGranted.size()]);
		ActivityCompat.requestPermissions(activity, this.permissions, requestCode);
		// The emitter exists only after subscription, so a result that arrives before anyone
		// subscribes finds it null and is dropped.
		return Single.<Boolean>create(emitter -> this.emitter = emitter);
	}

	private static boolean isGranted(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks the current grant state of the requested permissions rather than grantResults, so
	 * an interrupted request that delivers none is not taken as granted. It emits once and then
	 * clears state, so repeated callbacks do nothing.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode != this.requestCode) {
			return;
		}

		if(emitter == null || this.permissions == null) {
			return;
		}

		boolean granted = true;
		for (String permission : this.permissions) {
			if(!isGranted(activity, permission)) {
				granted = false;
				break;
			}
		}

		emitter.onSuccess(granted);
		emitter = null;
		this.permissions = null;
	}
}
