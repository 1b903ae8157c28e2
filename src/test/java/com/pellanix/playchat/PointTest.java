package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.iabutils.IabHelper;
import com.pellanix.playchat.main.PointManager;
import com.pellanix.playchat.main.more.MoreGridAdapter;
import com.pellanix.playchat.pointlog.Adapter;
import com.pellanix.playchat.pointlog.PointLogActivity;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import java.lang.reflect.Field;

import net.sylania.memberplay.model.AccountPointVideoInfo;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points from the more tab; each test signs out first, so it begins as a new account inside its first mining window. */
public class PointTest extends AppTest {
    private TabActivity tab;

    @Before
    public void newAccount() throws Exception {
        tab = startAppAsNewAccount();
        waitFor(() -> point() == 0 && points(0).equals(balance()) && button(R.id.button_point_mining).isEnabled());
    }

    private static AccountPointVideoInfo info() {
        return PointManager.getInstance().pointInfo.getValue();
    }

    private String balance() {
        return ((TextView) tab.findViewById(R.id.textView_point)).getText().toString();
    }

    private String points(int point) {
        return tab.getString(R.string.fmt_rpoint, point);
    }

    private View button(int id) {
        return tab.findViewById(id);
    }

    private void mine() throws Exception {
        button(R.id.button_point_mining).performClick();
        waitFor(() -> points(10).equals(balance()));
    }

    /** Watches the rewarded video, which the ad stand-in rewards with 1 point. */
    private void watchVideo() throws Exception {
        waitFor(() -> button(R.id.button_point_video_ad).getVisibility() == View.VISIBLE);
        button(R.id.button_point_video_ad).performClick();
        waitFor(() -> points(11).equals(balance()));
    }

    private void tapCell(MoreGridAdapter.Item item) {
        RecyclerView grid = tab.findViewById(R.id.recyclerView_grid);
        grid.findViewHolderForAdapterPosition(item.ordinal()).itemView.performClick();
    }

    /** The dialog on screen that holds that view, once it shows. */
    private static AlertDialog dialogWith(int id) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A new account's more tab shows its balance, the mining button inside the window and no video button. */
    @Test
    public void moreTabShowsBalanceAndMiningWindow() throws Exception {
        Button mining = (Button) button(R.id.button_point_mining);
        assertEquals(View.VISIBLE, mining.getVisibility());
        assertTrue(mining.isEnabled());
        assertEquals(tab.getString(R.string.fmt_rpoint_mining, DateFormat.format("a h시", info().getBeforeMiningMillis()), 10),
                mining.getText().toString());
        assertEquals(View.GONE, button(R.id.button_point_video_ad).getVisibility());
    }

    /** Mining adds its points with a toast; the button then shows the next mining time and the video button shows. */
    @Test
    public void miningAddsPoints() throws Exception {
        mine();
        Button mining = (Button) button(R.id.button_point_mining);
        waitFor(() -> !mining.isEnabled() && tab.getString(R.string.fmt_point_change_add, 10, 10).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tab.getString(R.string.fmt_rpoint_mining_next, DateFormat.format("a h시", info().getLastStandardMiningMillis()),
                DateFormat.format("a h시", info().getNextMiningMillis())), mining.getText().toString());
        assertEquals(View.VISIBLE, button(R.id.button_point_video_ad).getVisibility());
    }

    /** After mining, the watched video's reward is added and the video button hides until the next mining. */
    @Test
    public void rewardedVideoAddsReward() throws Exception {
        mine();
        watchVideo();
        assertEquals(View.GONE, button(R.id.button_point_video_ad).getVisibility());
    }

    /** Buys the first item of the point purchase dialog. */
    private void buyFirstItem() throws Exception {
        tapCell(MoreGridAdapter.Item.POINT);
        dialogWith(R.id.spinner).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The billing stand-in answers unpaid, so the purchase fails and the balance stays. */
    @Test
    public void buyPointsUnpaidFails() throws Exception {
        buyFirstItem();
        waitFor(() -> tab.getString(R.string.txt_purchase_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points(0), balance());
    }

    /** With the billing stand-in set paid by this test, the consumed purchase credits the item's points. */
    @Test
    public void buyPointsPaidCreditsItem() throws Exception {
        Field paid = IabHelper.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            buyFirstItem();
            waitFor(() -> points(1000).equals(balance()));
        } finally {
            paid.set(null, false);
        }
    }

    /**
     * Without a verified phone the offerwall is refused with NEED_PHONE_AUTH, which opens the
     * phone verification; with one, the app asks for the phone-state permission the offerwall needs.
     */
    @Test
    public void offerwallNeedsPhoneAuth() throws Exception {
        tapCell(MoreGridAdapter.Item.POINTREWARD);
        waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        assertEquals(PhoneAuthDialogActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        OtherUser.get(C.conn().requestAuthPhone("010" + ChatManager.getInstance().getAccountNo()));
        tapCell(MoreGridAdapter.Item.POINTREWARD);
        AlertDialog permission = dialogWith(android.R.id.message);
        assertEquals(tab.getString(R.string.txt_dialog_permission_message2),
                ((TextView) permission.findViewById(android.R.id.message)).getText().toString());
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(tab).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
    }

    private OtherUser other;

    /** After mining (10 points), joins another member's chat and sends them the amount from their profile's menu. */
    private ProfileViewActivity sendPoints(String amount) throws Exception {
        mine();
        other = new OtherUser();
        Profile otherProfile = other.login("Other");
        Profile myProfile = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Me", "status", "intro", Sex.MALE, 1990, true));
        ChatWithUser created = OtherUser.get(other.conn.requestCreate("Talk", "", 10, otherProfile.member.no, FileInfo.Image.NULL, false, 0L));
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(created.chat.no, myProfile.member.no)));

        ProfileViewActivity view = Robolectric.buildActivity(ProfileViewActivity.class,
                ProfileViewActivity.newIntent(tab, otherProfile.member.no, created.chat.no)).setup().get();
        waitFor(() -> menu(view).findItem(R.id.action_point_send).isVisible());
        shadowOf(view).clickMenuItem(R.id.action_point_send);
        AlertDialog dialog = dialogWith(R.id.editText);
        ((EditText) dialog.findViewById(R.id.editText)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return view;
    }

    /** Points sent to a chat member move from my balance to theirs. */
    @Test
    public void sendPointsToChatMember() throws Exception {
        ProfileViewActivity view = sendPoints("4");
        waitFor(view::isFinishing);
        waitFor(() -> points(6).equals(balance()));
        assertEquals(4, OtherUser.get(other.conn.requestPointInfo()).accountPoint.point);
    }

    /** More points than the balance are refused with the server's message; both balances stay. */
    @Test
    public void sendingMoreThanBalanceIsRefused() throws Exception {
        ProfileViewActivity view = sendPoints("11");
        waitFor(() -> "Not enough points.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view.isFinishing());
        assertEquals(points(10), balance());
        assertEquals(0, OtherUser.get(other.conn.requestPointInfo()).accountPoint.point);
    }

    /** The history lists the account's changes newest first. */
    @Test
    public void pointHistoryListsNewestFirst() throws Exception {
        mine();
        watchVideo();
        tab.findViewById(R.id.textView_point_log).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        PointLogActivity history = Robolectric.buildActivity(PointLogActivity.class, intent).setup().get();
        assertEquals(history.getString(R.string.txt_point_log), history.getTitle().toString());
        Adapter adapter = (Adapter) ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> adapter.getSize() == 2);
        assertEquals(1, adapter.getItem(0).delta);
        assertEquals(11, adapter.getItem(0).remain);
        assertEquals(10, adapter.getItem(1).delta);
        assertEquals(10, adapter.getItem(1).remain);

        // the more row adds the next page, and a re-created screen keeps every page
        for (int i = 0; i < 20; i++) {
            OtherUser.buyPoints(C.conn());
        }
        ActivityController<PointLogActivity> again = Robolectric.buildActivity(PointLogActivity.class, intent).setup();
        RecyclerView list = again.get().findViewById(R.id.recyclerView);
        waitFor(() -> ((Adapter) list.getAdapter()).getSize() == 20);
        laidOut(list).findViewHolderForAdapterPosition(20).itemView.performClick();
        waitFor(() -> ((Adapter) list.getAdapter()).getSize() == 22);
        Adapter recreated = (Adapter) ((RecyclerView) again.recreate().get().findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> recreated.getSize() == 22);
    }
}
