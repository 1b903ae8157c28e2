/*
 * Checks that the operator's notices shown in a chat open their links in the web view screen. The
 * class setup starts the server with two notices. The test then saves a profile, creates a chat,
 * joins it and opens the chat screen. For each notice it finds the notice's row with row(), clicks
 * its button and checks the started intent with MoreTabTest.assertWebPage.
 */
package com.pellanix.playchat;

import static com.pellanix.playchat.MoreTabTest.assertWebPage;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.holder.NoticeButton2Holder;
import com.pellanix.playchat.chat.holder.NoticeButtonHolder;
import com.pellanix.playchat.common.C;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NoticeTest extends AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // These strings carry the values the test later asserts: "Details" and the event link for
        // the button notice, and "Open the rules" and the rules link for the notice that opens a
        // dialog.
        startServer("-Dstandin.notice=Event tonight|Details|https://notice.example/event",
                "-Dstandin.notice2=Rules changed|Read|The rules of chats changed.|Open the rules|https://notice.example/rules");
    }

    /** The row of the first log that the holder class draws, laid out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, Class<?> holder) throws Exception {
        // The lambda cannot assign a captured local, so it hands the found holder out through this
        // one-element array.
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            // The list is measured and laid out on every poll, so that logs which arrived since
            // the last poll get bound holders; unbound positions give null, and isInstance(null)
            // is false.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (holder.isInstance(row)) {
                    found[0] = row;
                    return true;
                }
            }
            // Returning false keeps waitFor polling until a matching row has been bound.
            return false;
        });
        return found[0];
    }

    /** The operator's notices in a chat open their links: a button's at once, the other's from its dialog. */
    @Test
    public void noticeLinksOpenInWebView() throws Exception {
        startApp();
        Profile me = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Reader", "", "", Sex.MALE, 1990, true));
        ChatWithUser created = OtherUser.get(C.conn().requestCreate("Noticed", "", 10, me.member.no, FileInfo.Image.NULL, false, 0L));
        // The chat is joined in ChatManager before the chat screen is built for its number.
        ChatManager.getInstance().join(created);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(C.context(), created.chat.no)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        row(list, NoticeButtonHolder.class).itemView.findViewById(R.id.button).performClick();
        assertWebPage(shadowOf(activity).getNextStartedActivity(), "Details", "https://notice.example/event");

        // This notice's button does not start the screen at once: its dialog's neutral button
        // does. The start is awaited with peek, and then taken with get.
        row(list, NoticeButton2Holder.class).itemView.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertWebPage(shadowOf(activity).getNextStartedActivity(), "Open the rules", "https://notice.example/rules");
    }
}
