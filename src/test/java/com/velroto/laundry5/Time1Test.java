/*
 * Robolectric tests of the ordering screen, started from an order that holds only quantities and
 * Status "new". One test places an order and checks each write, the toast, the notification and
 * the move to Summary. The other shows that a missing date, unticked terms or lost connection each
 * stop the order before anything is written.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Time1Test {
    private Time1 screen;

    @Before
    public void setUp() throws Exception {
        Screens.seed("new");
        // before an order only what the earlier screens wrote is there: the quantities
        for (String placed : new String[] {"Time", "Delivery_type", "company"}) {
            Screens.order().child(placed).setValue(null);
        }
        screen = Screens.launch(Time1.class);
    }

    @Test
    public void placesTheOrderAndOpensSummary() throws Exception {
        // Months count from zero, so 11 is December. The field shows day, month and a two-digit
        // year: "04/12/26".
        Screens.pickDate(screen, 2026, 11, 4);
        assertEquals("04/12/26", screen.dp.getText().toString());
        // Spinner position 2 of the time slots is "2 PM - 4 PM", and delivery position 1 is the
        // Xpress type, as the assertions below confirm.
        screen.timeset.setSelection(2);
        screen.delivery.setSelection(1);
        ((CheckBox) screen.findViewById(R.id.box)).setChecked(true);
        screen.order.performClick();
        Screens.idle();

        Map<?, ?> time = (Map<?, ?>) Screens.read(Screens.order().child("Time"));
        assertEquals("04/12/26", time.get("Date"));
        assertEquals("2 PM - 4 PM", time.get("Time"));
        assertEquals("Xpress (upto 12hrs)", Screens.read(Screens.order().child("Delivery_type")));
        assertEquals("0", Screens.read(Screens.order().child("Status")));
        assertEquals(Screens.COMPANY, Screens.read(Screens.order().child("company")));
        assertNotNull(Screens.read(Screens.db().child("New Orders").child(Screens.COMPANY).child(Screens.uid())));
        // Placing an order raises the company's seeded Orders count from "7" to "8".
        assertEquals("8", Screens.read(Screens.db().child("Company").child(Screens.COMPANY).child("Orders")));
        assertTrue(ShadowToast.showedToast("For Xpress deivery 1.5x of bill total will be charged"));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Order placed successfully", shadowOf(notifications).getNotification(1)
                .extras.getString(Notification.EXTRA_TITLE));
        // The order button must have started Summary.
        assertEquals(Summary.class, Screens.follow(screen).getClass());
    }

    @Test
    public void eachMissingStepStopsTheOrder() {
        // The checks run in this order: date, then terms, then connection. Each step fixes the
        // previous failure so only the next check can fail.
        CheckBox terms = (CheckBox) screen.findViewById(R.id.box);
        terms.setChecked(true);
        screen.order.performClick();
        assertEquals("Please select the date", ShadowToast.getTextOfLatestToast());

        // Month 0 is January. Any date passes the date check.
        Screens.pickDate(screen, 2026, 0, 9);
        terms.setChecked(false);
        screen.order.performClick();
        assertEquals("Accept the T&C to continue", terms.getError().toString());

        terms.setChecked(true);
        Screens.offline();
        screen.order.performClick();
        assertEquals("No internet access", ShadowToast.getTextOfLatestToast());

        // After all three refusals nothing was written: there is no Time node, Status stays "new"
        // and the company count stays "7".
        Screens.idle();
        assertNull(Screens.read(Screens.order().child("Time")));
        assertEquals("new", Screens.read(Screens.order().child("Status")));
        assertEquals("7", Screens.read(Screens.db().child("Company").child(Screens.COMPANY).child("Orders")));
        assertFalse(screen.isFinishing());
    }
}
