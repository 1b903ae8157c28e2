package com.pellanix.playchat.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pellanix.playchat.AppTest;
import com.pellanix.playchat.OtherUser;
import com.pellanix.playchat.R;
import com.pellanix.playchat.TabActivity;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.main.profile.ProfileAdapter;
import com.pellanix.playchat.main.profile.ProfileFragment;
import com.pellanix.playchat.profile.form.ProfileFormActivity;

import java.lang.reflect.Field;

import net.sylania.memberplay.model.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile tab and creating the master profile from it; this account has no master at first. */
public class ProfileListTest extends AppTest {

    /** The profile tab's list. */
    static RecyclerView profileList(TabActivity tab) {
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no profile tab");
    }

    static int rowOf(RecyclerView list, String nick) {
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Profile profile = adapter.getItem(i);
            if (profile != null && profile.member.nick.equals(nick)) {
                return i;
            }
        }
        return -1;
    }

    /** The row at that position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseProfiles() throws Exception {
        // one page more than the server sends at once (20)
        for (int i = 0; i <= 20; i++) {
            new OtherUser().login("U" + i);
        }
        TabActivity tab = startApp();
        RecyclerView list = profileList(tab);
        swipe(list);
        waitFor(() -> rowOf(list, "U20") == 1);
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        // my row first, then the latest logins and the more row
        assertEquals(ChatManager.getInstance().getAccountNo(), adapter.getItem(0).accountNo);
        assertEquals(22, adapter.getItemCount());

        // the more row adds the page after the oldest login shown
        row(list, 21).findViewById(R.id.layout_more).performClick();
        waitFor(() -> rowOf(list, "U0") == 21);

        // a swipe reloads the list from the first page
        new OtherUser().login("Cho");
        swipe(list);
        waitFor(() -> rowOf(list, "Cho") == 1 && adapter.getItemCount() == 22);
    }

    /** Pulls the list down, as a swipe ends. */
    static void swipe(RecyclerView list) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    @Test
    public void createMasterProfile() throws Exception {
        new OtherUser().login("Dana");
        TabActivity tab = startApp();
        RecyclerView list = profileList(tab);
        swipe(list);
        waitFor(() -> rowOf(list, "Dana") > 0);
        // without a master profile, another's profile is not shown; cancel gives up
        click(list, rowOf(list, "Dana"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tab).getNextStartedActivity());

        // my placeholder row opens the master form
        click(list, 0);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProfileFormActivity.class.getName(), intent.getComponent().getClassName());
        ProfileFormActivity form = Robolectric.buildActivity(ProfileFormActivity.class, intent).setup().get();

        // no nick check in the app: the server refuses an empty nick and the form stays
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(() -> "Enter a nick.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.editText_nick)).setText("Mina");
        ((EditText) form.findViewById(R.id.editText_status_msg)).setText("hello");
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(ProfileManager.getInstance().hasMaster());
        waitFor(() -> rowOf(list, "Mina") == 0);
    }
}
