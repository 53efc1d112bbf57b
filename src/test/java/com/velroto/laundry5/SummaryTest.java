/*
 * Robolectric tests of the summary screen. With an order seeded at status "0", it must show the
 * company and each order field, return home from its back button, and stop reacting to database
 * changes once destroyed.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Before
    public void setUp() throws Exception {
        Screens.seed("0");
    }

    @Test
    public void showsTheOrderAndGoesHome() throws Exception {
        Summary screen = Screens.launch(Summary.class);
        // The first entry is the company name stored in the seed. "ZERO" quantities appear as "0",
        // as on the previous-orders screen.
        String[] shown = {Screens.COMPANY, "Normal (upto 48hrs)", "11 AM - 1 PM", "24/12/26", "3", "0", "2", "0", "1", "4"};
        int[] views = {R.id.add, R.id.dt, R.id.tm, R.id.da, R.id.w, R.id.wi, R.id.i, R.id.dc, R.id.roll, R.id.p};
        for (int v = 0; v < views.length; v++) {
            assertEquals(shown[v], ((TextView) screen.findViewById(views[v])).getText().toString());
        }
        // Online, the latest dialog must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.back.performClick();
        assertEquals(MapsActivity2.class, Screens.follow(screen).getClass());
    }

    @Test
    public void stopsFollowingTheOrderWhenClosed() {
        ActivityController<Summary> screen = Robolectric.buildActivity(Summary.class).setup();
        Screens.idle();
        // Destroying the screen must drop its database listener, so the later write to
        // Delivery_type leaves the shown "Normal (upto 48hrs)".
        screen.pause().stop().destroy();
        Screens.order().child("Delivery_type").setValue("Xpress (upto 12hrs)");
        Screens.idle();
        assertEquals("Normal (upto 48hrs)", screen.get().Delivery.getText().toString());
    }
}
