package com.velroto.laundry5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric: puts into the stand-in database what the absent
 * screens and the service would hold, opens the home screen, presses each of its buttons and prints
 * what each screen shows; on the order screen it places an order and prints the summary.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Screens.seed("0");
        MapsActivity2 home = Screens.launch(MapsActivity2.class);
        print("Home", home);
        for (int button : new int[] {R.id.order, R.id.previous, R.id.profile}) {
            home.findViewById(button).performClick();
            Activity screen = Screens.follow(home);
            print(((TextView) home.findViewById(button)).getText().toString(), screen);
            if (screen instanceof Time1) {
                Time1 order = (Time1) screen;
                Screens.pickDate(order, 2026, 11, 24);
                order.delivery.setSelection(2);
                ((CheckBox) order.findViewById(R.id.box)).setChecked(true);
                order.order.performClick();
                Screens.idle();
                print("Place my order", Screens.follow(order));
            }
        }
    }

    private static void print(String title, Activity screen) {
        System.out.println("== " + title + " (" + screen.getClass().getSimpleName() + ")");
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")")
                    + (view.isEnabled() ? "" : " [disabled]"));
        }
    }
}
