/*
 * Drives direct chats between the app's account and OtherUser accounts in Robolectric: a request
 * from a profile and its point price, the balance check, the waiting list's received and sent
 * tabs, random matching, and the master's blind toggle. Before each test the launcher is started
 * and the account's master profile is kept in me, saved first if missing. Helpers open screens
 * once the app has started them, type into the request dialog, say a line on a chat screen, and
 * scan OtherUser's received logs for a message. Prices are read from the dialog's positive button,
 * which shows the points that sending takes.
 */
package com.pellanix.playchat;

import static com.pellanix.playchat.DiscoverChatsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.chat.LogAdapter;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.directchat.DirectChatAdapter;
import com.pellanix.playchat.directchat.DirectChatListActivity;
import com.pellanix.playchat.directchat.DirectChatListFragment;
import com.pellanix.playchat.profile.ProfileManager;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import net.sylania.memberplay.model.Chat;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.MessageBlind;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Direct chats, their waiting list (with the paid dialog), random chats and blind mode, with
 * OtherUser as the other member.
 */
public class DirectChatTest extends AppTest {
    /**
     * Reassigned before each test, and again by a test that switches to a new account.
     */
    private static TabActivity tab;
    /**
     * The app account's master profile; its member number is what other accounts request direct
     * chats with.
     */
    private static Profile me;

    /**
     * Both fields are refreshed per test because the account and its master profile can change
     * between tests.
     */
    @Before
    public void app() throws Exception {
        tab = startApp();
        me = master();
    }

    /** The account's master profile, saved first if it has none. */
    private static Profile master() throws Exception {
        if (!ProfileManager.getInstance().hasMaster()) {
            ProfileManager.getInstance().requestProfileSaveMy(-1, -1, FileInfo.Image.NULL, "Me", "s", "i",
                    Sex.FEMALE, 1990, true).subscribe();
            waitFor(() -> ProfileManager.getInstance().hasMaster());
        }
        // Returns the live master profile, whether it was just saved or existed before.
        return ProfileManager.getInstance().getMasterLive();
    }

    /**
     * Fails if no dialog was recorded, if the latest one is no longer showing, or, through the
     * cast, if it is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /**
     * The positive button carries the price as fmt_send_p, so comparing its text checks the points
     * a send costs; for example, 500 outside any chat.
     */
    private static String positive() {
        return dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    /** A profile's screen, as a chat's member list (chatNo) or the profile tab (-1) opens it, once shown. */
    private static ProfileViewActivity profile(long profileNo, long chatNo) throws Exception {
        ProfileViewActivity view = Robolectric.buildActivity(ProfileViewActivity.class,
                ProfileViewActivity.newIntent(C.context(), profileNo, chatNo)).setup().get();
        // An empty nick means the profile has not loaded yet, so the wait ends only once it is
        // shown and its menu can act on it.
        waitFor(() -> ((TextView) view.findViewById(R.id.textView_nick)).length() > 0);
        return view;
    }

    /** Types the message into the direct request dialog and sends it. */
    private static void request(String message) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(message);
        // Clicks the positive button of the request dialog, the same one whose text positive()
        // reads for the price.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The chat screen that activity starts, once it has. */
    private static ChatActivity opened(Activity from) throws Exception {
        // Takes the next intent the given activity started, not the tab's, and sets up the chat
        // screen it names.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void say(ChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.editText)).setText(text);
        // Types the text and presses send, as a user would on the chat screen.
        screen.findViewById(R.id.button_send).performClick();
    }

    /**
     * Scans every log the other account has received for a Message in that chat with exactly that
     * text.
     */
    private static boolean received(OtherUser other, long chatNo, String text) {
        for (Log log : other.logs) {
            if (log instanceof Message && log.chatNo == chatNo && text.equals(((Message) log).message)) {
                return true;
            }
        }
        return false;
    }

    /** The received (false) or sent (true) tab's list of the waiting direct chats. */
    private static RecyclerView waiting(DirectChatListActivity activity, boolean sent) {
        // Every fragment here is cast to DirectChatListFragment, so any other fragment would fail
        // the cast; isFirstSend tells the sent tab from the received one.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((DirectChatListFragment) fragment).isFirstSend() == sent) {
                return laidOut(fragment.getView().findViewById(R.id.recyclerView));
            }
        }
        throw new AssertionError("no tab");
    }

    /**
     * Searches the adapter's items rather than the laid-out rows, so the result is an adapter
     * position; it is -1 when the chat is not listed.
     */
    private static int positionOf(RecyclerView list, long chatNo) {
        DirectChatAdapter adapter = (DirectChatAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getNo() == chatNo) {
                return i;
            }
        }
        return -1;
    }

    /** Another's profile outside any chat asks for 500 P; an empty message is dropped; asking again opens the chat. */
    @Test
    public void requestDirectChatFromProfile() throws Exception {
        // Buys points on the app's own connection; directChatCostsPoints shows a purchase brings a
        // new account to 1000.
        OtherUser.buyPoints(C.conn());
        OtherUser other = new OtherUser();
        Profile profile = other.login("Target");
        ProfileViewActivity view = profile(profile.member.no, -1);
        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        assertEquals(view.getString(R.string.fmt_send_p, 500), positive());
        // An empty message closes the dialog without making a chat; the log count further down
        // confirms it.
        request("");

        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        request("Hello?");
        ChatActivity screen = opened(view);
        Chat chat = chatOf(screen).getChat().chat;
        assertEquals(Chat.Type.DIRECT, chat.type);
        // The new direct chat stays disabled until its target replies, as waitingDirectChats
        // shows.
        assertFalse(chat.enabled);
        assertEquals("-1", chat.title);
        assertEquals(ChatManager.getInstance().getAccountNo(), chatOf(screen).getChat().userList.get(0).accountNo);
        // The screen's title is the other member's nick.
        assertEquals("Target", screen.getTitle().toString());
        waitFor(() -> received(other, chat.no, "Hello?"));
        // the empty message made no chat for Target
        assertEquals(1, other.logs.size());

        // After the reset, a second request must show no dialog and simply open the chat that
        // already exists.
        ShadowDialog.reset();
        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(chat.no, shadowOf(view).getNextStartedActivity().getLongExtra("KEY_CHATNO", -1));
    }

    /** A new account's request is refused until its balance pays the 500 P shown, which the request then takes. */
    @Test
    public void directChatCostsPoints() throws Exception {
        // A fresh account starts with too few points for a 500 P request, so the first attempt
        // ends in the toast.
        tab = startAppAsNewAccount();
        me = master();
        Profile profile = new OtherUser().login("Dear");
        ProfileViewActivity view = profile(profile.member.no, -1);
        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        request("Hello?");
        waitFor(() -> "Not enough points.".equals(ShadowToast.getTextOfLatestToast()));

        OtherUser.buyPoints(C.conn());
        // After one purchase the balance is 1000; the granted request then takes 500, leaving 500.
        waitFor(() -> point() == 1000);
        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        request("Hello?");
        opened(view);
        waitFor(() -> point() == 500);
    }

    /** The main menu lists received and sent requests; the requester pays to write, the target's reply accepts. */
    @Test
    public void waitingDirectChats() throws Exception {
        OtherUser.buyPoints(C.conn());
        OtherUser other = new OtherUser();
        Profile profile = other.login("Friend");
        OtherUser.buyPoints(other.conn);
        // Friend creates a group chat; the app joins it over its own connection and hands the
        // result to ChatManager, so the app knows the chat.
        ChatWithUser group = OtherUser.get(other.conn.requestCreate("Meeting", "", 10, profile.member.no, FileInfo.Image.NULL, false, 0));
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(group.chat.no, me.member.no)));
        // sent from Friend's profile inside the chat, for 200 P
        ProfileViewActivity view = profile(profile.member.no, group.chat.no);
        shadowOf(view).clickMenuItem(R.id.action_chat_direct);
        // Asked from a profile inside a shared chat, the request costs 200 P instead of the 500 P
        // asked outside.
        assertEquals(view.getString(R.string.fmt_send_p, 200), positive());
        request("Can we talk?");
        long sent = chatOf(opened(view)).getNo();
        // Friend sends a direct request the other way, so the received tab has an entry too.
        long got = OtherUser.get(other.conn.requestCreateDirect(-1, me.member.no, "Hi there")).chat.no;

        shadowOf(tab).clickMenuItem(R.id.action_direct_chat_list);
        DirectChatListActivity list = Robolectric.buildActivity(DirectChatListActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        // The received tab can fill later than the sent one, so only it is awaited.
        waitFor(() -> positionOf(waiting(list, false), got) >= 0);
        assertTrue(positionOf(waiting(list, true), sent) >= 0);
        // the sent row and My chats' waiting row show a request's message, not an empty one
        waitFor(() -> "Can we talk?".equals(text(waiting(list, true).findViewHolderForAdapterPosition(positionOf(waiting(list, true), sent)).itemView, R.id.textView_lastLog))
                && !text(myChats(tab).getChildAt(0), R.id.textView_lastLog).isEmpty());

        // the target's reply accepts the chat: it leaves the waiting list for My chats
        RecyclerView receivedList = waiting(list, false);
        // Opening the received request and replying is what accepts the chat.
        receivedList.findViewHolderForAdapterPosition(positionOf(receivedList, got)).itemView.performClick();
        ChatActivity screen = opened(list);
        say(screen, "Sure");
        waitFor(() -> positionOf(waiting(list, false), got) < 0 && myChatRow(tab, "Friend") != null);
        // The reply turns the chat enabled, and it moves from the waiting list to My chats under
        // Friend's name.
        assertTrue(chatOf(screen).getChat().chat.enabled);

        // the requester's message asks for the points first
        RecyclerView sentList = waiting(list, true);
        // Writing again in the requester's own waiting chat asks for the 200 P first; the message
        // reaches Friend only after confirming.
        sentList.findViewHolderForAdapterPosition(positionOf(sentList, sent)).itemView.performClick();
        ChatActivity mine = opened(list);
        say(mine, "Still there?");
        assertEquals(mine.getString(R.string.fmt_send_p, 200), positive());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> received(other, sent, "Still there?"));
    }

    /** The main menu's random chat waits in My chats until a second account asks; asking again meanwhile is refused. */
    @Test
    public void randomChat() throws Exception {
        // The random chat is made and its screen started asynchronously, so the test waits for the
        // intent.
        shadowOf(tab).clickMenuItem(R.id.action_random_chat);
        waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        ChatWrapper chat = chatOf(screen.get());
        // back on the list, the chat waits for a partner
        screen.pause().stop().destroy();
        // Before a partner joins, the row is found by the chat's own title and shows the waiting
        // label.
        waitFor(() -> myChatRow(tab, chat.getTitle()) != null);
        assertEquals(View.VISIBLE, myChatRow(tab, chat.getTitle()).findViewById(R.id.textView_random_chat_wait).getVisibility());

        shadowOf(tab).clickMenuItem(R.id.action_random_chat);
        // While the chat still waits, another random request is refused with the ALREADY_MATCHING
        // error toast.
        waitFor(() -> tab.getString(R.string.fmt_error_response, "ALREADY_MATCHING").equals(ShadowToast.getTextOfLatestToast()));

        OtherUser other = new OtherUser();
        other.login("Partner");
        // The partner's random request is matched into the very chat the app is waiting in.
        assertEquals(chat.getNo(), OtherUser.get(other.conn.requestCreateRandom(0, false)).chat.no);
        // Once matched, the row is titled with the partner's nick, shows the random label instead
        // of the waiting one, and the chat is full.
        waitFor(() -> myChatRow(tab, "Partner") != null);
        assertEquals(View.VISIBLE, myChatRow(tab, "Partner").findViewById(R.id.textView_random_chat).getVisibility());
        assertEquals(View.GONE, myChatRow(tab, "Partner").findViewById(R.id.textView_random_chat_wait).getVisibility());
        assertTrue(chat.getChat().chat.isFull());
    }

    /** The master's blind button turns the chat blind and back; the icon and the members' names follow. */
    @Test
    public void blindMode() throws Exception {
        // The chat is created over the app's connection, bypassing the form, and handed to
        // ChatManager so the screen can open it by number.
        ChatWithUser created = OtherUser.get(C.conn().requestCreate("Masks", "", 10, me.member.no, FileInfo.Image.NULL, false, 0));
        ChatManager.getInstance().join(created);
        OtherUser other = new OtherUser();
        Profile profile = other.login("Masked");
        OtherUser.get(other.conn.requestJoin(created.chat.no, profile.member.no));
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(C.context(), created.chat.no)).setup().get();
        ChatWrapper chat = chatOf(screen);
        ImageView button = screen.findViewById(R.id.button_blind_chat);
        // Waits until the blind button is shown and the app's copy of the chat lists the other
        // member.
        waitFor(() -> button.getVisibility() == View.VISIBLE && chat.getChat().hasAccount(profile.accountNo));

        button.performClick();
        // The button's drawable resource shows the state: the visibility-off icon means blind is
        // on.
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.baseline_visibility_off_black_24);
        // While blind, the member's nick in the app's copy of the chat is masked.
        assertNotEquals("Masked", chat.getChat().getUserByAccountNo(profile.accountNo).profile.member.nick);
        OtherUser.get(other.conn.requestMessage(created.chat.no, 1, "guess who"));
        LogAdapter logs = (LogAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        // A message sent while blind arrives in the log list as a MessageBlind.
        waitFor(() -> logs.getItemCount() > 0 && logs.getItem(logs.getItemCount() - 1).log instanceof MessageBlind);

        // the info page's masked seats open no profile either
        ChatViewActivity info = Robolectric.buildActivity(ChatViewActivity.class, ChatViewActivity.newIntent(C.context(), chat.getChat())).setup().get();
        // Clears earlier starts, so any intent found later can only come from the click on the
        // seat.
        shadowOf(info).clearNextStartedActivities();
        // Clicks the image of the seat at adapter position 1 on the info page; an empty queue
        // afterwards shows that no profile was opened.
        laidOut(info.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(info).getNextStartedActivity());

        // Clicking again turns blind off: the icon goes back and the real nick returns.
        button.performClick();
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.baseline_visibility_black_24);
        assertEquals("Masked", chat.getChat().getUserByAccountNo(profile.accountNo).profile.member.nick);
    }
}
