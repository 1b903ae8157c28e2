package com.pellanix.playchat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the README start command (./start, which also runs the stand-in server):
 * starts the app at its launcher in Robolectric, waits until it has logged in and shown the
 * open-chat list, prints the texts on screen and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!ChatManager.getInstance().isLogin() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The open-chat list is asked for once the login completes.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(ChatManager.getInstance().isLogin()
                ? "logged in as account " + ChatManager.getInstance().getAccount().no : "not logged in");
        View root = activity.getWindow().getDecorView();
        System.out.println("texts on screen:");
        print(root, root.getWidth());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** Prints the texts of the shown views, leaving out the tabs outside the screen. */
    private static void print(View view, int screenWidth) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || at[0] >= screenWidth || at[0] + view.getWidth() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screenWidth);
            }
        }
    }
}
