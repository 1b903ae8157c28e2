package com.pellanix.playchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.main.PointManager;
import com.pellanix.playchat.main.mychat.MyChatFragment;

import net.sylania.memberplay.model.AccountPointVideoInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric against the stand-in server, started as its own process for each
 * test class (each class also gets its own JVM, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        startServer(new String[0]);
    }

    /** A test class that needs the server started with more system properties hides startServer() with a call of this. */
    protected static void startServer(String... properties) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dstandin.keyStore=" + System.getProperty("standin.keyStore"),
                "-Dstandin.storePass=" + System.getProperty("standin.storePass")));
        command.addAll(Arrays.asList(properties));
        command.add("server.StandInServer");
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("stand-in server"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** A chat screen that a test leaves resumed would show the next test's errors on its snack bar. */
    @After
    public void leaveChatScreens() {
        BaseActivity.setSnackBarView(null);
    }

    /** Runs the main thread until the condition holds; fails after 20 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the activity and its fragments build and prepare it. */
    protected static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The list laid out, so that its rows are there. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The chat rows of the My-chats tab, laid out. */
    protected static RecyclerView myChats(TabActivity tab) {
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyChatFragment) {
                return laidOut(fragment.getView().findViewById(R.id.recyclerView));
            }
        }
        throw new AssertionError("no MyChatFragment");
    }

    /** The My-chats row with that title, or null. */
    protected static View myChatRow(TabActivity tab, String title) {
        RecyclerView list = myChats(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The chat a chat screen shows. */
    protected static ChatWrapper chatOf(Activity screen) {
        return ChatManager.getInstance().getChatOrNull(screen.getIntent().getLongExtra("KEY_CHATNO", -1));
    }

    /** The app's account's point balance, once it has been pushed; else -1. */
    protected static int point() {
        AccountPointVideoInfo info = PointManager.getInstance().pointInfo.getValue();
        return info == null || info.accountPoint.accountNo != ChatManager.getInstance().getAccountNo() ? -1 : info.accountPoint.point;
    }

    /** Starts the app at its launcher and waits until it has logged in. */
    protected static TabActivity startApp() throws InterruptedException {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        waitFor(() -> ChatManager.getInstance().isLogin());
        return activity;
    }

    /** Starts the app and signs out from the main menu, so it goes on as a new account; waits until that has logged in. */
    protected static TabActivity startAppAsNewAccount() throws InterruptedException {
        TabActivity activity = startApp();
        long before = ChatManager.getInstance().getAccountNo();
        shadowOf(activity).clickMenuItem(R.id.action_signout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ChatManager.getInstance().isLogin() && ChatManager.getInstance().getAccountNo() != before);
        return activity;
    }
}
