/*
 * Robolectric tests of the previous-order screen. Each case reseeds the in-memory database with a
 * given order Status and launches the screen. The tests check the status text, which of the cancel
 * and feedback buttons are enabled, live updates while the screen is open and none after it is
 * destroyed, the writes a cancel makes, and the feedback write.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviousOrdersTest {

    private static Previous_Orders open(String status) throws Exception {
        Screens.seed(status);
        return Screens.launch(Previous_Orders.class);
    }

    private static String text(Previous_Orders screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void showsEachStatusAndUnlocksWhatItAllows() throws Exception {
        // Columns: stored Status, expected status text, whether back (cancel) is enabled, whether
        // submitfeed is enabled. For example, "0" and "1" allow cancelling only, "6" allows
        // feedback only, and an unknown value such as "on hold" is shown as stored.
        String[][] cases = {
                {"new", "No previous orders", "false", "false"},
                {"-1", "Order is not placed", "false", "false"},
                {"0", "Order placed successfully", "true", "false"},
                {"1", "Order confirmed by the service provider", "true", "false"},
                {"2", "Your clothes are being processed", "false", "false"},
                {"6", "Order Delivered", "false", "true"},
                {"on hold", "on hold", "false", "false"},
        };
        for (String[] c : cases) {
            Previous_Orders screen = open(c[0]);
            // Passing the status as the message names the failing case.
            assertEquals(c[0], c[1], text(screen, R.id.status));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), screen.findViewById(R.id.back).isEnabled());
            assertEquals(c[0], Boolean.parseBoolean(c[3]), screen.findViewById(R.id.submitfeed).isEnabled());
        }
        Previous_Orders screen = open("3");
        // The seed stores "ZERO" for wash and iron and for dry cleaning, and the screen shows
        // those as "0". This array lines up index by index with views below.
        String[] shown = {"Normal (upto 48hrs)", "11 AM - 1 PM", "24/12/26", "3", "0", "2", "0", "1", "4"};
        int[] views = {R.id.dt, R.id.tm, R.id.da, R.id.w, R.id.wi, R.id.i, R.id.dc, R.id.roll, R.id.p};
        for (int v = 0; v < views.length; v++) {
            assertEquals(shown[v], text(screen, views[v]));
        }
    }

    @Test
    public void followsEachStatusChangeOnceAndStopsWhenClosed() throws Exception {
        Screens.seed("0");
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<Previous_Orders> screen = Robolectric.buildActivity(Previous_Orders.class).setup();
        Screens.idle();
        Screens.order().child("Status").setValue("1");
        Screens.idle();
        // Clearing toasts after the first change means the count below covers only the change to
        // "new". It expects exactly one toast, so each change must be heard once.
        ShadowToast.reset();
        Screens.order().child("Status").setValue("new");
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Once destroyed, the screen must no longer react. The change to "2" should leave the text
        // from "new".
        screen.pause().stop().destroy();
        Screens.order().child("Status").setValue("2");
        Screens.idle();
        assertEquals("No previous orders", text(screen.get(), R.id.status));
    }

    @Test
    public void cancelsTheOrder() throws Exception {
        Previous_Orders screen = open("0");
        screen.findViewById(R.id.back).performClick();
        Screens.idle();
        // Cancelling writes Status "4" and raises the company's Cancelled count by one, from the
        // seeded "2" to "3".
        assertEquals("4", Screens.read(Screens.order().child("Status")));
        assertEquals("3", Screens.read(Screens.db().child("Company").child(Screens.COMPANY).child("Cancelled")));
        assertEquals("Your Order is cancelled", text(screen, R.id.status));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel notification is looked up by id 1.
        assertEquals("Order Cancelled", shadowOf(notifications).getNotification(1)
                .extras.getString(Notification.EXTRA_TITLE));
        assertTrue(screen.findViewById(R.id.feedback1).isEnabled());
        assertTrue(screen.findViewById(R.id.submitfeed).isEnabled());
    }

    @Test
    public void submitsFeedback() throws Exception {
        // Status "6" is the delivered state, where submitfeed is enabled.
        Previous_Orders screen = open("6");
        EditText feedback = (EditText) screen.findViewById(R.id.feedback1);
        feedback.setText("Crisp and on time");
        screen.findViewById(R.id.submitfeed).performClick();
        Screens.idle();
        assertEquals("Crisp and on time", Screens.read(Screens.order().child("Feedback")));
        assertEquals("submitted", ShadowToast.getTextOfLatestToast());
        // After a submit the feedback box is emptied.
        assertEquals("", feedback.getText().toString());
    }
}
