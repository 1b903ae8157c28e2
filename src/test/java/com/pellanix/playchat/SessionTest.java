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
import android.webkit.WebView;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.C;

import java.time.Duration;
import java.util.List;

import io.reactivex.subscribers.TestSubscriber;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppTest {

    /**
     * A2: a connection dropped for good comes back with the ping sent when the network returns;
     * A3: that login sends the push token whose update is still pending.
     */
    @Test
    public void networkChangeReconnectsAndSendsPendingPushToken() throws Exception {
        startApp();
        C.conn().closeForce(new Exception("network lost"));
        waitFor(() -> !ChatManager.getInstance().isLogin());
        C.setPushTokenNeedUpdate(true);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ChatManager.getInstance().isLogin());
        waitFor(() -> !C.isPushTokenNeedUpdate());
    }

    /** A6: the terms are asked until agreed; after Agree the next login does not ask again. */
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

    /** A7: signing out from the main menu drops the account; the app logs in again as a new one. */
    @Test
    public void signOutLogsInAsNewAccount() throws Exception {
        TabActivity activity = startApp();
        long before = ChatManager.getInstance().getAccount().no;
        shadowOf(activity).clickMenuItem(R.id.action_signout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ChatManager.getInstance().isLogin() && ChatManager.getInstance().getAccount().no != before);
    }

    /** J6: the guide link of the more tab opens the gate's guide page in the web view screen. */
    @Test
    public void guideOpensInWebView() throws Exception {
        TabActivity tab = startApp();
        tab.findViewById(R.id.textView_guide).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.txt_guide), activity.getTitle().toString());
        assertEquals(C.getGateHost() + "/guide.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A8: an install referrer chat/invite/<user>/<chat> opens the main screen and then the chat's information page. */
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
