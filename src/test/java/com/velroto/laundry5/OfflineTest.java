/*
 * Checks the screens' no-connection paths. Screens.offline() makes the active network disconnected
 * before a launch, so loading is skipped and a toast is shown. Each screen's buildDialog result is
 * also shown directly, and its positive button must finish that screen.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void setUp() throws Exception {
        Screens.seed("0");
    }

    @Test
    public void screensLoadNothingOffline() {
        // Must come before the launches below, because the connectivity check runs while each
        // screen is created.
        Screens.offline();
        Previous_Orders previous = Screens.launch(Previous_Orders.class);
        assertEquals("No internet access", ShadowToast.getTextOfLatestToast());
        // An empty status means nothing was read from the database offline.
        assertEquals("", ((TextView) previous.findViewById(R.id.status)).getText().toString());
        Profile profile = Screens.launch(Profile.class);
        assertEquals("No internet access", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) profile.findViewById(R.id.em)).getText().toString());
    }

    @Test
    public void eachScreensDialogClosesIt() {
        // These launches happen online; the dialogs are built and shown by hand below rather than
        // through a failed check.
        Time1 time = Screens.launch(Time1.class);
        Summary summary = Screens.launch(Summary.class);
        Previous_Orders previous = Screens.launch(Previous_Orders.class);
        Profile profile = Screens.launch(Profile.class);
        AlertDialog[] dialogs = {time.buildDialog(time).show(), summary.buildDialog(summary).show(),
                previous.buildDialog(previous).show(), profile.buildDialog(profile).show()};
        for (AlertDialog dialog : dialogs) {
            assertEquals("No internet connection",
                    ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs queued main-looper work before the isFinishing checks.
        Screens.idle();
        assertTrue(time.isFinishing() && summary.isFinishing() && previous.isFinishing() && profile.isFinishing());
    }
}
