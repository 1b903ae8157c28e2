// Stand-in for FirebaseUI Auth, which cannot run here (its firebase-auth is not served). The sign-in
// intent opens StandInPhoneSignInActivity, where a phone number is typed; no SMS, no server.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Phone is the only provider the stand-in has.
     */
    public static class IdpConfig {

        public static class PhoneBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        /**
         * The intent finds the activity through its intent filter, since no Context is at hand here.
         */
        public Intent build() {
            return new Intent(StandInPhoneSignInActivity.ACTION);
        }
    }
}
