/*
 * Starts the server with a maintenance notice property, opens the app, and checks the main
 * screen's banner. The banner must show the notice title, a tap on the title must open a dialog
 * with the full message, and the close icon must hide the banner again.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MaintenanceTest extends AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The text before the vertical bar is the title that the banner shows, and the text after
        // it is the dialog's message, as the assertions below expect.
        startServer("-Dstandin.maintenance=Maintenance tonight|The server stops at 2:00.");
    }

    /** The gate's notice shows as the banner of the main screen; its text opens the message, close hides it. */
    @Test
    public void maintenanceNoticeShowsAndCloses() throws Exception {
        TabActivity activity = startApp();
        View banner = activity.findViewById(R.id.layout_maintenance);
        TextView title = activity.findViewById(R.id.textView_maintenance);
        // The banner appears only after the app hears from the server, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Maintenance tonight", title.getText().toString());

        title.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("The server stops at 2:00."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        activity.findViewById(R.id.imageView_maintenance_close).performClick();
        // Hiding is awaited the same way, because the close click may not change the visibility on
        // the same pass.
        waitFor(() -> banner.getVisibility() == View.GONE);
    }
}
