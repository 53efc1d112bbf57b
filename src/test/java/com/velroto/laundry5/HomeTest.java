/*
 * Robolectric check that each home button starts its own screen. After each click, Screens.follow
 * takes the intent the home screen last started, launches it and returns the activity, whose class
 * is then compared.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // Status "0" gives a freshly placed order, so the opened screens have data to load.
        Screens.seed("0");
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MapsActivity2 home = Screens.launch(MapsActivity2.class);
        // Each click is followed at once, so Screens.follow always pairs the newest started intent
        // with the button just pressed.
        home.order.performClick();
        assertEquals(Time1.class, Screens.follow(home).getClass());
        home.previous.performClick();
        assertEquals(Previous_Orders.class, Screens.follow(home).getClass());
        home.profile.performClick();
        assertEquals(Profile.class, Screens.follow(home).getClass());
    }
}
