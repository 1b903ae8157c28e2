package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.main.more.MoreGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The More tab's links: each starts another app or the web view screen.
 */
public class MoreTabTest extends AppTest {
    private TabActivity tab;

    @Before
    public void app() throws Exception {
        tab = startApp();
    }

    private Intent click(MoreGridAdapter.Item item) throws Exception {
        RecyclerView grid = tab.findViewById(R.id.recyclerView_grid);
        grid.findViewHolderForAdapterPosition(item.ordinal()).itemView.performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(tab).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The web view screen the intent opens shows the page under that title. */
    static void assertWebPage(Intent intent, String title, String url) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, activity.getTitle().toString());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Help opens the community's help board. */
    @Test
    public void helpOpensCommunityPage() throws Exception {
        Intent intent = click(MoreGridAdapter.Item.HELP);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://community.example/ArticleList.nhn?search.clubid=10000000&search.menuid=3&search.boardtype=L",
                intent.getDataString());
    }

    /** Customer service writes a mail to support with the version, account number and device id. */
    @Test
    public void supportMailCarriesAccountAndDevice() throws Exception {
        Intent intent = click(MoreGridAdapter.Item.CS);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        assertEquals("support@mail.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("-App version: 121\n-Accounts No: " + ChatManager.getInstance().getAccountNo() + "\n-Device Id: "
                + C.getDeviceId() + "\n-Android Version: " + Build.VERSION.SDK_INT));
    }

    /** Store opens the app's store page. */
    @Test
    public void storeOpensAppPage() throws Exception {
        Intent intent = click(MoreGridAdapter.Item.STORE);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + tab.getPackageName(), intent.getDataString());
    }

    /** Rules open the community's rules board in the web view screen. */
    @Test
    public void rulesOpenInWebView() throws Exception {
        assertWebPage(click(MoreGridAdapter.Item.RULE), tab.getString(R.string.txt_rule),
                "https://community.example/ArticleList.nhn?search.clubid=10000000&search.menuid=1&search.boardtype=L");
    }

    /** The guide link opens the gate's guide page in the web view screen. */
    @Test
    public void guideOpensInWebView() throws Exception {
        tab.findViewById(R.id.textView_guide).performClick();
        assertWebPage(shadowOf(tab).getNextStartedActivity(), tab.getString(R.string.txt_guide), C.getGateHost() + "/guide.html");
    }

    /** The paid-service terms link opens the gate's terms page in the web view screen. */
    @Test
    public void paidTermsOpenInWebView() throws Exception {
        tab.findViewById(R.id.textView_terms_paid).performClick();
        assertWebPage(shadowOf(tab).getNextStartedActivity(), tab.getString(R.string.txt_terms_paid), C.getGateHost() + "/terms_paid.html");
    }
}
