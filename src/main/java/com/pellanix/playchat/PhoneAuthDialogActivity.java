/*
 * Activity that hosts the phone-number verification dialogs. onCreate shows a dialog that reflects
 * the current phone state, and its confirm button starts FirebaseUI phone sign-in.
 * onActivityResult sends the verified number to the server and stores the new session key when the
 * account changed. It then updates the ChatManager subjects and finishes. A PhoneAuthException
 * opens a second dialog that offers to sign in again. Each dialog finishes the activity when
 * dismissed, unless its confirm button started a sign-in, which the performed flags record.
 */
package com.pellanix.playchat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sylania.memberplay.model.exceptions.PhoneAuthException;

public class PhoneAuthDialogActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the FirebaseUI sign-in result.
     */
    private int RC_SIGN_IN = 101;

    public static Intent newIntent(Context context) {
        return new Intent(context, PhoneAuthDialogActivity.class);
    }

    private AlertDialog phoneAuthDialog;
    private AlertDialog alreadyAuthDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_phone_auth_dialog);
        showPhoneAuth();
    }

    /**
     * Launches FirebaseUI sign-in with phone as the only provider. The result comes back to
     * onActivityResult under RC_SIGN_IN.
     */
    private void startLogin() {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),
                RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // response is read only in the RESULT_OK branch. Any other result code shows the
            // failure toast and finishes.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                String phoneNumber = response.getPhoneNumber();
                if(phoneNumber == null) {
                    Toast.makeText(C.context(), R.string.txt_phone_auth_failure, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // This catch covers exceptions thrown while building or subscribing to the
                // request. Errors inside the stream go to the subscribe error handler instead.
                try {
                    O.create(C.conn().requestAuthPhone(phoneNumber))
                            .doOnNext(phoneAuth -> {
                                try {
                                    // The session key is saved and the current connection closed
                                    // only when setAccount reports an account change. The key is
                                    // stored before the close.
                                    if(ChatManager.getInstance().setAccount(phoneAuth.account)) {
                                        C.setToken(phoneAuth.sessionKey);
                                        C.conn().close(new Exception("account changed"));
                                    }
                                } catch (IOException e) {
                                    // The token was not kept, so the sign-in fails.
                                    C.log(e);
                                    // Rethrowing inside doOnNext turns the failure into a stream
                                    // error, so the error handler runs O.handleException and
                                    // finishes.
                                    throw e;
                                }
                            })
                            .compose(this::loadingTransformer)
                            .subscribe(phoneAuth -> {
                                ChatManager.getInstance().needPhoneAuthSubject.onNext(false);
                                ChatManager.getInstance().phoneSubject.onNext(phoneNumber);
                                Toast.makeText(C.context(), R.string.txt_phone_auth_complete, Toast.LENGTH_LONG).show();
                                finish();
                            }, e -> {
                                // A PhoneAuthException carries the number that is already
                                // authenticated. The activity stays open to show the second dialog
                                // instead of finishing.
                                if(e instanceof PhoneAuthException) {
                                    showAlreadyAuth(((PhoneAuthException) e).phone);
                                } else {
                                    O.handleException(e);
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    Toast.makeText(C.context(), R.string.txt_phone_auth_failure, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(C.context(), R.string.txt_phone_auth_failure, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Below Lollipop the number is returned unchanged. From Lollipop on, it is formatted with the
     * locale's country code as the default region.
     */
    public static String getFormatNumber(String phoneNumber, Locale locale) {
        String formatNumber = phoneNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String country = locale.getCountry();
            formatNumber = PhoneNumberUtils.formatNumber(phoneNumber, country);
        }
        return formatNumber;
    }

    private boolean performedAlreadyAuth = false;
    private void showAlreadyAuth(String phoneNumber) {
        if(alreadyAuthDialog != null) {
            alreadyAuthDialog.dismiss();
        }
        // Reset before the dialog is shown, so a dialog shown again finishes the activity on a
        // plain dismissal even after an earlier sign-in attempt.
        performedAlreadyAuth = false;
        alreadyAuthDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.phone_auth_already_title)
                .setMessage(getString(R.string.fmt_phone_auth_already_msg, getFormatNumber(phoneNumber, Locale.getDefault())))
                .setNegativeButton(R.string.txt_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // AlertDialog dismisses itself after a button click, so this runs after
                        // onClick has set the flag. Close or any other dismissal leaves the flag
                        // false and finishes the activity.
                        if(performedAlreadyAuth) {
                            return;
                        }
                        finish();
                    }
                })
                .setPositiveButton(R.string.txt_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLogin();
                        performedAlreadyAuth = true;
                    }
                })
                .show()
        ;
    }

    private boolean performedPhoneAuth = false;
    private void showPhoneAuth() {
        if(phoneAuthDialog != null) {
            phoneAuthDialog.dismiss();
        }
        performedPhoneAuth = false;
        String phone = ChatManager.getInstance().phoneSubject.getValue();
        boolean needPhone = ChatManager.getInstance().needPhoneAuthSubject.getValue();

        String title;
        // needPhone chooses the wording that says verification is required rather than optional.
        if(needPhone) {
            title = getString(R.string.txt_phone_auth_need);
        } else {
            title = getString(R.string.txt_phone_auth);
        }

        String msg;
        if(TextUtils.isEmpty(phone)) {
            if(needPhone) {
                msg = getString(R.string.msg_phone_auth_first);
            } else {
                msg = getString(R.string.msg_phone_auth);
            }
        } else {
            // Only the last four digits are shown. Example: "5551234567" is shown as
            // "***-****-4567".
            msg = getString(R.string.fmt_phone_auth_already_msg, "***-****-" + phone.substring(phone.length() - 4));
        }
        phoneAuthDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Same rule as the already-auth dialog: the activity stays open only while
                        // the sign-in started by the confirm button is pending.
                        if(performedPhoneAuth) {
                            return;
                        }
                        finish();
                    }
                })
                .setPositiveButton(R.string.txt_phone_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLogin();
                        performedPhoneAuth = true;
                    }
                })
                .setNegativeButton(R.string.txt_close, null)
                .show()
        ;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the activity's window.
        if(phoneAuthDialog != null) {
            phoneAuthDialog.dismiss();
        }
        if(alreadyAuthDialog != null) {
            alreadyAuthDialog.dismiss();
        }
    }
}
