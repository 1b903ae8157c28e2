package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.form.ChatFormActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.select.ProfileSelectActivity;
import com.pellanix.playchat.profile.view.ProfileMenuFragment;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatDive;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.PermissionHelper;
import net.sylania.memberplay.model.PermissionHelper.Perm;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.exceptions.MessageResponseException;
import net.sylania.memberplay.model.exceptions.ResponseException;
import net.sylania.memberplay.model.log.Left;
import net.sylania.memberplay.model.log.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * My chats and chat-room management, driven from the launcher.
 */
public class ChatRoomTest extends AppTest {
    /**
     * Reassigned before each test; static so the static helpers (fillForm, started, profileMenu)
     * can reach the current launcher.
     */
    private static TabActivity tab;

    /**
     * startApp returns only once ChatManager reports a login, so every test starts with a live
     * connection.
     */
    @Before
    public void app() throws Exception {
        // Robolectric makes a new application for each test; the logged-in connection stays.
        tab = startApp();
    }

    /**
     * Checking the intent's target first makes a wrong screen fail here, naming both classes,
     * instead of failing later on a cast or a missing view; setup() then takes the activity
     * through to resumed and visible.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> clazz, Intent intent) {
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup();
    }

    /**
     * A dialog that has since been dismissed still counts as latest, so the isShowing check keeps
     * a stale one from being read; the cast fails for any dialog that is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Reads the standard message view of the latest AlertDialog, so it needs a dialog built with a
     * message rather than a list.
     */
    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants.
     */
    private static void click(int which) {
        dialog().getButton(which).performClick();
    }

    /**
     * getNextStartedActivity removes the form's intent from the tab's queue, so later reads see
     * only newer starts.
     */
    private static ChatFormActivity fillForm(String title) {
        shadowOf(tab).clickMenuItem(R.id.action_chat_create);
        ChatFormActivity form = open(ChatFormActivity.class, shadowOf(tab).getNextStartedActivity()).get();
        ((EditText) form.findViewById(R.id.editText_title)).setText(title);
        return form;
    }

    /** Sends the form, confirming the alert while it is due, and waits until it closes. */
    private static void submit(ChatFormActivity form) throws Exception {
        // Without the reset, a dialog left from an earlier step (such as the blank-title refusal)
        // would look like the send confirmation and be clicked.
        ShadowDialog.reset();
        shadowOf(form).clickMenuItem(R.id.action_new_chat);
        // The form only sometimes raises an alert on sending; when none is shown the method goes
        // straight to waiting.
        if (ShadowDialog.getLatestDialog() != null) {
            click(DialogInterface.BUTTON_POSITIVE);
        }
        // waitFor idles the main looper, so the server's reply can be handled and the form can
        // finish itself.
        waitFor(form::isFinishing);
    }

    /** Sends the create form and opens the chat screen it starts. */
    private static ActivityController<ChatActivity> send(ChatFormActivity form) throws Exception {
        // The chat screen is started by the form, not by the tab, so its intent is taken from the
        // form's queue.
        submit(form);
        return open(ChatActivity.class, shadowOf(form).getNextStartedActivity());
    }

    private static void master() throws Exception {
        if (!ProfileManager.getInstance().hasMaster()) {
            // The save is only subscribed, not awaited; the following wait polls hasMaster until
            // the server's reply has been applied.
            ProfileManager.getInstance().requestProfileSaveMy(-1, -1, FileInfo.Image.NULL, "Master", "s", "i",
                    Sex.FEMALE, 1990, true).subscribe();
            waitFor(() -> ProfileManager.getInstance().hasMaster());
        }
    }

    /** A chat created through the tab menu and the form by the master profile; its screen stays open. */
    private static ActivityController<ChatActivity> createChat(String title) throws Exception {
        // The master profile is made first because the created chat's first member is that
        // profile, as the createChat test asserts.
        master();
        return send(fillForm(title));
    }

    /** The next activity the app starts, once it has. */
    private static Intent started() throws Exception {
        // Polling with peek leaves the intent in the queue, and the get afterwards takes it out.
        waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        return shadowOf(tab).getNextStartedActivity();
    }

    /**
     * Returns null for a view that is not visible, so a hidden badge can be told from one that
     * shows empty text; for example, the unread count of a chat that has been read yields null.
     */
    private static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    /** Tab menu → form → CREATE → the chat screen; an empty title is refused first. */
    @Test
    public void createChat() throws Exception {
        master();
        // A title of only spaces is refused like an empty one, with the title-empty message, and
        // the form stays open.
        ChatFormActivity form = fillForm("  ");
        shadowOf(form).clickMenuItem(R.id.action_new_chat);
        assertEquals(form.getString(R.string.msg_chat_create_title_empty), dialogMessage());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.editText_title)).setText("Open room");
        ((EditText) form.findViewById(R.id.editText_comment)).setText("notice text");
        ((SwitchCompat) form.findViewById(R.id.switch_secret)).setChecked(true);
        // The form set no size, so the maxSize of 10 checked below is the value the chat gets when
        // none is entered.
        ChatActivity screen = send(form).get();

        assertFalse(screen.isFinishing());
        ChatWrapper chat = chatOf(screen);
        assertEquals("Open room", chat.getTitle());
        assertEquals("notice text", chat.getChat().chat.comment);
        assertEquals(10, chat.getChat().chat.maxSize);
        assertEquals(Chat.Type.SECRET, chat.getChat().chat.type);
        // The creator is the first entry of the user list and is seated with the master profile's
        // member number.
        assertEquals(ProfileManager.getInstance().getMasterLive().member.no, chat.getChat().userList.get(0).profileNo);
    }

    /** The form's profile row → ProfileSelectActivity → a guest profile (PROFILE_SAVE) creates the chat, also after the form is re-created. */
    @Test
    public void createChatAsGuest() throws Exception {
        shadowOf(tab).clickMenuItem(R.id.action_chat_create);
        ActivityController<ChatFormActivity> controller = open(ChatFormActivity.class, shadowOf(tab).getNextStartedActivity());
        ChatFormActivity form = controller.get();
        ((EditText) form.findViewById(R.id.editText_title)).setText("Guest room");
        // The profile row starts ProfileSelectActivity; its intent is kept because receiveResult
        // needs the same request intent.
        form.findViewById(R.id.fragment_select_profile).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        ProfileSelectActivity select = open(ProfileSelectActivity.class, pick).get();
        select.findViewById(R.id.layout_guest).performClick();
        // The nick field is added to the view tree only after the guest choice, so the test waits
        // for it to exist.
        waitFor(() -> select.findViewById(R.id.editText_nick) != null);

        // Choosing the guest without a nick is refused with a dialog, and the select screen stays
        // open.
        shadowOf(select).clickMenuItem(R.id.action_select);
        assertEquals(select.getString(R.string.msg_chat_create_need_name), dialogMessage());
        assertFalse(select.isFinishing());

        ((EditText) select.findViewById(R.id.editText_nick)).setText("Guesty");
        shadowOf(select).clickMenuItem(R.id.action_select);
        waitFor(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not pass results between activities, so the select screen's result is
        // handed to the form explicitly.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Guesty", ((TextView) form.findViewById(R.id.textView_profile_name)).getText().toString());
        // Re-creating the form checks that the chosen guest profile survives re-creation; the
        // looper is idled so restore work posted during setup has run before the name is read.
        form = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Guesty", ((TextView) form.findViewById(R.id.textView_profile_name)).getText().toString());

        ChatWrapper chat = chatOf(send(form).get());
        assertEquals("Guesty", chat.getChat().userList.get(0).profile.member.nick);
        // The guest profile made by PROFILE_SAVE is not flagged as master.
        assertFalse(chat.getChat().userList.get(0).profile.member.master);
    }

    /** The row shows the last message and counts the other member's logs; opening the chat reads them. */
    @Test
    public void myChatListCountsUnread() throws Exception {
        ActivityController<ChatActivity> screen = createChat("Counted");
        long chatNo = chatOf(screen.get()).getNo();
        // The screen is closed first, so the other member's logs arrive while the chat is not open
        // and count as unread.
        screen.pause().stop().destroy();

        OtherUser other = new OtherUser();
        Profile profile = other.login("Other");
        OtherUser.get(other.conn.requestJoin(chatNo, profile.member.no));
        OtherUser.get(other.conn.requestMessage(chatNo, 1, "hello there"));
        // Waits for both the row and its last-log text, since the row can appear before the
        // message has reached it.
        waitFor(() -> myChatRow(tab, "Counted") != null && "hello there".equals(text(myChatRow(tab, "Counted"), R.id.textView_lastLog)));
        // the Join and the Message of the other member
        assertEquals("2", text(myChatRow(tab, "Counted"), R.id.textView_unreadCount));

        // Clicking the row starts the chat screen from the tab; started() waits for that intent
        // and consumes it.
        myChatRow(tab, "Counted").performClick();
        ChatActivity opened = open(ChatActivity.class, started()).get();
        assertEquals(chatNo, chatOf(opened).getNo());
        // Once the chat is read, the badge is hidden, so text() returns null.
        waitFor(() -> text(myChatRow(tab, "Counted"), R.id.textView_unreadCount) == null);
        assertEquals(0, chatOf(opened).getUnreadCount());
    }

    /** Chat screen → info page → modify → MODIFY; the dive rule comes from the server into the form. */
    @Test
    public void modifyChat() throws Exception {
        ChatActivity screen = createChat("Before").get();
        ChatWrapper chat = chatOf(screen);
        shadowOf(screen).clickMenuItem(R.id.action_info);
        ChatViewActivity info = open(ChatViewActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        // The modify item may become visible only after setup, so the test polls the menu as the
        // activity prepares it.
        waitFor(() -> menu(info).findItem(R.id.action_chat_modify).isVisible());
        shadowOf(info).clickMenuItem(R.id.action_chat_modify);
        ChatFormActivity form = open(ChatFormActivity.class, shadowOf(info).getNextStartedActivity()).get();
        assertEquals("Before", ((EditText) form.findViewById(R.id.editText_title)).getText().toString());
        // The observer is subscribed before the edit, so it records the dive rule the server sends
        // first and every later one; the wait makes sure the first value has arrived.
        TestObserver<ChatDive> dives = chat.diveSubject(false).test();
        waitFor(() -> dives.valueCount() > 0);

        ((EditText) form.findViewById(R.id.editText_title)).setText("After");
        ((EditText) form.findViewById(R.id.editText_comment)).setText("new notice");
        // The dive row opens a dialog with a spinner; choosing entry 0 and confirming sets the
        // rule that is checked at the end.
        form.findViewById(R.id.layout_dive).performClick();
        ((Spinner) dialog().findViewById(R.id.spinner)).setSelection(0);
        click(DialogInterface.BUTTON_POSITIVE);
        submit(form);
        // submit returns only after the form has finished, by which time the ChatWrapper already
        // carries the new title and comment.
        assertEquals("After", chat.getTitle());
        assertEquals("new notice", chat.getChat().chat.comment);
        // Only the newest dive value counts: after entry 0 was chosen, its limitMillis must become
        // one hour, that is 3,600,000 ms.
        waitFor(() -> dives.values().get(dives.valueCount() - 1).limitMillis == TimeUnit.HOURS.toMillis(1));
    }

    /** Leaving from the chat menu closes the screen and drops the chat; so does the list's long-press. */
    @Test
    public void leaveChat() throws Exception {
        ChatActivity screen = createChat("Left by menu").get();
        long chatNo = chatOf(screen).getNo();
        shadowOf(screen).clickMenuItem(R.id.action_left);
        assertEquals(screen.getString(R.string.msg_chat_left), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
        // Leaving removes the chat both from ChatManager and from the local database that C.db()
        // reads.
        assertNull(ChatManager.getInstance().getChatOrNull(chatNo));
        for (ChatWrapper stored : C.db().selectChatList()) {
            assertTrue(stored.getNo() != chatNo);
        }

        // The second chat's screen is closed at once; only its My-chats row is used.
        createChat("Left by list").pause().stop().destroy();
        waitFor(() -> myChatRow(tab, "Left by list") != null);
        // The reset lets the wait below notice the long-press dialog rather than the earlier leave
        // confirmation.
        ShadowDialog.reset();
        myChatRow(tab, "Left by list").performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The long-press dialog is a list; its item at position 2 leads to the same leave
        // confirmation as the chat menu.
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals(tab.getString(R.string.msg_chat_left), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> myChatRow(tab, "Left by list") == null);
    }

    /** The chat menu turns push off (no notification, icon in the row) and marks a favourite (sorted first). */
    @Test
    public void pushAndFavorites() throws Exception {
        ActivityController<ChatActivity> quiet = createChat("Quiet");
        // Keeps the two creation times more than a second apart, so Newer sorts above Quiet until
        // the favourite mark is set.
        Thread.sleep(1100);
        ActivityController<ChatActivity> newer = createChat("Newer");
        long newerNo = chatOf(newer.get()).getNo();
        newer.pause().stop().destroy();
        ChatActivity screen = quiet.get();
        ChatWrapper chat = chatOf(screen);
        // Confirms Newer is on top before the toggles, so Quiet moving up can only come from the
        // favourite mark.
        waitFor(() -> myChatRow(tab, "Newer") == myChats(tab).getChildAt(0));

        shadowOf(screen).clickMenuItem(R.id.action_push_onoff);
        shadowOf(screen).clickMenuItem(R.id.action_favorites_onoff);
        // The favourite puts the older Quiet on top, and the wait also covers the push flag
        // reaching the ChatWrapper.
        waitFor(() -> myChatRow(tab, "Quiet") == myChats(tab).getChildAt(0) && chat.isPushDisabled());
        Menu menu = menu(screen);
        // Each item's title now offers the opposite action: push is off, so the item reads as
        // turning it on, and favourites are on, so the item reads as turning them off.
        assertEquals(screen.getString(R.string.txt_push_on), menu.findItem(R.id.action_push_onoff).getTitle().toString());
        assertEquals(screen.getString(R.string.txt_favorites_off), menu.findItem(R.id.action_favorites_onoff).getTitle().toString());
        assertEquals(View.VISIBLE, myChatRow(tab, "Quiet").findViewById(R.id.imageView_noti_off).getVisibility());
        // The flags must also be saved in the stored copy of the chat, not just the live one.
        for (ChatWrapper stored : C.db().selectChatList()) {
            if (stored.getNo() == chat.getNo()) {
                assertTrue(stored.isPushDisabled() && stored.isFavorites());
            }
        }

        // Quiet's screen is closed, so its incoming message would raise a notification if push
        // were still on.
        quiet.pause().stop().destroy();
        OtherUser other = new OtherUser();
        Profile profile = other.login("Talker");
        // Quiet and Newer each get the same join and message, so only the push setting differs
        // between them.
        for (long chatNo : new long[]{chat.getNo(), newerNo}) {
            OtherUser.get(other.conn.requestJoin(chatNo, profile.member.no));
            OtherUser.get(other.conn.requestMessage(chatNo, 1, "anyone?"));
        }
        NotificationManager manager = (NotificationManager) C.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications use the tag "chat" and the chat number cast to int as id; waiting for
        // Newer's also gives Quiet's earlier message time to arrive.
        waitFor(() -> shadowOf(manager).getNotification("chat", (int) newerNo) != null);
        assertEquals("anyone?", chat.getLastLog().getMessage());
        assertNull(shadowOf(manager).getNotification("chat", (int) chat.getNo()));
    }

    /** The other member's master profile with that nick, joined to the chat. */
    private static Profile join(OtherUser other, String nick, ChatWrapper chat) throws Exception {
        // Logs the other account in with a master profile of that nick and joins it; the wait
        // makes sure the app's copy of the chat lists the account before menus are used.
        Profile profile = other.login(nick);
        OtherUser.get(other.conn.requestJoin(chat.getNo(), profile.member.no));
        waitFor(() -> chat.getChat().hasAccount(profile.accountNo));
        return profile;
    }

    /** The profile screen of someone as seen in the chat, with that menu item picked once it shows. */
    private static ProfileViewActivity profileMenu(ChatWrapper chat, Profile profile, int itemId) throws Exception {
        // Opening the profile with the chat number gives the menu its chat actions; the item is
        // polled until it is visible and then clicked.
        ProfileViewActivity view = open(ProfileViewActivity.class,
                ProfileViewActivity.newIntent(tab, profile.member.no, chat.getNo())).get();
        waitFor(() -> menu(view).findItem(itemId).isVisible());
        shadowOf(view).clickMenuItem(itemId);
        return view;
    }

    /** The member's bits as the chat screen knows them, -1 before it knows any. */
    private static int permission(ChatWrapper chat, long accountNo) {
        // The TestObserver only collects what getPermission emits on subscription, so the newest
        // of those values is taken; an empty list means no bits are known yet.
        List<Integer> bits = chat.getPermission(accountNo).test().values();
        return bits.isEmpty() ? -1 : bits.get(bits.size() - 1);
    }

    /** The master kicks a member from the member's profile menu (OUT2); the member gets a forced Left. */
    @Test
    public void kickMember() throws Exception {
        ChatWrapper chat = chatOf(createChat("Strict").get());
        OtherUser other = new OtherUser();
        Profile profile = join(other, "Rowdy", chat);

        // OUT2 removes the member at once, which the hasAccount check below confirms.
        ProfileViewActivity view = profileMenu(chat, profile, R.id.action_chat_out);
        assertEquals(view.getString(R.string.txt_out_message), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(view::isFinishing);
        assertFalse(chat.getChat().hasAccount(profile.accountNo));
        // The kicked member's own connection must receive a Left log of type FORCED.
        waitFor(() -> {
            for (Log log : other.logs) {
                if (log instanceof Left && ((Left) log).leftType == Left.LeftType.FORCED) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The master gives a member the sub-master bit OUT; with it the member kicks another one. */
    @Test
    public void subMasterPermission() throws Exception {
        ChatWrapper chat = chatOf(createChat("Helped").get());
        OtherUser other = new OtherUser();
        Profile profile = join(other, "Helper", chat);

        ProfileViewActivity view = profileMenu(chat, profile, R.id.action_sub_master);
        // The sub-master action opens a list of permissions; the row position is Perm.OUT's
        // ordinal, so the rows follow Perm's declaration order.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        dialog().getListView().performItemClick(null, Perm.OUT.ordinal(), Perm.OUT.ordinal());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(view::isFinishing);
        // The member's bits must equal exactly the OUT bit, with no other permission set.
        waitFor(() -> permission(chat, profile.accountNo) == PermissionHelper.bit(Perm.OUT));

        OtherUser third = new OtherUser();
        Profile thirdProfile = join(third, "Third", chat);
        // The helper kicks the third member over its own connection, using the first BLOCK_MILLIS
        // duration.
        OtherUser.get(other.conn.requestOut2(chat.getNo(), thirdProfile.accountNo, ProfileMenuFragment.BLOCK_MILLIS[0]));
        waitFor(() -> !chat.getChat().hasAccount(thirdProfile.accountNo));
    }

    /** The master hands the chat over; the member becomes master and the former master loses it. */
    @Test
    public void handOverMaster() throws Exception {
        ChatWrapper chat = chatOf(createChat("Handed").get());
        Profile profile = join(new OtherUser(), "Heir", chat);

        ProfileViewActivity view = profileMenu(chat, profile, R.id.action_master);
        assertEquals(view.getString(R.string.msg_master_permission), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(view::isFinishing);
        // After the hand-over the heir's bits include MASTER and the app's own account's bits no
        // longer do.
        waitFor(() -> PermissionHelper.isOn(permission(chat, profile.accountNo), Perm.MASTER));
        assertFalse(PermissionHelper.isOn(permission(chat, ChatManager.getInstance().getAccountNo()), Perm.MASTER));
    }

    /** Someone who left is blocked from the chat for the chosen time; joining again is refused. */
    @Test
    public void blockFromChat() throws Exception {
        ChatWrapper chat = chatOf(createChat("Closed").get());
        OtherUser other = new OtherUser();
        Profile profile = join(other, "Leaver", chat);
        // The member leaves on its own first, so the block applies to someone outside the chat,
        // reached through the profile menu.
        OtherUser.get(other.conn.requestLeft(chat.getNo()));
        waitFor(() -> !chat.getChat().hasAccount(profile.accountNo));

        ProfileViewActivity view = profileMenu(chat, profile, R.id.action_chat_block);
        assertEquals(view.getString(R.string.txt_block_message), dialogMessage());
        ((Spinner) dialog().findViewById(R.id.spinner)).setSelection(ProfileMenuFragment.BLOCK_MILLIS.length - 1);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(view::isFinishing);
        // Joining again is refused with type CHAT_FORCED_LEFT while the block lasts.
        assertEquals(ResponseException.Type.CHAT_FORCED_LEFT,
                ((ResponseException) OtherUser.refusal(other.conn.requestJoin(chat.getNo(), profile.member.no))).type);
    }

    /** A muted member's messages are refused while the mute lasts. */
    @Test
    public void muteMember() throws Exception {
        ChatWrapper chat = chatOf(createChat("Quiet please").get());
        OtherUser other = new OtherUser();
        Profile profile = join(other, "Loud", chat);
        // A message sent before the mute must be accepted, so the later refusal can only come from
        // the mute.
        OtherUser.get(other.conn.requestMessage(chat.getNo(), 0, "before"));

        ProfileViewActivity view = profileMenu(chat, profile, R.id.action_chat_mute);
        assertEquals(view.getString(R.string.txt_mute_message), dialogMessage());
        ((Spinner) dialog().findViewById(R.id.spinner)).setSelection(ProfileMenuFragment.MUTE_MILLIS.length - 1);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(view::isFinishing);
        assertTrue(OtherUser.refusal(other.conn.requestMessage(chat.getNo(), 0, "after")) instanceof MessageResponseException);
    }
}
