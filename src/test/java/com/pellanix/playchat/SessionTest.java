package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.C;
import com.firebase.ui.auth.StandInPhoneSignInActivity;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import io.reactivex.subscribers.TestSubscriber;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends AppTest {

    /**
     * A connection dropped for good comes back with the ping sent when the network returns;
     * that login sends the push token whose update is still pending.
     */
    @Test
    public void networkChangeReconnectsAndSendsPendingPushToken() throws Exception {
        startApp();
        C.conn().closeForce(new Exception("network lost"));
        waitFor(() -> !ChatManager.getInstance().isLogin());
        C.setPushTokenNeedUpdate(true);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The ping is due 2 s of the main looper's clock after the broadcast is delivered, and a
        // pending frame can hold that delivery back: the clock runs on until the app is back.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ChatManager.getInstance().isLogin();
        });
        waitFor(() -> !C.isPushTokenNeedUpdate());
    }

    /** The terms are asked until agreed; after Agree the next login does not ask again. */
    @Test
    public void termsAgreeIsAskedUntilAgreed() throws Exception {
        TabActivity activity = startApp();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(activity.getString(R.string.msg_terms_agree),
                ((TextView) terms.findViewById(android.R.id.message)).getText().toString());

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ChatManager.getInstance().getTermsAgreeProcessor().blockingFirst());
        assertFalse(terms.isShowing());

        int before = ShadowDialog.getShownDialogs().size();
        TestSubscriber<Boolean> login = ChatManager.getInstance().getLoginPublish(true).test();
        C.conn().close(new Exception("next login"));
        waitFor(() -> login.valueCount() > 0);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertFalse(shown.subList(before, shown.size()).stream().anyMatch(dialog -> dialog instanceof AlertDialog));
    }

    /** Signing out from the main menu drops the account; the app logs in again as a new one. */
    @Test
    public void signOutLogsInAsNewAccount() throws Exception {
        TabActivity activity = startApp();
        long before = ChatManager.getInstance().getAccount().no;
        shadowOf(activity).clickMenuItem(R.id.action_signout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ChatManager.getInstance().isLogin() && ChatManager.getInstance().getAccount().no != before);
    }

    /**
     * The More tab's phone row opens the verification: a cancelled sign-in says so; a number
     * another account holds offers to sign in again; a free number is linked, shows in the row and
     * comes back with the next login.
     */
    @Test
    public void phoneVerification() throws Exception {
        TabActivity tab = startApp();
        OtherUser other = new OtherUser();
        other.login("Holder");
        OtherUser.get(other.conn.requestAuthPhone("01011112222"));

        PhoneAuthDialogActivity auth = openPhoneAuth(tab);
        signIn(auth, null);
        assertTrue(auth.isFinishing());
        assertEquals(tab.getString(R.string.txt_phone_auth_failure), ShadowToast.getTextOfLatestToast());

        auth = openPhoneAuth(tab);
        signIn(auth, "01011112222");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()
                .toString().equals(tab.getString(R.string.txt_auth)));
        AlertDialog held = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.fmt_phone_auth_already_msg, PhoneAuthDialogActivity.getFormatNumber("01011112222", Locale.getDefault())),
                ((TextView) held.findViewById(android.R.id.message)).getText().toString());
        held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(auth, "01012345678");
        waitFor(auth::isFinishing);
        assertEquals(tab.getString(R.string.txt_phone_auth_complete), ShadowToast.getTextOfLatestToast());

        TextView phone = tab.findViewById(R.id.textView_phone);
        String shown = tab.getString(R.string.fmt_phone, "***-****-5678");
        waitFor(() -> phone.getText().toString().equals(shown));
        assertEquals(View.GONE, tab.findViewById(R.id.textView_phone_change).getVisibility());
        TestSubscriber<Boolean> login = ChatManager.getInstance().getLoginPublish(true).test();
        C.conn().close(new Exception("next login"));
        waitFor(() -> login.valueCount() > 0);
        assertEquals(shown, phone.getText().toString());
    }

    private static PhoneAuthDialogActivity openPhoneAuth(TabActivity tab) throws Exception {
        View change = tab.findViewById(R.id.textView_phone_change);
        waitFor(() -> change.getVisibility() == View.VISIBLE);
        change.performClick();
        PhoneAuthDialogActivity auth = Robolectric.buildActivity(PhoneAuthDialogActivity.class,
                shadowOf(tab).getNextStartedActivityForResult().intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return auth;
    }

    /** Types the number in the sign-in screen, or backs out of it without one, and hands its result back. */
    private static void signIn(PhoneAuthDialogActivity auth, String number) {
        // the dialog button's click reaches its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(auth).getNextStartedActivityForResult().intent;
        StandInPhoneSignInActivity screen = Robolectric.buildActivity(StandInPhoneSignInActivity.class, new Intent(intent)).setup().get();
        if (number == null) {
            screen.onBackPressed();
        } else {
            ((EditText) screen.findViewById(StandInPhoneSignInActivity.ID_PHONE_NUMBER)).setText(number);
            screen.findViewById(StandInPhoneSignInActivity.ID_VERIFY).performClick();
        }
        shadowOf(auth).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** An install referrer chat/invite/<user>/<chat> opens the main screen and then the chat's information page. */
    @Test
    public void installReferrerOpensInvitedChat() throws Exception {
        startApp();
        OtherUser other = new OtherUser();
        Profile inviter = other.login("Inviter");
        ChatWithUser chat = OtherUser.get(other.conn.requestCreate("Invite chat", "welcome", 10, inviter.member.no, FileInfo.Image.NULL, false, 0L));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "chat/invite/" + inviter.accountNo + "/" + chat.chat.no));
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), main.getComponent().getClassName());

        TabActivity activity = Robolectric.buildActivity(TabActivity.class, main).setup().get();
        Intent[] info = new Intent[1];
        waitFor(() -> (info[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatViewActivity.class.getName(), info[0].getComponent().getClassName());
        assertEquals(chat.chat.no, ((ChatWithUser) info[0].getSerializableExtra("KEY_CHAT")).chat.no);
    }
}
