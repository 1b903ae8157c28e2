/*
 * Drives the chat screen against the server and a second client, OtherUser. A shared helper
 * creates a chat through OtherUser's connection, has the app join it and posts messages there, and
 * each test then builds ChatActivity and polls its LogAdapter, views, dialogs and toasts. Server
 * traffic is checked by counting the app's success lines in Robolectric's log, so those checks
 * depend on that log format.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.PhotoViewActivity;
import com.pellanix.playchat.chat.chat.ChatActivity;
import com.pellanix.playchat.chat.chat.LogAdapter;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.ImageLogWrapper;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.ServerParser;
import com.pellanix.playchat.common.imageupload.ImageUploadPreviewFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.ChatWithUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.FileUploadInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.log.Image;
import net.sylania.memberplay.model.log.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Reading, sending text and photos, viewing and saving a photo, copying and reporting a message. */
public class MessagingTest extends AppTest {
    /**
     * These are static, so once joinedChat has set them, later calls reuse the started app and
     * both profiles instead of logging in again.
     */
    private static OtherUser other;
    private static Profile otherProfile;
    private static Profile myProfile;

    /** A new chat of OtherUser that the app has joined, then n messages of OtherUser in it. */
    private static ChatWrapper joinedChat(int n) throws Exception {
        if (other == null) {
            startApp();
            myProfile = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "me", "", "", Sex.MALE, 1990, true));
            other = new OtherUser();
            otherProfile = other.login("other");
        }
        // Every call creates a fresh chat, so one test's logs never show up in another test's
        // chat.
        ChatWithUser created = OtherUser.get(other.conn.requestCreate("room", "", 10, otherProfile.member.no, FileInfo.Image.NULL, false, 0));
        ChatManager.getInstance().join(OtherUser.get(C.conn().requestJoin(created.chat.no, myProfile.member.no)));
        ChatWrapper chat = ChatManager.getInstance().getChatOrNull(created.chat.no);
        for (int i = 1; i <= n; i++) {
            // Each message's echoed text is checked before the next one is sent.
            assertEquals("m" + i, OtherUser.get(other.conn.requestMessage(created.chat.no, 0, "m" + i)).message);
        }
        if (n > 0) {
            // Message i lands at log 2 + i, so with 40 messages the last log is 42, as the history
            // test expects. When n is 0 nothing is sent, so there is nothing to wait for.
            waitFor(() -> chat.getLastLog().getNo() == 2 + n);
        }
        return chat;
    }

    private static ActivityController<ChatActivity> open(ChatWrapper chat) {
        // setup() runs create, start and resume, so the screen starts loading its logs straight
        // away.
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.newIntent(C.context(), chat.getNo())).setup();
    }

    private static LogAdapter adapter(ChatActivity activity) {
        return (LogAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static LogWrapper last(LogAdapter adapter) {
        return adapter.getItem(adapter.getItemCount() - 1);
    }

    /** How many of the app's requests with this body the server answered. */
    private static int answered(String request) {
        int count = 0;
        // Only the app's own lines under its tag are read, and only lines that report an answered
        // request count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayChat")) {
            // The body must fill the whole bodys list: "READ, 7" matches "bodys=[READ, 7]" and
            // does not match a longer list.
            if (item.msg.contains("requestSuccess:") && item.msg.contains("bodys=[" + request + "]")) {
                count++;
            }
        }
        return count;
    }

    /** A black PNG file. */
    private static File png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The pixel array is all zeros, so every pixel is black.
        image.setRGB(0, 0, width, height, new int[width * height], 0, width);
        // The file goes in the app's cache directory, so the app can open it from a file URI.
        File file = File.createTempFile("photo", ".png", C.context().getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    /** OtherUser puts the PNG on the file server of the chat and returns its meta. */
    private static FileInfo.Meta uploadedByOther(long chatNo, File png) throws Exception {
        FileUploadInfo info = OtherUser.get(other.conn.requestFileUpload(chatNo));
        ServerParser.upload(info, png);
        return info.meta;
    }

    private static <T> T offMain(Callable<T> callable) throws Exception {
        // Picasso's get() throws on the main thread, so the load runs on a new thread while this
        // thread blocks for the result. A failure comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(callable).get();
    }

    /**
     * Clicks the row at the given index in the newest dialog's list, as a tap on that menu row
     * would.
     */
    private static void clickItem(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private static RecyclerView.ViewHolder lastRow(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first makes the RecyclerView bind a holder for an off-screen row; without it,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void openChatReadsHistoryOlderLogsAndPushes() throws Exception {
        ChatWrapper chat = joinedChat(40);
        ActivityController<ChatActivity> controller = open(chat);
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        LogAdapter adapter = adapter(controller.get());
        waitFor(() -> adapter.getItemCount() > 0);
        // At first only the newest page is loaded: the last row is log 42 while the oldest loaded
        // log is still above 2.
        assertEquals(42, last(adapter).getNo());
        assertTrue(adapter.getMinLogNo() > 2);

        // Scrolling to the top makes the adapter page in older logs until it reaches log 2.
        list.scrollToPosition(0);
        waitFor(() -> adapter.getMinLogNo() == 2);
        // The count must be exactly one, so a repeated READ for this chat fails the test.
        waitFor(() -> answered("READ, " + chat.getNo()) == 1);

        OtherUser.get(other.conn.requestMessage(chat.getNo(), 0, "hello"));
        waitFor(() -> "hello".equals(last(adapter).getMessage()));

        // Pausing the screen records the newest log seen, which is 43, the pushed "hello".
        controller.pause();
        waitFor(() -> chat.getLastSeenLogNo() == 43);

        // A page across a midnight, then two logs in one minute: the new day's first log alone
        // shows the day, and the first of the two shows no time.
        ChatUser user = ((Message) last(adapter).log).user;
        String[] times = {"2026-12-18 23:50:00", "2026-12-19 00:10:00", "2026-12-19 14:20:00",
                "2026-12-19 14:35:00", "2026-12-19 14:40:05", "2026-12-19 14:40:55"};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<LogWrapper> page = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            // Log numbers continue from 44, after the "hello". Times are given to Message in whole
            // seconds, which is why the milliseconds are divided by 1000.
            page.add(LogWrapper.wrap(new Message(chat.getNo(), 44 + i, (int) (format.parse(times[i]).getTime() / 1000), 0, user, "t" + i)));
        }
        adapter.onLogs(page, false);
        // The page's six rows are the adapter's last six.
        int first = adapter.getItemCount() - times.length;
        // The loop starts at 1 because the first row's day label depends on the log before it. Of
        // the rest, only the second entry, the first one after midnight, shows the day.
        for (int i = 1; i < times.length; i++) {
            View date = row(list, first + i).itemView.findViewById(R.id.layout_date);
            assertEquals(times[i], i == 1 ? View.VISIBLE : View.GONE, date.getVisibility());
        }
        // Rows 4 and 5 fall in the same minute, so row 4 hides its time and only the later row
        // shows it.
        assertEquals(View.INVISIBLE, row(list, first + 4).itemView.findViewById(R.id.textView_time).getVisibility());
    }

    @Test
    public void sendTextMessage() throws Exception {
        ChatWrapper chat = joinedChat(0);
        ChatActivity activity = open(chat).get();
        LogAdapter adapter = adapter(activity);
        EditText editText = activity.findViewById(R.id.editText);

        editText.setText("hi there");
        activity.findViewById(R.id.button_send).performClick();
        // the sending row (client number 1) gives way to the pushed log 3
        waitFor(() -> last(adapter) != null && last(adapter).getNo() == 3 && !last(adapter).isSending());
        // Two rows, the earlier log and the sent message, show that the sending row was replaced
        // and not added as an extra row.
        assertEquals(2, adapter.getItemCount());
        assertEquals("hi there", last(adapter).getMessage());
        // The other client must receive the message as well.
        waitFor(() -> other.logs.stream().anyMatch(l -> l.chatNo == chat.getNo() && l instanceof Message
                && "hi there".equals(((Message) l).message)));

        // This builds one "x" plus 30 more lines, 31 lines in all; the input rejects it by
        // clearing itself and showing a toast.
        StringBuilder lines = new StringBuilder("x");
        for (int i = 0; i < 30; i++) {
            lines.append("\nx");
        }
        editText.setText(lines);
        assertEquals("", editText.getText().toString());
        assertEquals(activity.getString(R.string.msg_too_many_contents), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendPhotoFromAlbum() throws Exception {
        ChatWrapper chat = joinedChat(0);
        ChatActivity activity = open(chat).get();
        LogAdapter adapter = adapter(activity);

        activity.findViewById(R.id.button_image).performClick();
        // Row 1 of the image chooser is the album, which starts an ACTION_PICK activity for a
        // result.
        clickItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker's result is faked with a new 40 by 30 PNG, as if the user had chosen it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(40, 30))));
        // The preview fragment appears only after the photo is prepared, so OK is pressed once its
        // buttons are visible.
        waitFor(() -> {
            ImageUploadPreviewFragment preview = (ImageUploadPreviewFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ImageUploadPreviewFragment.class.getName());
            return preview != null && preview.getView() != null
                    && preview.getView().findViewById(R.id.layout_buttons).isShown();
        });
        activity.getSupportFragmentManager().findFragmentByTag(ImageUploadPreviewFragment.class.getName())
                .getView().findViewById(R.id.button_ok).performClick();

        waitFor(() -> last(adapter) instanceof ImageLogWrapper && !last(adapter).isSending());
        assertEquals(2, adapter.getItemCount());
        FileInfo.Image image = ((ImageLogWrapper) last(adapter)).getImageFile();
        assertEquals(FileInfo.Type.IMAGE, image.type);
        // The other client must see an image log with the same file number.
        waitFor(() -> other.logs.stream().anyMatch(l -> l instanceof Image && ((Image) l).getFile().meta.no == image.meta.no));
        // the stand-in storage holds the JPEG the app wrote
        File downloaded = new File(C.context().getCacheDir(), "download");
        ServerParser.download(OtherUser.get(other.conn.requestFileServer(image.meta.serverNo)), image.meta,
                new File(C.context().getCacheDir(), "downloading"), downloaded);
        // The bytes fetched back from the file server must equal the app's local copy of that
        // file.
        assertArrayEquals(Files.readAllBytes(MetaHelper.getFile(image.meta).toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void viewPhotoAndSaveIt() throws Exception {
        ChatWrapper chat = joinedChat(0);
        File png = png(40, 30);
        FileInfo.Meta meta = uploadedByOther(chat.getNo(), png);
        // OtherUser posts the uploaded PNG as a 40 by 30 image log, so the app receives a photo it
        // did not send itself.
        OtherUser.get(other.conn.requestImage(chat.getNo(), 0, new FileInfo.Image(FileInfo.Type.IMAGE, meta, 40, 30)));
        ChatActivity activity = open(chat).get();
        waitFor(() -> last(adapter(activity)) instanceof ImageLogWrapper);

        lastRow(activity).itemView.findViewById(R.id.imageView).performClick();
        // Robolectric only records the started intent, so the test builds PhotoViewActivity from
        // that intent itself.
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The write permission is granted first, so saving goes ahead without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(photo).clickMenuItem(R.id.action_download);
        waitFor(() -> photo.getString(R.string.txt_download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file, named after the meta plus ".png", must hold the uploaded PNG's exact
        // bytes.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(C.getExternalImageFile(meta.getName() + ".png").toPath()));
    }

    @Test
    public void copyMessageText() throws Exception {
        ChatWrapper chat = joinedChat(1);
        ChatActivity activity = open(chat).get();
        waitFor(() -> last(adapter(activity)) != null && "m1".equals(last(adapter(activity)).getMessage()));

        lastRow(activity).itemView.performLongClick();
        // Row 0 of the long-press menu copies the message text.
        clickItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Reports the last row from its long-press menu with that reason. */
    private static void report(ChatActivity activity, String reason) throws Exception {
        lastRow(activity).itemView.performLongClick();
        // Row 1 of the long-press menu opens the report dialog with a reason field.
        clickItem(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_reason)).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so the resulting toast is shown before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message is reported from its row with the list's screenshot, once a reason is given. */
    @Test
    public void reportMessage() throws Exception {
        ChatWrapper chat = joinedChat(1);
        ChatActivity activity = open(chat).get();
        waitFor(() -> last(adapter(activity)) != null && "m1".equals(last(adapter(activity)).getMessage()));

        report(activity, "");
        assertEquals(activity.getString(R.string.msg_reason_needed), ShadowToast.getTextOfLatestToast());
        report(activity, "spam");
        waitFor(() -> activity.getString(R.string.msg_report_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The report with an empty reason came first, so exactly one FILE_UPLOAD in all shows that
        // the refused report sent no screenshot.
        assertEquals(1, answered("FILE_UPLOAD, " + chat.getNo()));
        // the screenshot's list has an opaque background, so the JPEG upload shows it
        assertEquals(255, activity.findViewById(R.id.recyclerView).getBackground().getAlpha());
    }

    /** C.picasso() loads a roleplay://meta URI by FILE_SERVER and a download into the cache, the next load from the cache. */
    @Test
    public void metaUriLoadsOnceFromFileServerThenFromCache() throws Exception {
        ChatWrapper chat = joinedChat(0);
        FileInfo.Meta meta = uploadedByOther(chat.getNo(), png(40, 30));

        // A baseline is taken because earlier requests for the same file server also appear in the
        // log.
        int requests = answered("FILE_SERVER, " + meta.serverNo);
        Bitmap first = offMain(() -> C.picasso().load(MetaHelper.toUri(meta)).get());
        assertEquals(40, first.getWidth());
        assertTrue(MetaHelper.getFile(meta).isFile());
        // The first load made exactly one FILE_SERVER request and left the file in the cache.
        assertEquals(requests + 1, answered("FILE_SERVER, " + meta.serverNo));
        // Asking for size 20 is served by scaling the cached file: the bitmap is 20 wide and the
        // request count does not grow.
        Bitmap second = offMain(() -> C.picasso().load(MetaHelper.toUri(meta, 20)).get());
        assertEquals(20, second.getWidth());
        assertEquals(requests + 1, answered("FILE_SERVER, " + meta.serverNo));
    }
}
