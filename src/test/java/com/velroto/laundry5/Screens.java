package com.velroto.laundry5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What the runs and tests share: a fresh stand-in database and user, the data that the screens
 * which are not here would have written, and screens launched as Android launches them.
 */
final class Screens {
    static final String COMPANY = "Sparkle";

    private Screens() {
    }

    /** Forgets the stand-ins' data and listeners, which outlive a test in Robolectric's sandbox. */
    private static void reset() throws Exception {
        for (Class<?> standIn : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static DatabaseReference order() {
        return db().child("Orders").child(uid());
    }

    /**
     * Fresh stand-ins holding an order as the ordering screens leave it, and the user and company
     * records beside it.
     */
    static void seed(String status) throws Exception {
        reset();
        Map<String, Object> quantity = new HashMap<>();
        quantity.put("washing", "3");
        quantity.put("wash and iron", "ZERO");
        quantity.put("ironing", "2");
        quantity.put("Dry cleaning", "ZERO");
        quantity.put("rolling", "1");
        quantity.put("polishing", "4");
        Map<String, Object> time = new HashMap<>();
        time.put("Date", "24/12/26");
        time.put("Time", "11 AM - 1 PM");
        order().child("Quantity").setValue(quantity);
        order().child("Time").setValue(time);
        order().child("Delivery_type").setValue("Normal (upto 48hrs)");
        order().child("company").setValue(COMPANY);
        order().child("Status").setValue(status);
        Map<String, Object> user = new HashMap<>();
        user.put("Email", "asha@example.com");
        user.put("phone_no", "9876543210");
        user.put("Display_name", "Asha");
        db().child("Users").child(uid()).setValue(user);
        db().child("Company").child(COMPANY).child("Orders").setValue("7");
        db().child("Company").child(COMPANY).child("Cancelled").setValue("2");
        RuntimeEnvironment.getApplication().getSharedPreferences("name_share", Context.MODE_PRIVATE)
                .edit().putString("name", COMPANY).commit();
        idle();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** Launches the screen that the given one last started, with the intent it started it with. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** Picks a date in the order screen's date picker, as a user would. */
    static void pickDate(Time1 screen, int year, int month, int day) {
        screen.dp.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The value stored at a path, read once through the database's own listener. */
    static Object read(DatabaseReference at) {
        final Object[] value = new Object[1];
        at.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
