/*
 * Drives the profile screens against the server, with OtherUser accounts supplying the profiles,
 * photos and chat requests that the app's own account sees. Each test starts the app first,
 * because master() and form() talk to ProfileManager and the connection only after login; master()
 * then gives the app's account the master profile that the other helpers rely on. The helpers
 * chain: open() reaches a profile view from the profile tab's list, pick() confirms a menu action
 * there, and form() plus choose() drive the edit form and its camera/album dialog. Results are
 * read back both from the screens and from the server, so each change is checked on both sides.
 */
package com.pellanix.playchat.profile;

import static com.pellanix.playchat.profile.ProfileListTest.click;
import static com.pellanix.playchat.profile.ProfileListTest.profileList;
import static com.pellanix.playchat.profile.ProfileListTest.row;
import static com.pellanix.playchat.profile.ProfileListTest.rowOf;
import static com.pellanix.playchat.profile.ProfileListTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellanix.playchat.AppTest;
import com.pellanix.playchat.OtherUser;
import com.pellanix.playchat.R;
import com.pellanix.playchat.TabActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.imageupload.ImageUploadPreviewFragment;
import com.pellanix.playchat.profile.form.ProfileFormActivity;
import com.pellanix.playchat.profile.form.ProfileImageFragment;
import com.pellanix.playchat.profile.view.ProfileImageAdapter;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.FileUploadInfo;
import net.sylania.memberplay.model.Profile;
import net.sylania.memberplay.model.ProfileImage;
import net.sylania.memberplay.model.Sex;
import net.sylania.memberplay.model.exceptions.MessageResponseException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Viewing a profile, its photo and album, and editing, blocking and reporting; this account gets a master profile. */
public class ProfileEditTest extends AppTest {

    /** My master profile's number; saves one if there is none yet. */
    private static long master() throws InterruptedException {
        // The save runs only when no master exists yet, so later calls in the same test return the
        // same number without saving again.
        if (!ProfileManager.getInstance().hasMaster()) {
            // Nothing is read from this subscription; the wait below is what sees the save land.
            ProfileManager.getInstance().requestProfileSaveMy(-1, -1, FileInfo.Image.NULL, "Mina", "", "",
                    Sex.UNKNOWN, -1, true).subscribe();
            waitFor(() -> ProfileManager.getInstance().hasMaster());
        }
        return ProfileManager.getInstance().getMasterLive().member.no;
    }

    /** The edit form of my master profile, as ProfileViewActivity's action_form opens it. */
    private static ProfileFormActivity form(long profileNo) throws InterruptedException {
        // Built straight from newIntent, so no profile view has to be opened first.
        ProfileFormActivity form = Robolectric.buildActivity(ProfileFormActivity.class,
                ProfileFormActivity.newIntent(C.context(), -1, profileNo)).setup().get();
        // The form fills its fields after the profile loads. A non-empty nick marks that point;
        // master() saves "Mina", so the nick is never empty once loaded.
        waitFor(() -> ((TextView) form.findViewById(R.id.editText_nick)).getText().length() > 0);
        return form;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A view that is not VISIBLE reads as null rather than its text. addAlbumPhoto uses this
        // null to mean the nick is not shown yet.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Picks the item of the camera/album dialog; for the album, answers with a small PNG and confirms the preview. */
    private static void choose(Activity activity, int item) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is the dialog's position: 1 is the album, which expects an ACTION_PICK, and 2
        // is the reset in uploadAndResetProfilePhoto.
        dialog.getListView().performItemClick(null, item, item);
        // Only the album needs a picked file and a preview, so every other item ends here.
        if (item != 1) {
            return;
        }
        File png = File.createTempFile("album", ".png");
        // The image is 40 by 30 pixels and written as a real PNG, so the preview has a decodable
        // image to show.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Robolectric starts no picker, so the pick result is handed back by hand as RESULT_OK
        // with the file's Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The preview is added later and shows its buttons only when it is ready, so OK is clicked
        // only after both are there.
        waitFor(() -> preview(activity) != null
                && preview(activity).getView().findViewById(R.id.layout_buttons).getVisibility() == View.VISIBLE);
        preview(activity).getView().findViewById(R.id.button_ok).performClick();
    }

    private static Fragment preview(Activity activity) {
        // This is null until the preview fragment has been added under its class-name tag.
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ImageUploadPreviewFragment.class.getName());
    }

    /** The profile with that nick, opened from the profile tab's list (outside any chat) by my master profile. */
    private static ProfileViewActivity open(String nick) throws Exception {
        TabActivity tab = startApp();
        // The master must exist before the list is used, so that the profile is opened by my
        // master profile.
        master();
        RecyclerView list = profileList(tab);
        swipe(list);
        // Only a position above 0 ends the wait.
        waitFor(() -> rowOf(list, nick) > 0);
        click(list, rowOf(list, nick));
        // The click only records the started intent, and the activity is built from that intent
        // here.
        return Robolectric.buildActivity(ProfileViewActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
    }

    /** Picks the menu item once it shows and confirms its dialog. */
    private static void pick(ProfileViewActivity view, int itemId) throws Exception {
        // Menu items turn visible only once the profile has loaded, so clicking sooner could hit a
        // hidden item.
        waitFor(() -> menu(view).findItem(itemId).isVisible());
        shadowOf(view).clickMenuItem(itemId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmed request's posted work run before the caller
        // checks its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewProfile() throws Exception {
        OtherUser bora = new OtherUser();
        Profile profile = bora.login("Bora");
        FileUploadInfo upload = OtherUser.get(bora.conn.requestFileUpload(-1));
        // One 8 by 8 image is added to Bora's album through the server, which the album count
        // below expects.
        OtherUser.get(bora.conn.requestProfileImageNew(profile.member.no, new FileInfo.Image(FileInfo.Type.IMAGE, upload.meta, 8, 8)));
        ProfileViewActivity view = open("Bora");
        RecyclerView album = view.findViewById(R.id.recyclerView);
        // One album item means the loaded profile has reached the screen, so the texts are read
        // after it.
        waitFor(() -> album.getAdapter().getItemCount() == 1);
        // The check uses startsWith, so it allows more text after the nick.
        assertTrue(text(view, R.id.textView_nick).startsWith("Bora"));
        assertEquals("status", text(view, R.id.textView_status_msg));
        assertEquals("intro", text(view, R.id.textView_introduce_msg));
    }

    /** The edit form of a profile of mine that is not the master, while the account has none: every sex is offered. */
    @Test
    public void editProfileWithoutMaster() throws Exception {
        // A fresh account has no master profile, which is the case this test needs.
        startAppAsNewAccount();
        // The last argument is false here, whereas master() passes true to get its master.
        Profile guest = OtherUser.get(C.conn().requestProfileSave(-1, FileInfo.Image.NULL, "Gus", "", "", Sex.UNKNOWN, -1, false));
        Spinner sex = form(guest.member.no).findViewById(R.id.spinner_sex);
        // A spinner with more than two entries is what counts here as every sex being offered.
        waitFor(() -> sex.getAdapter() != null && sex.getAdapter().getCount() > 2);
    }

    @Test
    public void uploadAndResetProfilePhoto() throws Exception {
        startApp();
        ProfileFormActivity form = form(master());
        // The view model holds the chosen image, so the upload can be checked before saving.
        ProfileImageFragment.ProfileImageViewModel image =
                ViewModelProviders.of(form).get(ProfileImageFragment.ProfileImageViewModel.class);
        form.findViewById(R.id.imageView_profile).performClick();
        choose(form, 1);
        // The type becomes IMAGE only after the picked file has been taken in as the new image.
        waitFor(() -> image.image.getValue().type == FileInfo.Type.IMAGE);
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Saving finishes the form, and only after that is the master's image meta read.
        waitFor(form::isFinishing);
        FileInfo.Meta meta = ProfileManager.getInstance().getMasterLive().member.image.meta;
        assertEquals(image.image.getValue().meta.getName(), meta.getName());
        // the photo is on the file server: a fresh download gets it back
        assertTrue(MetaHelper.getFile(meta).delete());
        // loadFile runs on another thread, and get() blocks until it returns the file.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> MetaHelper.loadFile(meta)).get().length() > 0);

        // reset, offered now that there is a photo
        form = form(master());
        // With a photo set the dialog has three items, and the third one (index 2) is the reset.
        form.findViewById(R.id.button_image).performClick();
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose(form, 2);
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);
        assertEquals(FileInfo.Type.NULL, ProfileManager.getInstance().getMasterLive().member.image.type);
    }

    private static int positionOf(RecyclerView album, long imageNo) {
        ProfileImageAdapter adapter = (ProfileImageAdapter) album.getAdapter();
        // The last adapter position is left out as it holds no image. For example, with before = 2
        // the album shows 3 items, and position 2 is the one addAlbumPhoto clicks to add.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            if (adapter.getItem(i).no == imageNo) {
                return i;
            }
        }
        return -1;
    }

    private static List<ProfileImage> serverAlbum(long profileNo) throws Exception {
        return OtherUser.get(C.conn().requestProfileImageList(profileNo));
    }

    @Test
    public void addAlbumPhoto() throws Exception {
        startApp();
        long no = master();
        // The server's count is taken first, because the adapter's count is always one more than
        // it.
        int before = serverAlbum(no).size();
        // from my profile's view, its edit item opens the form
        ProfileViewActivity view = Robolectric.buildActivity(ProfileViewActivity.class,
                ProfileViewActivity.newIntent(C.context(), no, -1)).setup().get();
        waitFor(() -> text(view, R.id.textView_nick) != null);
        assertTrue(shadowOf(view).getOptionsMenu().findItem(R.id.action_form).isVisible());
        shadowOf(view).clickMenuItem(R.id.action_form);
        ProfileFormActivity form = Robolectric.buildActivity(ProfileFormActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        RecyclerView album = form.findViewById(R.id.fragment_profile_image_list);
        // The form's album is ready when it is visible and shows before images plus the extra
        // item.
        waitFor(() -> album.getVisibility() == View.VISIBLE && album.getAdapter().getItemCount() == before + 1);
        // Position before is the last item, the one that adds a photo.
        click(album, before);
        choose(form, 1);
        // The count reaching before + 2 means one image was added in front of the extra item.
        waitFor(() -> album.getAdapter().getItemCount() == before + 2);
        List<ProfileImage> images = serverAlbum(no);
        assertEquals(before + 1, images.size());
        // The new image is last on the server and sits at position before in the album, so both
        // agree on the order.
        assertEquals(before, positionOf(album, images.get(before).no));
    }

    @Test
    public void deleteAlbumPhoto() throws Exception {
        startApp();
        long no = master();
        FileUploadInfo upload = OtherUser.get(C.conn().requestFileUpload(-1));
        // This photo goes in through the server, not the form, so only its removal is tested in
        // the UI.
        ProfileImage image = OtherUser.get(C.conn().requestProfileImageNew(no,
                new FileInfo.Image(FileInfo.Type.IMAGE, upload.meta, 8, 8)));
        ProfileFormActivity form = form(no);
        RecyclerView album = form.findViewById(R.id.fragment_profile_image_list);
        waitFor(() -> positionOf(album, image.no) >= 0);
        // The row's delete icon is tapped at the image's current position.
        row(album, positionOf(album, image.no)).findViewById(R.id.imageView_del).performClick();
        waitFor(() -> positionOf(album, image.no) < 0);
        // The server must no longer list the image either, not only the screen.
        assertTrue(serverAlbum(no).stream().noneMatch(i -> i.no == image.no));
    }

    /** Outside a chat another account is blocked from its profile menu, which refuses its direct chat requests, then unblocked. */
    @Test
    public void blockAccount() throws Exception {
        OtherUser dan = new OtherUser();
        dan.login("Dan");
        ProfileViewActivity view = open("Dan");

        pick(view, R.id.action_account_block);
        waitFor(() -> view.getString(R.string.msg_account_block_success).equals(ShadowToast.getTextOfLatestToast()));
        // refusal yields the failure of Dan's direct chat request to my master profile, and the
        // block must make it a MessageResponseException.
        assertTrue(OtherUser.refusal(dan.conn.requestCreateDirect(-1, master(), "hi")) instanceof MessageResponseException);
        pick(view, R.id.action_account_block_clear);
        waitFor(() -> view.getString(R.string.msg_account_block_clear_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the block is cleared, the block item is offered again.
        waitFor(() -> menu(view).findItem(R.id.action_account_block).isVisible());
    }

    /** Outside a chat a profile is reported with a reason picked in the popup. */
    @Test
    public void reportProfile() throws Exception {
        new OtherUser().login("Eve");
        ProfileViewActivity view = open("Eve");
        // The block item showing marks the menu as loaded before the report item is used.
        waitFor(() -> menu(view).findItem(R.id.action_account_block).isVisible());

        shadowOf(view).clickMenuItem(R.id.action_profile_report);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason at index 3 is picked before the popup is confirmed.
        popup.getListView().performItemClick(null, 3, 3);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> view.getString(R.string.txt_profile_report_complete).equals(ShadowToast.getTextOfLatestToast()));
    }
}
