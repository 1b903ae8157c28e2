package com.pellanix.playchat;

import static com.pellanix.playchat.DiscoverChatsTest.create;
import static com.pellanix.playchat.DiscoverChatsTest.holder;
import static com.pellanix.playchat.DiscoverChatsTest.openInfo;
import static com.pellanix.playchat.DiscoverChatsTest.openList;
import static com.pellanix.playchat.DiscoverChatsTest.started;
import static com.pellanix.playchat.DiscoverChatsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellanix.playchat.chat.view.ChatViewActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.halloffame.HallOfFameActivity;
import com.pellanix.playchat.main.more.MoreGridAdapter;
import com.pellanix.playchat.main.open.ChatOpenAdapter;
import com.pellanix.playchat.tophistory.TopHistoryActivity;
import com.pellanix.playchat.tophistory.TopHistoryAdapter;

import net.sylania.memberplay.model.ChatOpen;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Sex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The top place: push a chat there from its info page, its history, the Hall of Fame. */
public class TopPlaceTest extends AppTest {

    /** Another member creates a chat. */
    private static ChatWithUser chat(String title) throws Exception {
        OtherUser owner = new OtherUser();
        return create(owner, owner.login("owner of " + title), title, 10, 0);
    }

    /** A new member with a master profile of that nick mines its 10 points and pushes the chat once. */
    private static void pushedBy(String nick, ChatWithUser chat) throws Exception {
        OtherUser user = new OtherUser();
        user.login(nick);
        OtherUser.get(user.conn.requestPointMining());
        OtherUser.get(user.conn.requestTopPush(chat.chat.no, 1));
    }

    private static int positionOf(ChatOpenAdapter adapter, ChatWithUser chat) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemMemberPlay(i) != null && adapter.getItemMemberPlay(i).chat.chat.no == chat.chat.no) {
                return i;
            }
        }
        return -1;
    }

    /** On the info page, the app's account with a master profile taps the push item: the dialog with the chat's count and price. */
    private static AlertDialog pushDialog(ChatViewActivity view) throws Exception {
        OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Me", "status", "intro", Sex.MALE, 1990, true));
        shadowOf(view).clickMenuItem(R.id.action_top_push);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The push is paid with the mined points and counts for the chat. */
    @Test
    public void pushChatToTopPlace() throws Exception {
        ChatWithUser chat = chat("push me");
        ChatViewActivity view = openInfo("push me");
        OtherUser.get(C.conn().requestPointMining());
        waitFor(() -> point() == 10);
        AlertDialog dialog = pushDialog(view);
        assertEquals(view.getString(R.string.fmt_top_place_count, 0), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(view.getString(R.string.fmt_top_push, 10), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> view.getString(R.string.fmt_top_place_count, 1).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> point() == 0);
        assertEquals(1, OtherUser.get(C.conn().requestTopInfo(chat.chat.no)).count);
    }

    /** A push the balance can't pay is refused with the server's message; the chat stays unpushed. */
    @Test
    public void pushWithTooFewPointsIsRefused() throws Exception {
        ChatWithUser chat = chat("too dear");
        ChatViewActivity view = openInfo("too dear");
        waitFor(() -> point() == 0);
        pushDialog(view).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Not enough points.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, OtherUser.get(C.conn().requestTopInfo(chat.chat.no)).count);
        assertEquals(0, point());
    }

    /** The info page's menu opens the chat's pushes, newest first, with who pushed. */
    @Test
    public void topPlaceHistoryListsNewestFirst() throws Exception {
        ChatWithUser chat = chat("history");
        pushedBy("early", chat);
        pushedBy("late", chat);
        ChatViewActivity view = openInfo("history");
        shadowOf(view).clickMenuItem(R.id.action_top_history);
        TopHistoryActivity history = Robolectric.buildActivity(TopHistoryActivity.class, started(view, TopHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> ((TopHistoryAdapter) list.getAdapter()).size() == 2);
        View newest = holder(list, 0).itemView;
        assertEquals("late", text(newest, R.id.textView_name));
        assertEquals(history.getString(R.string.fmt_count, 1), text(newest, R.id.textView_count));
        assertEquals("early", text(holder(list, 1).itemView, R.id.textView_name));
        // pushes of one day share one date header
        assertEquals(((TopHistoryAdapter) list.getAdapter()).getHeaderId(0), ((TopHistoryAdapter) list.getAdapter()).getHeaderId(1));
    }

    /**
     * The chat pushed last heads the open list in the top-place section; the more tab's Hall of
     * Fame ranks the pushed chats by their pushes, and a row opens the chat's info page.
     */
    @Test
    public void hallOfFameRanksPushedChats() throws Exception {
        ChatWithUser famous = chat("famous");
        ChatWithUser known = chat("known");
        pushedBy("first fan", famous);
        pushedBy("second fan", famous);
        pushedBy("third fan", known);
        TabActivity tab = startApp();
        ChatOpenAdapter open = (ChatOpenAdapter) openList(tab).getAdapter();
        waitFor(() -> open.getItemMemberPlay(0) != null && open.getItemMemberPlay(0).chat.chat.no == known.chat.no);
        assertEquals(ChatOpen.Type.TOP_PLACE, open.getItemMemberPlay(0).type);
        assertEquals(tab.getString(R.string.fmt_top_place_count, 1), text(holder(openList(tab), 0).itemView, R.id.textView_time));

        RecyclerView grid = tab.findViewById(R.id.recyclerView_grid);
        grid.findViewHolderForAdapterPosition(MoreGridAdapter.Item.HALLOFFAME.ordinal()).itemView.performClick();
        HallOfFameActivity hall = Robolectric.buildActivity(HallOfFameActivity.class, started(tab, HallOfFameActivity.class)).setup().get();
        RecyclerView list = hall.findViewById(R.id.recyclerView);
        ChatOpenAdapter ranked = (ChatOpenAdapter) list.getAdapter();
        waitFor(() -> positionOf(ranked, famous) >= 0 && positionOf(ranked, known) >= 0);
        int first = positionOf(ranked, famous);
        assertTrue(first < positionOf(ranked, known));
        View row = holder(list, first).itemView;
        assertEquals(hall.getString(R.string.fmt_ranking, first + 1), text(row, R.id.textView_ranking));
        assertEquals(hall.getString(R.string.fmt_count, 2), text(row, R.id.textView_time));
        row.performClick();
        assertEquals(famous.chat.no, ((ChatWithUser) started(hall, ChatViewActivity.class).getSerializableExtra("KEY_CHAT")).chat.no);
    }
}
