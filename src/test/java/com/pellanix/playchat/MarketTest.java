package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanix.playchat.ads.SubAdlibAdViewAdmob;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.main.more.MoreGridAdapter;

import net.sylania.memberplay.model.Control;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The item market from the more tab's item shop and a chat's menu, and the ads; each
 * test begins as a new account with the 10 points of one mining, the price of a colour, the
 * bubble or an ad-free day.
 */
public class MarketTest extends AppTest {
    private static final int RED = 0xFFE53935;
    private TabActivity tab;
    private OtherUser other;
    private long chatNo;

    /** The stand-in's market day lasts 10 s: long enough to see an ad-free day on a busy machine, short enough to see it end within a test. */
    @BeforeClass
    public static void startServer() throws Exception {
        startServer("-Dstandin.dayMillis=10000");
    }

    @Before
    public void newAccountMinesTenPoints() throws Exception {
        tab = startAppAsNewAccount();
        View mining = tab.findViewById(R.id.button_point_mining);
        waitFor(() -> point() == 0 && mining.isEnabled());
        mining.performClick();
        waitFor(() -> point() == 10);
    }

    /** Does the action and waits for the dialog it shows. */
    private static AlertDialog shows(Runnable action) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the market and picks one of its items (0 font colour, 1 speech bubble, 2 ad removal); returns the item's dialog. */
    private static AlertDialog market(Runnable open, int item) throws InterruptedException {
        AlertDialog market = shows(open);
        return shows(() -> market.getListView().performItemClick(null, item, item));
    }

    private void tapShop() {
        RecyclerView grid = tab.findViewById(R.id.recyclerView_grid);
        grid.findViewHolderForAdapterPosition(MoreGridAdapter.Item.ITEM_SHOP.ordinal()).itemView.performClick();
    }

    /** Picks the row of the item's dialog and confirms it. */
    private static void choose(AlertDialog dialog, int row) {
        dialog.getListView().performItemClick(null, row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Joins a new chat of OtherUser with a new master profile, opens it and sends a message there. */
    private ChatActivity chatWithOther() throws Exception {
        other = new OtherUser();
        Profile otherProfile = other.login("Other");
        Profile mine = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Me", "", "", Sex.MALE, 1990, true));
        chatNo = OtherUser.get(other.conn.requestCreate("Market", "", 10, otherProfile.member.no, FileInfo.Image.NULL, false, 0L)).chat.no;
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(chatNo, mine.member.no)));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(tab, chatNo)).setup().get();
        ((EditText) chat.findViewById(R.id.editText)).setText("hello");
        chat.findViewById(R.id.button_send).performClick();
        return chat;
    }

    /** The text of the newest row on the chat screen when it is my message, else null. */
    private static TextView hello(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        TextView message = row == null ? null : row.itemView.findViewById(R.id.textView_message);
        return message != null && "hello".equals(message.getText().toString()) ? message : null;
    }

    /** A colour bought from a chat's menu colours my messages there, for me and for the other member. */
    @Test
    public void fontColourBoughtInAChatShowsToItsMembers() throws Exception {
        ChatActivity chat = chatWithOther();
        AlertDialog colours = market(() -> shadowOf(chat).clickMenuItem(R.id.action_market), 0);
        AlertDialog purchase = shows(() -> choose(colours, 1));
        assertEquals(chat.getString(R.string.msg_font_color_purchase, 30), message(purchase));
        purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> hello(chat) != null && hello(chat).getCurrentTextColor() == RED);
        waitFor(() -> other.fontColors.containsKey(chatNo));
        assertEquals(RED, other.fontColors.get(chatNo).get(ChatManager.getInstance().getAccountNo()).color);
        assertEquals(0, point());
    }

    /**
     * A bubble bought in the more tab's shop, which then tells where items are used, is set in
     * a chat without paying again; my messages there show in it, for me and for the other member.
     */
    @Test
    public void bubbleBoughtInTheShopIsSetInAChat() throws Exception {
        AlertDialog bubbles = market(this::tapShop, 1);
        AlertDialog purchase = shows(() -> choose(bubbles, 1));
        assertEquals(tab.getString(R.string.msg_bubble_purchase, 30), message(purchase));
        AlertDialog usage = shows(() -> purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(tab.getString(R.string.msg_market_usage), message(usage));
        assertEquals(0, point());

        ChatActivity chat = chatWithOther();
        choose(market(() -> shadowOf(chat).clickMenuItem(R.id.action_market), 1), 1);
        waitFor(() -> hello(chat) != null && hello(chat).getBackground() instanceof NinePatchDrawable);
        waitFor(() -> other.bubbles.containsKey(chatNo));
        assertEquals("Square", other.bubbles.get(chatNo).bubbleAccountMap.get(ChatManager.getInstance().getAccountNo()).bubble.name);
        assertEquals(0, point());
    }

    /** After an ad-free day is bought in the shop, the shop shows the time it still lasts. */
    @Test
    public void adRemovalBoughtShowsTheTimeLeft() throws Exception {
        choose(market(this::tapShop, 2), 0);
        waitFor(() -> point() == 0);
        String left = message(market(this::tapShop, 2));
        assertTrue(left, left.matches(tab.getString(R.string.fmt_remain2, ".+")));
    }

    /** An ad-free period the balance can't pay is refused with the server's message on the chat screen; the points stay. */
    @Test
    public void adRemovalTheBalanceCannotPayIsRefused() throws Exception {
        ChatActivity chat = chatWithOther();
        choose(market(() -> shadowOf(chat).clickMenuItem(R.id.action_market), 2), 1);
        waitFor(() -> {
            TextView bar = chat.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return bar != null && "Not enough points.".equals(bar.getText().toString());
        });
        assertEquals(10, point());
        assertEquals(0L, (long) ChatManager.getInstance().adClearAtSubject.getValue());
    }

    /**
     * With the ads on from the login, the next start's main screen and a chat show the ad
     * views; an ad-free day hides them until it ends; a first start's main screen shows them too.
     */
    @Test
    public void adsHideWhileAnAdFreeDayLasts() throws Exception {
        TabActivity main = Robolectric.buildActivity(TabActivity.class).setup().get();
        ChatActivity chat = chatWithOther();
        View mainAds = main.findViewById(R.id.layout_ads);
        View chatAds = chat.findViewById(R.id.layout_ads);
        waitFor(() -> mainAds.getVisibility() == View.VISIBLE && chatAds.getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) main.findViewById(R.id.ads)).getChildAt(0) instanceof SubAdlibAdViewAdmob);
        assertTrue(((ViewGroup) chat.findViewById(R.id.ads)).getChildAt(0) instanceof SubAdlibAdViewAdmob);

        choose(market(() -> shadowOf(chat).clickMenuItem(R.id.action_market), 2), 0);
        waitFor(() -> mainAds.getVisibility() == View.GONE && chatAds.getVisibility() == View.GONE);
        waitFor(() -> mainAds.getVisibility() == View.VISIBLE && chatAds.getVisibility() == View.VISIBLE);

        // a first start: no flag is known until its first login delivers it
        C.setControl(new Control());
        TabActivity first = startAppAsNewAccount();
        waitFor(() -> first.findViewById(R.id.layout_ads).getVisibility() == View.VISIBLE);
    }
}
