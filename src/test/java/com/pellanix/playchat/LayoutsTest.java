/*
 * Inflates every XML file in the module's layout folder with a themed activity that Robolectric
 * builds, and wraps any failure with the layout's name. Files whose text contains a fragment tag
 * are skipped.
 */
package com.pellanix.playchat;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Every layout of the app inflates with its theme: no missing class, attribute or resource. The
     * two that declare fragments need their own screens, which other tests start.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        // setup() runs the activity through its lifecycle, so its resources and context are ready
        // for inflation.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the inflater is taken, so theme attributes in the layouts
        // resolve.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the test must run from the module
        // root.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // This is a plain text search, so a file is skipped wherever "<fragment" appears in
            // it, even inside an XML comment.
            if (new String(Files.readAllBytes(new File("src/main/res/layout", file).toPath())).contains("<fragment")) {
                continue;
            }
            try {
                // The FrameLayout parent gives the root its layout parameters, and with
                // attachToRoot false the view is returned rather than added.
                assertNotNull(inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()),
                        new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
