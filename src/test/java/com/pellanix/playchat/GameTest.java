/*
 * Tests the chat screen's games: each test opens a ChatActivity for a new chat, uses the dialogs
 * that the casino button and log rows open, then checks the newest log in the LogAdapter, its row,
 * and sometimes what OtherUser receives. The static fields carry across tests: the app's profile
 * "me", OtherUser and its profile "other" are made only on the first @Before. Every test gets a
 * fresh "games" chat that the app joins, so the logs of one test never reach the next. Tests pick
 * games by their place in the casino list, from 0 (dice) to 5 (mafia).
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.chat.LogAdapter;
import com.pellanix.playchat.common.C;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.log.Answer;
import net.sylania.memberplay.model.log.Dice;
import net.sylania.memberplay.model.log.Draw;
import net.sylania.memberplay.model.log.GameMessage;
import net.sylania.memberplay.model.log.Log;
import net.sylania.memberplay.model.log.Message;
import net.sylania.memberplay.model.log.Question;
import net.sylania.memberplay.model.log.Vote;
import net.sylania.memberplay.model.log.VoteDone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat games, started from the casino button of a chat of OtherUser that the app has joined. */
public class GameTest extends AppTest {
    /**
     * Static, so the profiles and the OtherUser connection outlive a single test method. The null
     * check on other makes them only once.
     */
    private static OtherUser other;
    private static Profile otherProfile;
    private static Profile myProfile;
    private static long chatNo;
    private static ChatActivity activity;

    @Before
    public void openChat() throws Exception {
        startApp();
        if (other == null) {
            myProfile = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "me", "", "", Sex.MALE, 1990, true));
            other = new OtherUser();
            otherProfile = other.login("other");
        }
        // A new chat for each test keeps earlier logs off the screen; voteNeedsTwoItems counts on
        // that when it expects exactly two items.
        ChatWithUser created = OtherUser.get(other.conn.requestCreate("games", "", 10, otherProfile.member.no, FileInfo.Image.NULL, false, 0));
        chatNo = created.chat.no;
        // The join result goes into the app's ChatManager before the activity is built, so the
        // chat screen has the chat it is opened for.
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(chatNo, myProfile.member.no)));
        activity = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(C.context(), chatNo)).setup().get();
    }

    private static AlertDialog dialog() {
        // Fails with a ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for an AlertDialog other than this one to show. */
    private static void nextDialog(Dialog shown) throws InterruptedException {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The compare is by identity, so the dialog already showing is passed over. Passing
            // null accepts any AlertDialog that is showing.
            return latest != shown && latest instanceof AlertDialog && latest.isShowing();
        });
    }

    /** A button of the dialog; its listener runs from the main looper. */
    private static void click(int which) {
        dialog().getButton(which).performClick();
        // Idling runs the work queued on the main looper, so the click's effects are in place
        // before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(int index) {
        // The position and the id are both given as the index. The view is null because no row
        // view is needed.
        dialog().getListView().performItemClick(null, index, index);
    }

    /** The casino button, then the game at this place of its list. */
    private static void casino(int game) {
        activity.findViewById(R.id.button_casino).performClick();
        clickItem(game);
    }

    private static LogAdapter adapter() {
        return (LogAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The newest log on the chat screen. */
    private static Log last() {
        // Gives null while the list is empty, so newest's isInstance check is false instead of
        // failing.
        return adapter().getItemCount() == 0 ? null : adapter().getItem(adapter().getItemCount() - 1).log;
    }

    /** Waits until the newest log on the chat screen is of this type and returns it. */
    private static <T extends Log> T newest(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(last()));
        return type.cast(last());
    }

    /** The row of the newest log, once laid out. */
    private static View newestRow() throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the last position to be laid out, since its holder is null until then.
        waitFor(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void diceRollsWithinTheSides() throws Exception {
        casino(0);
        ((EditText) dialog().findViewById(R.id.editText)).setText("20");
        click(DialogInterface.BUTTON_POSITIVE);

        Dice dice = newest(Dice.class);
        assertEquals(myProfile.member.no, dice.user.profileNo);
        assertEquals(20, dice.size);
        // The value must fall between 1 and the 20 sides typed, with both ends included.
        assertTrue(dice.value >= 1 && dice.value <= 20);
        assertEquals(activity.getString(R.string.fmt_dice_postfix, 20), text(newestRow(), R.id.textView_postfix));
    }

    @Test
    public void drawNamesAMemberToEveryMember() throws Exception {
        casino(1);
        click(DialogInterface.BUTTON_POSITIVE);

        Draw draw = newest(Draw.class);
        assertEquals(myProfile.member.no, draw.user.profileNo);
        // The target may be either of the two members, the app included.
        assertTrue(Arrays.asList(myProfile.member.no, otherProfile.member.no).contains(draw.target.profileNo));
        assertTrue(text(newestRow(), R.id.textView_profile_nick).startsWith(draw.target.profile.member.nick));
        // OtherUser must receive the same Draw, matched by log number and chat number.
        waitFor(() -> other.logs.stream().anyMatch(l -> l instanceof Draw && l.getNo() == draw.getNo() && l.chatNo == chatNo));
    }

    @Test
    public void askQuestion() throws Exception {
        casino(2);
        ((EditText) dialog().findViewById(R.id.editText_question)).setText("Capital of France?");
        ((EditText) dialog().findViewById(R.id.editText_answer)).setText("Paris");
        click(DialogInterface.BUTTON_POSITIVE);

        Question question = newest(Question.class);
        assertEquals("Capital of France?", question.question);
        assertEquals("Paris", question.answer);
        assertEquals(activity.getString(R.string.fmt_question_message, "Capital of France?"), text(newestRow(), R.id.textView_message));
    }

    /** The app answers OtherUser's question right from its row; OtherUser's wrong answer shows as wrong. */
    @Test
    public void answerShowsRightOrWrong() throws Exception {
        OtherUser.get(other.conn.requestQuestion(chatNo, "2+2?", "4"));
        Question question = newest(Question.class);
        newestRow().findViewById(R.id.layout_answer).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText(" 4");
        click(DialogInterface.BUTTON_POSITIVE);

        Answer answer = newest(Answer.class);
        assertEquals(question.getNo(), answer.question.getNo());
        assertEquals(myProfile.member.no, answer.user.profileNo);
        assertEquals(activity.getString(R.string.txt_answer_right), text(newestRow(), R.id.textView_message));

        OtherUser.get(other.conn.requestAnswer(chatNo, question, "5"));
        waitFor(() -> last() instanceof Answer && "5".equals(((Answer) last()).answer));
        // OtherUser's answer of "5" is shown with the wrong-answer format, holding the answer it
        // gave.
        assertEquals(activity.getString(R.string.fmt_answer_left, "5"), text(newestRow(), R.id.textView_message));
    }

    @Test
    public void rankOrdersEveryMemberOnce() throws Exception {
        casino(3);
        click(DialogInterface.BUTTON_POSITIVE);

        GameMessage rank = newest(GameMessage.class);
        assertEquals(myProfile.member.no, rank.user.profileNo);
        // The rank comes as HTML lines joined by <br>, one for each of the chat's two members.
        String[] lines = rank.messageHtml.split("<br>");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("1. ") && lines[1].startsWith("2. "));
        // substring(3) drops the "1. " or "2. " prefix. Set equality checks that each member
        // appears once, in either order.
        assertEquals(new HashSet<>(Arrays.asList("me", "other")),
                new HashSet<>(Arrays.asList(lines[0].substring(3), lines[1].substring(3))));
    }

    /** A vote with one item is refused; with the item added again it goes with the shortest time. */
    @Test
    public void voteNeedsTwoItems() throws Exception {
        casino(4);
        ((EditText) dialog().findViewById(R.id.editText_title)).setText("Lunch");
        ((Spinner) dialog().findViewById(R.id.spinner)).setSelection(0);
        RecyclerView items = dialog().findViewById(R.id.recyclerView);
        waitFor(() -> items.findViewHolderForAdapterPosition(1) != null);
        // Deleting the item at position 1 leaves one item and the row that adds one.
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_del).performClick();
        // one item and the row that adds one
        waitFor(() -> items.getAdapter().getItemCount() == 2 && items.findViewHolderForAdapterPosition(1) != null);
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button must give the need-more-items toast, and no vote is sent.
        assertEquals(activity.getString(R.string.msg_vote_item_more), ShadowToast.getTextOfLatestToast());

        casino(4);
        // Position 1 is the add row; tapping it adds an item, which makes 2 items plus the add
        // row, 3 in all.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        click(DialogInterface.BUTTON_POSITIVE);

        Vote vote = newest(Vote.class);
        assertEquals("Lunch", vote.title);
        // The two items are named Item 1 and Item 2, with no text typed into either.
        assertEquals(Arrays.asList("Item 1", "Item 2"), vote.items);
        // The vote's create time is in seconds, so it is scaled to milliseconds before it is
        // subtracted.
        long limit = vote.limitTimeMillis - vote.getCreateSeconds() * 1000L;
        // the shortest time, 10 s, from the second the vote was made
        assertTrue(limit >= 10000 && limit < 11000);
        assertEquals("Lunch", text(newestRow(), R.id.textView_title));
        // the refused one was not sent: my Join log and this vote
        assertEquals(2, adapter().getItemCount());
    }

    /** The app votes from the vote's row, twice; every member's choice counts once in the VoteDone. */
    @Test
    public void votingCountsEachMemberOnce() throws Exception {
        // OtherUser opens a vote of two items, red and blue, with a time of 10000 ms.
        OtherUser.get(other.conn.requestVote(chatNo, "Colour", Arrays.asList("red", "blue"), 10000));
        Vote vote = newest(Vote.class);
        // The app votes twice from the row: first for item 1, then for item 0.
        for (int choice : new int[]{1, 0}) {
            newestRow().findViewById(R.id.layout_vote).performClick();
            clickItem(choice);
            click(DialogInterface.BUTTON_POSITIVE);
        }
        OtherUser.get(other.conn.requestVoting(chatNo, vote.getNo(), 1));

        VoteDone done = newest(VoteDone.class);
        // Then OtherUser votes for item 1. The expected map {1=2} means the app's first choice and
        // OtherUser's both count for item 1, while the app's second choice, 0, adds nothing.
        assertEquals(Collections.singletonMap(1, 2), done.data);
        assertEquals("Colour", text(newestRow(), R.id.textView_title));
    }

    /** Join from the casino, then the banner's button chooses OtherUser; the banner and nick suffixes follow. */
    @Test
    public void mafiaJoinAndChoose() throws Exception {
        casino(5);
        // the casino's list has closed; the menu comes from the server
        nextDialog(null);
        click(DialogInterface.BUTTON_POSITIVE);
        View banner = activity.findViewById(R.id.layout_mafia);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // Joining shows the banner and both mafia buttons, and the notice names "me".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_mafia).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_mafia_sub).getVisibility());
        assertTrue(text(banner, R.id.textView_mafia_notice).contains("me"));

        OtherUser.get(other.conn.requestMessage(chatNo, 0, "watching"));
        newest(Message.class);
        // Once the app has joined, OtherUser's message shows its nick with the watch suffix.
        assertEquals("other(" + activity.getString(R.string.txt_watch) + ")", text(newestRow(), R.id.textView_nick));

        // Kept so that nextDialog waits for the dialog the mafia button opens, not this one.
        Dialog shown = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.button_mafia).performClick();
        nextDialog(shown);
        // The choice dialog puts OtherUser's nick on its positive button.
        assertEquals("other", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(banner, R.id.textView_mafia_notice).contains("me chose other"));

        // OtherUser then chooses, giving its own account number.
        OtherUser.get(other.conn.requestMafiaMenuSelect(chatNo, 0, otherProfile.accountNo));
        // a game row shows its member's nick
        OtherUser.get(other.conn.requestDice(chatNo, 6));
        newest(Dice.class);
        // Once OtherUser has chosen, its dice row shows the game suffix in place of the watch
        // suffix.
        assertEquals("other(" + activity.getString(R.string.txt_game) + ")", text(newestRow(), R.id.textView_nick));
    }
}
