/*
 * Lets the user pick a delivery date, a time slot and a delivery type, then places the order in
 * the Firebase Realtime Database. The company name comes from shared preferences, the date comes
 * from a DatePickerDialog through updatelabel, and the slot and delivery type come from spinners.
 * Clicking the order button checks connectivity, then that a date was chosen, then the terms box,
 * and writes the Time map. Once that write succeeds it opens Summary, writes the other order
 * nodes, raises the company's order counter and posts a notification.
 */
package com.velroto.laundry5;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Time1 extends AppCompatActivity {
    public Spinner timeset;
    public Button order;
    public Button dp;
    private ProgressDialog placeorder;
    /**
     * Stays null until a date is picked, and the order click treats null as no date chosen.
     */
    private String date1=null;
    private String time=null;
    /**
     * The company key from shared preferences. It names the New Orders and Company child nodes and
     * is stored as the order's company value.
     */
    private String name=null;
    private DatabaseReference mData1;
    public Spinner delivery;
    public ActionBar actionBar;
    private CheckBox checkBox;
    /**
     * Starts at the current date and keeps the last date picked, so reopening the picker starts
     * there.
     */
    private Calendar mycalendar;
    public TextView Date1;
    private FirebaseAuth mAuth;
    public SimpleDateFormat sdf;
    public NotificationManagerCompat notificationManagerCompat;
    public NotificationCompat.Builder notificationbuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);

        // Only warns: the screen still loads, and the check runs again on each order click.
        if (!isConnected(this)) {Toast.makeText(Time1.this,"No internet access",Toast.LENGTH_SHORT).show();}


        SharedPreferences sp = getSharedPreferences("name_share", MODE_PRIVATE);
        // If nothing is stored under this key, the literal default "name" becomes the company key.
        name = sp.getString("name", "name");

        mAuth = FirebaseAuth.getInstance();
        checkBox = (CheckBox) findViewById(R.id.box);
        delivery = (Spinner) findViewById(R.id.delivery1);
        placeorder = new ProgressDialog(this);
        placeorder.setTitle("Placing your order");
        placeorder.setMessage("Please wait while we place the order");
        placeorder.setCanceledOnTouchOutside(false);
        Date1 = (TextView) findViewById(R.id.text);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        timeset = (Spinner) findViewById(R.id.timepicker);
        order = (Button) findViewById(R.id.placemyorder);
        dp = (Button) findViewById(R.id.datepicker);
        // Holds the spinner's first selection only. The click handler reads the spinner again
        // before writing.
        time=timeset.getSelectedItem().toString();
        mycalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, as Calendar.MONTH does, so the value passes
                // through unchanged.
                mycalendar.set(Calendar.YEAR, year);
                mycalendar.set(Calendar.MONTH, month);
                mycalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatelabel();
            }
        };
        dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current fields, which is either the last date
                // picked or today.
                new DatePickerDialog(Time1.this, date, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. With no network, neither the date nor the terms box is
                // looked at, and the terms box is checked only once a date exists.
                if(!isConnected(Time1.this)) {Toast.makeText(Time1.this,"No internet access",Toast.LENGTH_SHORT).show();}
                   else  if(date1==null) {
                    Toast.makeText(Time1.this, "Please select the date", Toast.LENGTH_SHORT).show();
                }
                else if (checkBox.isChecked()) {
                    placeorder.show();

                    final String uid = mAuth.getCurrentUser().getUid();
                    final String del=delivery.getSelectedItem().toString();
                    // The chosen text must match the spinner entry exactly for its charge note to
                    // show. Other delivery types place the order with no note.
                    if(del.equals("Xpress (upto 12hrs)"))
                        Toast.makeText(Time1.this, "For Xpress deivery 1.5x of bill total will be charged", Toast.LENGTH_LONG).show();
                    else if(del.equals("Xpress +(upto 6hrs)"))
                        Toast.makeText(Time1.this, "For Xpress + delivery 2x of bill total will be charged", Toast.LENGTH_LONG).show();
                    // read the slot the user picked, not the one shown at startup
                    time=timeset.getSelectedItem().toString();
                    // The Time map is written first. Every other order write is issued only after
                    // this write succeeds, so a failed write closes the dialog, says why and leaves
                    // nothing else written.
                    mData1 = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Time");
                    HashMap<String, String> datemap = new HashMap<>();
                    datemap.put("Date", date1);
                    datemap.put("Time", time);
                    mData1.setValue(datemap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                placeorder.dismiss();

                                Intent b = new Intent(Time1.this, Summary.class);
                                b.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Summary becomes the root of a new task, so Back from it cannot
                                // return to this screen.
                                startActivity(b);
                                finish();
                                // Each of these writes is sent without waiting for the ones before
                                // it, and all of them are sent after finish() is called.
                                FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Delivery_type").setValue(del);
                                mData1 = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Status");
                                // Status starts at "0" for a new order.
                                mData1.setValue("0");
                                Date now=new Date();
                                // hh with a gives 12-hour time with an AM/PM marker in the default
                                // locale, so 14:05:09 is written as 02:05:09 PM.
                                SimpleDateFormat timestampFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                                String timestamp=timestampFormat.format(now);
                                // The entry sits under New Orders/<company>/<uid>, so a user has
                                // one entry per company and a later order overwrites its
                                // timestamp.
                                FirebaseDatabase.getInstance().getReference().child("New Orders").child(name).child(uid).setValue(timestamp);
                                FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("company").setValue(name);
                                FirebaseDatabase.getInstance().getReference().child("Company").child(name).child("Orders").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // The counter is stored as a decimal string: "7" is parsed
                                        // to 7, raised to 8 and written back as "8".
                                        int count=Integer.parseInt(dataSnapshot.getValue(String.class));
                                        count++;
                                        String new_orders=Integer.toString(count);
                                        FirebaseDatabase.getInstance().getReference().child("Company").child(name).child("Orders").setValue(new_orders);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                                if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                                    // This local name holds the app name and hides the company
                                    // name field inside this block. It only labels the channel.
                                    CharSequence name = getString(R.string.app_name);
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    // The same channel id is used on every order, and a high
                                    // importance lets the notification appear on screen.
                                    NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
                                    Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.drawable.down1)
                                            .setContentTitle("Order placed successfully")
                                            .setContentText("Your Order has been placed successfully. Check your Previous Order to see your order status")


                                            .setChannelId("my_channel_01")
                                            .build();
                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.createNotificationChannel(mChannel);
                                    // Both branches post with id 1, so a new order's notification
                                    // replaces any earlier one still shown.
                                    mNotificationManager.notify(1,notification);
                                    Toast.makeText(getApplicationContext(), "Your order has been placed successfully. Check your Last Order to see your order status", Toast.LENGTH_LONG).show();
                                }


                                else {
                                    notificationbuilder = new NotificationCompat.Builder(Time1.this);
                                    notificationbuilder
                                            .setSmallIcon(R.drawable.down1)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.down1))
                                            .setContentTitle("Kleaning Bee")
                                            .setContentText("Your order has been placed successfully. Check your Last Order to see your order status");
                                    // Below Android O there is no channel, so sound, vibration and
                                    // lights are set on the notification itself.
                                    notificationbuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                                    notificationManagerCompat = NotificationManagerCompat.from(Time1.this);
                                    notificationManagerCompat.notify(1, notificationbuilder.build());
                                    Toast.makeText(getApplicationContext(), "Your order has been placed successfully. Check your Last Order to see your order status", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // The screen stays open, so the order button can be pressed again
                                // after the message.
                                placeorder.dismiss();
                                Toast.makeText(Time1.this, " " + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else checkBox.setError("Accept the T&C to continue");

            }
        });


    }

    /**
     * Up only closes this screen, which returns to whatever started it.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void updatelabel() {
        // dd/MM/yy gives a two-digit day, month and year, with a leading zero on single-digit days
        // and months.
        sdf = new SimpleDateFormat("dd/MM/yy", Locale.UK);
        dp.setText(sdf.format(mycalendar.getTime()));
        // date1 is copied from the button text, so the stored Date is exactly the text the user
        // sees.
        date1 =dp.getText().toString();

    }
    /**
     * True only when an active network is connected or connecting and the Wi-Fi or mobile network
     * is too. Otherwise false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        }
        return false;
    }
    /**
     * Returns a builder that is not yet shown, and its Ok button finishes this screen.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No internet connection");
        builder.setMessage("You need internet to continue");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        return builder;
    }
}
