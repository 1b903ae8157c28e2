// Stand-in for FirebaseUI Auth's sign-in result: carries the phone number typed in
// StandInPhoneSignInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.phone_number";

    private final String phoneNumber;

    IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns null when sign-in was cancelled (no result intent).
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PHONE_NUMBER)) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PHONE_NUMBER));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
    }
}
