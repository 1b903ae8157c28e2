/*
 * Drives the app under Robolectric through the open chat list, search, a chat's info page, joining
 * and reporting, using chats that a second member, OtherUser, creates over its own connection.
 * Each test makes chats with its own titles, and rows are found by title. openInfo starts the app,
 * waits for the titled row in the open list's adapter, taps it and builds the ChatViewActivity
 * from the intent that tap recorded. tapJoin, pickGuest and join chain the join button, the
 * profile pick screen and the return of its answer to the info page. started consumes the
 * activity's queue of started intents, so an intent it passes over cannot be found by a later
 * call.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.main.SearchActivity;
import com.pellanix.playchat.main.open.ChatOpenAdapter;
import com.pellanix.playchat.main.open.ChatOpenFragment;
import com.pellanix.playchat.profile.select.ProfileSelectActivity;

import java.lang.reflect.Field;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.log.Join;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The open chat list, search, a chat's info page, joining and reporting. */
public class DiscoverChatsTest extends AppTest {

    /** Another member creates a chat with its own profile. */
    static ChatWithUser create(OtherUser user, Profile profile, String title, int maxSize, long diveMillis) throws Exception {
        // The owner's profile number goes in as the chat's master, and the notice is always
        // "notice of " plus the title, which browseOpenList checks on the row. diceMillis is
        // passed straight through: viewChatInfo gives 1000 and sleeps past it before opening the
        // page.
        return OtherUser.get(user.conn.requestCreate(title, "notice of " + title, maxSize, profile.member.no, FileInfo.Image.NULL, false, diveMillis));
    }

    /** The row holder at a position of a list, scrolled into view. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first lets the RecyclerView lay out the row, since
        // findViewHolderForAdapterPosition gives null for positions not laid out. The holder is
        // looked up again once the wait ends, because the lambda's result is not kept.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(View row, int id) {
        // Fails with a ClassCastException or a NullPointerException if the id is missing from the
        // row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first: the view itself, then each child in order. It returns the first match
     * in that order, or null when nothing in the tree has the type. It reaches views that have no
     * id to look up, such as the SearchView in the search screen and the EditText in the report
     * dialog.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView openList(TabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatOpenFragment) {
                // Only the first ChatOpenFragment among the manager's fragments is used; if none
                // is there, the test fails with an AssertionError.
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no open chat tab");
    }

    /** Waits until the activity of that class is started (others started meanwhile are passed over). */
    static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // A one-element array, so the lambda can hand its result out while the local stays
        // effectively final.
        Intent[] found = {null};
        waitFor(() -> {
            // Each poll pops started intents until one matches or the queue is empty. Intents with
            // no component, and intents of other classes, are dropped. Popping stops as soon as a
            // match is found, so intents started after it stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the app and taps the chat's row in the open list: its info page. */
    static ChatViewActivity openInfo(String title) throws InterruptedException {
        TabActivity activity = startApp();
        RecyclerView list = openList(activity);
        ChatOpenAdapter adapter = (ChatOpenAdapter) list.getAdapter();
        // Stays -1 until a row with the title is seen.
        int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows that are not chats, such as the more row, give null here, hence the check
                // before reading the title.
                if (adapter.getItemMemberPlay(i) != null && title.equals(adapter.getItemMemberPlay(i).chat.chat.title)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        holder(list, position[0]).itemView.performClick();
        // Under Robolectric the click only records the intent. Building the activity from that
        // intent and calling setup() runs its create, start and resume.
        return Robolectric.buildActivity(ChatViewActivity.class, started(activity, ChatViewActivity.class)).setup().get();
    }

    /** Taps join on the info page: the profile pick it opens. */
    private static Intent tapJoin(ChatViewActivity view) throws InterruptedException {
        view.findViewById(R.id.button_join).performClick();
        return started(view, ProfileSelectActivity.class);
    }

    /** Picks a new guest profile on the profile pick; its answer. */
    private static Intent pickGuest(Intent pick) throws InterruptedException {
        // The pick screen is built from the intent the join button recorded, so it sees whatever
        // extras the info page put there.
        ProfileSelectActivity select = Robolectric.buildActivity(ProfileSelectActivity.class, pick).setup().get();
        select.findViewById(R.id.layout_guest).performClick();
        // Tapping the guest layout makes the nick field appear, but not at once, so it is waited
        // for before the text is set.
        waitFor(() -> select.findViewById(R.id.editText_nick) != null);
        ((EditText) select.findViewById(R.id.editText_nick)).setText("guest");
        shadowOf(select).clickMenuItem(R.id.action_select);
        waitFor(select::isFinishing);
        // The select action must finish the screen with RESULT_OK. Its result intent is what join
        // hands back to the info page.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        return shadowOf(select).getResultIntent();
    }

    private static void join(ChatViewActivity view) throws InterruptedException {
        Intent pick = tapJoin(view);
        // The pick intent serves as the request, so the info page gets the guest answer as if the
        // profile screen had returned it.
        shadowOf(view).receiveResult(pick, Activity.RESULT_OK, pickGuest(pick));
    }

    @Test
    public void browseOpenList() throws Exception {
        OtherUser owner = new OtherUser();
        Profile profile = owner.login("browser");
        // 21 chats are one more than a page of 20, so the oldest, browse-0, is left off the first
        // page.
        for (int i = 0; i < 21; i++) {
            create(owner, profile, "browse-" + i, 10, 0);
        }
        RecyclerView list = openList(startApp());
        ChatOpenAdapter adapter = (ChatOpenAdapter) list.getAdapter();
        // The first page: the 20 newest chats and the more row.
        waitFor(() -> adapter.getItemCount() == 21);
        View row = holder(list, 0).itemView;
        assertEquals("browse-20", text(row, R.id.textView_title));
        assertEquals("notice of browse-20", text(row, R.id.textView_comment));
        // Only the owner is in the chat, out of the 10 places given to create.
        assertEquals("1/10", text(row, R.id.textView_usercount));

        // More asks for a page twice as big, which brings the oldest chat.
        holder(list, 20).itemView.performClick();
        // Waiting for loading to end as well as for the count to grow keeps the search below from
        // running on a list that is half filled.
        waitFor(() -> !adapter.isLoading() && adapter.getItemCount() > 21);
        boolean oldest = false;
        // Positions 0 to 19 hold browse-20 down to browse-1, so the search starts at 20, where the
        // oldest chat has to land.
        for (int i = 20; i < adapter.getItemCount() && !oldest; i++) {
            oldest = adapter.getItemMemberPlay(i) != null && "browse-0".equals(adapter.getItemMemberPlay(i).chat.chat.title);
        }
        assertTrue(oldest);

        // Pull to refresh starts over from the newest.
        create(owner, profile, "browse-new", 10, 0);
        // The list sits directly in the SwipeRefreshLayout. Its listener is read from the private
        // mListener field and called by hand, because setRefreshing does not call the listener.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The listener turns refreshing on before it returns, so this holds right away.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("browse-new", text(holder(list, 0).itemView, R.id.textView_title));
        // 22 chats now exist, yet the count is back to 21: browse-new down to browse-2, plus the
        // more row.
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void searchOpenChats() throws Exception {
        OtherUser owner = new OtherUser();
        Profile profile = owner.login("searcher");
        for (int i = 0; i < 21; i++) {
            create(owner, profile, "needle " + i, 10, 0);
        }
        TabActivity tab = startApp();
        // The menu item only records the start of SearchActivity, which is then built from that
        // intent.
        shadowOf(tab).clickMenuItem(R.id.action_search);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started(tab, SearchActivity.class)).setup().get();
        // The SearchView is reached through the window's decor view, because it is looked up by
        // type, not by id, and may appear after setup returns.
        waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ChatOpenAdapter adapter = (ChatOpenAdapter) list.getAdapter();
        TextView empty = activity.findViewById(R.id.textView_empty);
        // Before any query, the empty view shows the prompt text.
        assertEquals(activity.getString(R.string.txt_search_empty), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A page of 20, newest first, and the more row; more goes on from the page's last chat.
        searchView.setQuery("needle", true);
        waitFor(() -> adapter.getItemCount() == 21);
        assertEquals("needle 20", text(holder(list, 0).itemView, R.id.textView_title));
        assertEquals(View.GONE, empty.getVisibility());
        holder(list, 20).itemView.performClick();
        // With 21 matches, more brings just needle 0. It takes the more row's place at 20, and the
        // count stays 21, so no more row remains.
        waitFor(() -> adapter.getItemMemberPlay(20) != null);
        assertEquals("needle 0", adapter.getItemMemberPlay(20).chat.chat.title);
        assertEquals(21, adapter.getItemCount());

        // A query with no match brings back the empty view, now with the no-result text.
        searchView.setQuery("no such chat", true);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.txt_search_empty_none), empty.getText().toString());
        // Clearing the query without submitting it switches the empty text back to the prompt with
        // no wait.
        searchView.setQuery("", false);
        assertEquals(activity.getString(R.string.txt_search_empty), empty.getText().toString());
    }

    @Test
    public void viewChatInfo() throws Exception {
        OtherUser owner = new OtherUser();
        Profile profile = owner.login("host");
        // 3 places and a dive of 1000 ms. The member who joins next fills the second place, and
        // the third stays empty.
        ChatWithUser chat = create(owner, profile, "info page", 3, 1000);
        OtherUser member = new OtherUser();
        OtherUser.get(member.conn.requestJoin(chat.chat.no, member.login("guest").member.no));
        // Sleeps past the 1000 ms given to create before the info page is opened.
        Thread.sleep(1100);

        ChatViewActivity activity = openInfo("info page");
        View content = activity.findViewById(android.R.id.content);
        RecyclerView seats = activity.findViewById(R.id.recyclerView);
        assertEquals("info page", activity.getTitle().toString());
        assertEquals("notice of info page", text(content, R.id.textView_comment));
        TextView dive = activity.findViewById(R.id.textView_dive);
        waitFor(() -> dive.getVisibility() == View.VISIBLE);
        assertTrue(dive.getText().toString().startsWith(activity.getString(R.string.txt_dive_rule)));
        // Shows the chat's maximum size, 3, not the number of members.
        assertEquals(activity.getString(R.string.fmt_people, 3), text(content, R.id.textView_max_size));

        // One seat per place: the master, the member who joined, an empty seat.
        assertEquals(3, seats.getAdapter().getItemCount());
        View host = holder(seats, 0).itemView;
        assertEquals("host", text(host, R.id.textView_name));
        assertEquals(View.VISIBLE, host.findViewById(R.id.textView_master).getVisibility());
        ViewGroup tags = host.findViewById(R.id.layout_tag);
        assertEquals(activity.getString(R.string.txt_dive), ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("guest", text(holder(seats, 1).itemView, R.id.textView_name));
        View seat = holder(seats, 2).itemView;
        // An empty seat has a blank name and no invite icon.
        assertEquals("", text(seat, R.id.textView_name));
        assertEquals(View.GONE, seat.findViewById(R.id.imageView_invite).getVisibility());
        // The app is not yet a member of this chat, and the join button is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_join).getVisibility());
    }

    @Test
    public void joinOpenChat() throws Exception {
        OtherUser owner = new OtherUser();
        ChatWithUser chat = create(owner, owner.login("welcomer"), "join me", 5, 0);
        ChatViewActivity view = openInfo("join me");
        // Joining hands the info page the guest pick, and the page then starts the chat screen
        // with KEY_CHATNO set to the chat's number.
        join(view);
        Intent opened = started(view, ChatActivity.class);
        assertEquals(chat.chat.no, opened.getLongExtra("KEY_CHATNO", -1));
        // The info page closes itself once the chat screen is started, and the app's ChatManager
        // now holds the chat.
        assertTrue(view.isFinishing());
        assertNotNull(ChatManager.getInstance().getChatOrNull(chat.chat.no));
        // The owner's connection must receive a Join log for this chat number, which proves the
        // join reached the other member.
        waitFor(() -> owner.logs.stream().anyMatch(log -> log instanceof Join && log.chatNo == chat.chat.no));

        // once the chat screen has loaded the join, My chats shows it as the chat's last message
        Robolectric.buildActivity(ChatActivity.class, opened).setup();
        TabActivity tab = startApp();
        // Waits for the chat's row in My chats to show a last-log text that is not empty.
        // myChatRow gives null until the row exists, hence that check first.
        waitFor(() -> myChatRow(tab, "join me") != null && !text(myChatRow(tab, "join me"), R.id.textView_lastLog).isEmpty());
    }

    @Test
    public void joinErrors() throws Exception {
        OtherUser owner = new OtherUser();
        Profile profile = owner.login("keeper");
        // A chat of one seat is full with its master.
        ChatWithUser full = create(owner, profile, "full chat", 1, 0);
        // The master already holds the one seat, so the guest's join is refused with a toast, and
        // the app's ChatManager never gets the chat.
        join(openInfo("full chat"));
        waitFor(() -> "The chat is full.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ChatManager.getInstance().getChatOrNull(full.chat.no));

        // Two info pages of one chat: join on the second while the first waits for its pick.
        create(owner, profile, "join twice", 5, 0);
        ChatViewActivity first = openInfo("join twice");
        Intent pick = tapJoin(first);
        // The second page is built from the first page's own intent, so both show the same chat.
        ChatViewActivity second = Robolectric.buildActivity(ChatViewActivity.class, first.getIntent()).setup().get();
        Intent secondPick = tapJoin(second);
        // One guest answer is handed to both pages. The second page joins and starts its chat
        // screen, then the first page's join is answered with the formatted CHAT_ALREADY_JOIN
        // error.
        Intent guest = pickGuest(secondPick);
        shadowOf(second).receiveResult(secondPick, Activity.RESULT_OK, guest);
        started(second, ChatActivity.class);
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, guest);
        waitFor(() -> first.getString(R.string.fmt_error_response, "CHAT_ALREADY_JOIN").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportChat() throws Exception {
        OtherUser owner = new OtherUser();
        create(owner, owner.login("reported"), "report me", 5, 0);
        ChatViewActivity view = openInfo("report me");
        shadowOf(view).clickMenuItem(R.id.action_chat_report);
        // The report menu item must show an AlertDialog, or this cast fails. Its text field is
        // found by type, the reason is typed, and it is sent with the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("spam");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report counts as done once the completion toast is the latest one.
        waitFor(() -> view.getString(R.string.msg_report_complete).equals(ShadowToast.getTextOfLatestToast()));
    }
}
