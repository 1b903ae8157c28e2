// Stand-in for FirebaseUI Auth's phone sign-in screen: the phone number typed here is returned as
// the IdpResponse's phone number, without SMS or server. Its views are built in code.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInPhoneSignInActivity extends Activity {

    public static final String ACTION = "com.firebase.ui.auth.STAND_IN_PHONE_SIGN_IN";

    public static final int ID_PHONE_NUMBER = 1;
    public static final int ID_VERIFY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView label = new TextView(this);
        label.setText("Phone number");
        layout.addView(label);

        final EditText phoneNumber = new EditText(this);
        phoneNumber.setId(ID_PHONE_NUMBER);
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneNumber);

        Button verify = new Button(this);
        verify.setId(ID_VERIFY);
        verify.setText("Verify");
        verify.setOnClickListener(v -> {
            // Only an empty number is refused here; any other text is returned as typed, unlike
            // FirebaseUI, which checks that the number is valid before going on.
            String number = phoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                phoneNumber.setError("Enter a phone number");
                return;
            }
            setResult(RESULT_OK, new IdpResponse(number).toIntent());
            finish();
        });
        layout.addView(verify);

        setContentView(layout);
    }
}
