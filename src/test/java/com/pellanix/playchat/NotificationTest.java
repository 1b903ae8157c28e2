/*
 * Tests when chat logs raise notifications, the More tab's push-type cell, and the chat's share
 * link. joinedChat creates the other member and both profiles once, in static fields shared by the
 * tests. Each call still creates a new chat by that member and joins the app to it. notification()
 * reads what was posted under the tag "chat" with the chat number as id, giving null until a
 * notification shows, so tests poll it with waitFor. The tests build logs with message() and
 * either deliver them through FCM or pass them straight to ChatManager.showNotificationIfNeeded.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.fcm.MyFirebaseMessagingService;
import com.pellanix.playchat.main.more.MoreGridAdapter;

import java.util.Collections;

import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.log.Message;
import net.sylania.streamprotocol.StringStreamHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NotificationTest extends AppTest {
    private static OtherUser other;
    private static Profile otherProfile;
    private static Profile myProfile;

    /** A new chat of the other member that the app has joined. */
    private static ChatWrapper joinedChat() throws Exception {
        // This runs only on the first call; later calls reuse the same member and profiles.
        if (other == null) {
            other = new OtherUser();
            otherProfile = other.login("Other");
            myProfile = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Me", "status", "intro", Sex.MALE, 1990, true));
        }
        ChatWithUser created = OtherUser.get(other.conn.requestCreate("Talk", "", 10, otherProfile.member.no, FileInfo.Image.NULL, false, 0L));
        // The join answer is handed to ChatManager.join, so getChatOrNull can then return this
        // chat's wrapper.
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(created.chat.no, myProfile.member.no)));
        return ChatManager.getInstance().getChatOrNull(created.chat.no);
    }

    private static Message message(ChatWrapper chat, long accountNo, long no, String text) {
        // The sender is looked up in the chat by account number, so accountNo must belong to a
        // member of this chat.
        return new Message(chat.getNo(), no, 0, 0, chat.getChat().getUserByAccountNo(accountNo), text);
    }

    private static Notification notification(ChatWrapper chat) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the chat number narrowed to int.
        return shadowOf(manager).getNotification("chat", (int) chat.getNo());
    }

    /** An FCM data message with a log of another member shows a notification of its chat. */
    @Test
    public void fcmMessageShowsNotification() throws Exception {
        startApp();
        ChatWrapper chat = joinedChat();
        Message log = message(chat, otherProfile.accountNo, 5, "Are you there?");

        // The log is serialized with StringStreamHelper under the data key "log", as an FCM data
        // message carries it.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("log", StringStreamHelper.write(log))));
        waitFor(() -> notification(chat) != null);
        // The text is the sender's nick, a colon, and the message: "Other" and "Are you there?"
        // give "Other: Are you there?".
        assertEquals("Other: Are you there?", notification(chat).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Which logs raise a notification: none outside my chats, for my own log, a log seen before, a chat with push off, or while the chat is on screen. */
    @Test
    public void notificationRules() throws Exception {
        startApp();
        ChatWrapper chat = joinedChat();
        ChatManager manager = ChatManager.getInstance();
        long me = manager.getAccountNo();
        long them = otherProfile.accountNo;

        // Chat number -5 is not one of my chats.
        assertFalse(manager.showNotificationIfNeeded(new Message(-5, 1, 0, 0, chat.getChat().getUserByAccountNo(them), "elsewhere")));
        assertFalse(manager.showNotificationIfNeeded(message(chat, me, 10, "mine")));
        assertTrue(manager.showNotificationIfNeeded(message(chat, them, 11, "hello")));
        // Log number 11 has already been seen, so the same log does not notify a second time.
        assertFalse(manager.showNotificationIfNeeded(message(chat, them, 11, "hello")));

        // The first toggle leaves push off for log 12; the second turns it back on, which log 14
        // relies on.
        assertTrue(chat.pushOnOff().blockingFirst());
        assertFalse(manager.showNotificationIfNeeded(message(chat, them, 12, "push off")));
        assertFalse(chat.pushOnOff().blockingFirst());

        // setup() resumes the chat screen, so the chat counts as on screen until pause().
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(RuntimeEnvironment.getApplication(), chat.getNo())).setup();
        assertFalse(manager.showNotificationIfNeeded(message(chat, them, 13, "on screen")));
        screen.pause();
        assertTrue(manager.showNotificationIfNeeded(message(chat, them, 14, "off screen")));
    }

    /** The More tab's notification cell goes to the next type, and the next notification uses it. */
    @Test
    public void pushTypeCellChangesNotificationType() throws Exception {
        TabActivity activity = startApp();
        ChatWrapper chat = joinedChat();
        // The next type wraps around: with three types, ordinal 2 gives (2 + 1) % 3 = 0.
        C.PushType next = C.PushType.values()[(C.getPushType().ordinal() + 1) % C.PushType.values().length];

        RecyclerView grid = activity.findViewById(R.id.recyclerView_grid);
        grid.findViewHolderForAdapterPosition(MoreGridAdapter.Item.PUSH.ordinal()).itemView.performClick();
        waitFor(() -> C.getPushType() == next);
        TextView title = grid.findViewHolderForAdapterPosition(MoreGridAdapter.Item.PUSH.ordinal()).itemView.findViewById(R.id.textView);
        waitFor(() -> title.getText().toString().equals(activity.getString(next.titleResId)));

        // The other member sends over its own connection, so the notification comes from the app's
        // live connection rather than a direct call.
        OtherUser.get(other.conn.requestMessage(chat.getNo(), 0, "ring"));
        waitFor(() -> notification(chat) != null);
        // The channel id is "chat_" followed by the push type's name.
        assertEquals("chat_" + next.name(), notification(chat).getChannelId());
    }

    /** Share in a chat offers a chooser whose link carries the invite referrer of that chat. */
    @Test
    public void shareOffersInviteLink() throws Exception {
        startApp();
        ChatWrapper chat = joinedChat();
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(RuntimeEnvironment.getApplication(), chat.getNo())).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.indexOf("https://")).split("\\s")[0]);
        // The referrer is "chat/invite/", then my account number, "/" and the chat number.
        assertEquals("chat/invite/" + ChatManager.getInstance().getAccountNo() + "/" + chat.getNo(), link.getQueryParameter("referrer"));
    }
}
