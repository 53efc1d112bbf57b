/*
 * Shows the signed-in user's single order, stored under Orders/<uid> in the Firebase Realtime
 * Database: its company, delivery type, time and date, status text and quantity for each service.
 * It also lets the user cancel the order or send feedback. onCreate does the work only when
 * isConnected reports a network. It registers two live listeners, one on the whole order and one
 * on its Status, and each Status change starts a chain of one-shot reads that fills the screen and
 * closes the loading dialog. Cancelling writes "4" to Status and raises the company's Cancelled
 * counter, and the Status listener then redraws the screen. onDestroy removes the two live
 * listeners when a user was read.
 */
package com.velroto.laundry5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * One screen for the current user's order; every database path it touches is keyed by that user's
 * uid.
 */
public class Previous_Orders extends AppCompatActivity {
    /**
     * Holds the order's company name. The cancel button uses this text as the key under Company,
     * so it must be filled before a cancel is pressed.
     */
    private TextView ADD;
    private TextView DT, Status;
    private TextView washing;
    private TextView wash_iron;
    private TextView ironing;
    private TextView polishing, TIME, DATE;
    private TextView drycleaning;
    private TextView roling;
    /**
     * Reference reused only for the address read in the status chain.
     */
    public DatabaseReference database;
    /**
     * Last status string read by the chain; each Status change overwrites it before it is mapped
     * to text.
     */
    private String status;
    private Button cancel;
    private Button feed;
    private EditText feedback;
    /**
     * Stays null when the screen opens offline, which is what onDestroy checks before removing
     * listeners.
     */
    public FirebaseUser user;
    public ActionBar actionBar;
    public FirebaseAuth mAuth;
    public NotificationCompat.Builder notificationbuilder;
    public NotificationManagerCompat notificationManagerCompat;
    private ProgressDialog loading;
    /**
     * Kept so that onDestroy can detach the same listener objects from the same paths.
     */
    private ValueEventListener companyListener, statusListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous__orders);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Offline, the only effect is a toast: no dialog, no listeners, no click handlers, and
        // user stays null.
        if (!isConnected(Previous_Orders.this)) {
            Toast.makeText(Previous_Orders.this, "No internet access", Toast.LENGTH_SHORT).show();

        } else {
            loading = new ProgressDialog(Previous_Orders.this);
            loading.setTitle("Retrieving data");
            loading.setMessage("Please wait while we retrieve the data");
            loading.setCanceledOnTouchOutside(false);
            loading.show();
            mAuth = FirebaseAuth.getInstance();
            user = mAuth.getCurrentUser();
            // Assumes someone is signed in; the uid keys every Orders path read or written below.
            final String uid = user.getUid();
            feedback = (EditText) findViewById(R.id.feedback1);
            feed = (Button) findViewById(R.id.submitfeed);
            // Feedback stays locked until the order shows as delivered (status "6") or a cancel
            // write succeeds.
            feedback.setEnabled(false);
            feed.setEnabled(false);
            Status = (TextView) findViewById(R.id.status);
            ADD = (TextView) findViewById(R.id.add);
            DT = (TextView) findViewById(R.id.dt);
            washing = (TextView) findViewById(R.id.w);
            wash_iron = (TextView) findViewById(R.id.wi);
            ironing = (TextView) findViewById(R.id.i);
            polishing = (TextView) findViewById(R.id.p);
            drycleaning = (TextView) findViewById(R.id.dc);
            roling = (TextView) findViewById(R.id.roll);
            TIME = (TextView) findViewById(R.id.tm);
            DATE = (TextView) findViewById(R.id.da);
            cancel = (Button) findViewById(R.id.back);
            // Listens to the whole Orders/<uid> node, so it fires on any change under the order,
            // not only when company changes. When there is no company child, the label is cleared.
            companyListener = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChild("company")){
                        String company = dataSnapshot.child("company").getValue().toString();
                        ADD.setText(company);
                    }else{
                        ADD.setText("");
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read-modify-write of the company's counter, which is stored as a string. One
                    // read parses it, adds one and writes the new string back; for example "7"
                    // becomes "8".
                    FirebaseDatabase.getInstance().getReference().child("Company").child(ADD.getText().toString()).child("Cancelled").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Parsing needs the stored value to be a decimal integer string.
                            String cancelCount = Integer.toString(Integer.parseInt(dataSnapshot.getValue(String.class))+1);
                            FirebaseDatabase.getInstance().getReference().child("Company").child(ADD.getText().toString()).child("Cancelled").setValue(cancelCount);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(Previous_Orders.this, " " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Writing "4" also fires the live Status listener. That reruns the chain,
                    // which shows "Your Order is cancelled" and disables this button.
                    FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Status").setValue("4").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only a successful write unlocks feedback and posts the notification;
                            // a failed write gets just a toast.
                            if (task.isSuccessful()) {
                                feedback.setEnabled(true);
                                feed.setEnabled(true);

                                // From Android O a notification needs a channel, so the channel is
                                // registered before notify. Id 1 is used on both paths, so a
                                // second cancel replaces the earlier notification instead of
                                // adding one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String CHANNEL_ID = "my_channel_01";
                                    String name = getString(R.string.app_name);
                                    // IMPORTANCE_HIGH lets the channel make the alert intrusive on
                                    // O and later, where the sound and vibration defaults set
                                    // below don't apply.
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

                                    Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.drawable.down1)
                                            .setContentTitle("Order Cancelled")
                                            .setContentText("Your Order has been cancelled successfully").setChannelId(CHANNEL_ID)
                                            .build();
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                    notificationManager.notify(1, notification);
                                } else {

                                    // Before O there is no channel, so sound, vibration and lights
                                    // are asked for through setDefaults on the builder.
                                    notificationbuilder = new NotificationCompat.Builder(getApplicationContext())
                                            .setSmallIcon(R.drawable.down1)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.down1))
                                            .setContentTitle("Order Cancelled")
                                            .setContentText("Your Order has been cancelled successfully")
                                    ;

                                    notificationbuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                                    notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                                    notificationManagerCompat.notify(1, notificationbuilder.build());
                                }

                            } else {
                                Toast.makeText(Previous_Orders.this, "Failed to cancel the order", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }
            });
            // Built once and reused by every feedback submit.
            final ProgressDialog submit = new ProgressDialog(Previous_Orders.this);
            submit.setTitle("Submitting");
            submit.setCanceledOnTouchOutside(false);
            submit.setMessage("please wait while we submit your feedback");
            feed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    submit.show();
                    String feedbackText = feedback.getText().toString();
                    // Overwrites any earlier feedback on the order with the box's text, even an
                    // empty one. Success clears the box and closes the dialog; a failure is
                    // handled by the failure listener below.
                    FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Feedback").setValue(feedbackText).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {

                                Toast.makeText(Previous_Orders.this, "submitted", Toast.LENGTH_SHORT).show();
                                feedback.setText("");
                                submit.dismiss();



                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            submit.dismiss();
                            Toast.makeText(Previous_Orders.this, " " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                }
            });

            // The loading dialog closes here when the status is "new" or its read fails, or after
            // the Quantity read at the end of the chain below. Each status change reads the chain
            // once, filling the fields in the order Delivery_type, address, Time, Status again,
            // then Quantity.
            statusListener = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Status").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Whitespace is trimmed only for this "new" check; the status read inside the
                    // chain is compared as stored.
                    String trimmedStatus = snapshot.getValue().toString().trim();

                    // "new" marks a user who has no order yet, so the chain is skipped and the
                    // dialog closes here.
                    if (trimmedStatus.equals("new")) {
                        Toast.makeText(Previous_Orders.this, "No previous order", Toast.LENGTH_LONG).show();
                        Status.setText("No previous orders");
                        cancel.setEnabled(false);
                        loading.dismiss();
                    } else {
                        // Each read starts inside the previous read's callback, which fixes the
                        // order in which the fields fill and keeps the dialog open until the last
                        // one returns.
                        FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Delivery_type").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String deliveryType = dataSnapshot.getValue().toString();
                                DT.setText(deliveryType);
                                database = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("address");
                                database.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot dataSnapshot) {
                                        // The Time node holds two children, Time and Date, read
                                        // from the same snapshot.
                                        FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Time").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                String time = dataSnapshot.child("Time").getValue().toString();

                                                String date = dataSnapshot.child("Date").getValue().toString();
                                                TIME.setText(time);
                                                DATE.setText(date);

                                                FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Status").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Maps status codes to text. Only "0" and "1" leave
                                                        // the cancel button as it is; every other value
                                                        // disables it, and nothing in this class enables it
                                                        // again.
                                                        status = dataSnapshot.getValue().toString();
                                                        if (status.equals("new")) {

                                                            Status.setText("No previous Orders");
                                                            Toast.makeText(Previous_Orders.this, "No previous Orders", Toast.LENGTH_LONG).show();
                                                            cancel.setEnabled(false);

                                                        } else if (status.equals("-1")) {
                                                            Status.setText("Order is not placed");
                                                            cancel.setEnabled(false);

                                                        } else if (status.equals("0")) {
                                                            Status.setText("Order placed successfully");

                                                        } else if (status.equals("1")) {
                                                            Status.setText("Order confirmed by the service provider");

                                                        } else if (status.equals("2")) {
                                                            Status.setText("Your clothes are being processed");
                                                            cancel.setEnabled(false);

                                                        } else if (status.equals("3")) {
                                                            Status.setText("Your order is out for delivery");
                                                            cancel.setEnabled(false);

                                                        } else if (status.equals("4")) {
                                                            Status.setText("Your Order is cancelled");
                                                            cancel.setEnabled(false);

                                                        } else if (status.equals("5")) {
                                                            Status.setText("Your Order is cancelled by the serice provider");
                                                            cancel.setEnabled(false);

                                                        } else if(status.equals("6")) {
                                                            Status.setText("Order Delivered");
                                                            cancel.setEnabled(false);
                                                            feed.setEnabled(true);
                                                            feedback.setEnabled(true);


                                                        }else{
                                                            Status.setText(status);
                                                            cancel.setEnabled(false);
                                                        }
                                                        // Quantity is read last, and its callback is where
                                                        // the dialog closes for an existing order.
                                                        FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Quantity").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                // Reads six named children under Quantity; each name
                                                                // must match the stored key exactly, including
                                                                // spaces and case, for example "wash and iron" and
                                                                // "Dry cleaning".
                                                                String wash = dataSnapshot.child("washing").getValue().toString();

                                                                String washIron = dataSnapshot.child("wash and iron").getValue().toString();
                                                                String iron = dataSnapshot.child("ironing").getValue().toString();
                                                                String dryCleaning = dataSnapshot.child("Dry cleaning").getValue().toString();
                                                                String roll = dataSnapshot.child("rolling").getValue().toString();
                                                                String polish = dataSnapshot.child("polishing").getValue().toString();
                                                                // "ZERO" is a stored marker shown as "0"; any other
                                                                // value is shown as is, so "ZERO" gives "0" and "3"
                                                                // stays "3".
                                                                if (wash.equals("ZERO")) {
                                                                    washing.setText("0");
                                                                } else {
                                                                    washing.setText(wash);
                                                                }
                                                                if (washIron.equals("ZERO")) {
                                                                    wash_iron.setText("0");
                                                                } else {
                                                                    wash_iron.setText(washIron);
                                                                }
                                                                if (iron.equals("ZERO")) {
                                                                    ironing.setText("0");
                                                                } else {
                                                                    ironing.setText(iron);
                                                                }
                                                                if (dryCleaning.equals("ZERO")) {
                                                                    drycleaning.setText("0");
                                                                } else {
                                                                    drycleaning.setText(dryCleaning);
                                                                }
                                                                if (roll.equals("ZERO")) {
                                                                    roling.setText("0");
                                                                } else {
                                                                    roling.setText(roll);
                                                                }
                                                                if (polish.equals("ZERO")) {
                                                                    polishing.setText("0");
                                                                } else {
                                                                    polishing.setText(polish);
                                                                }
                                                                // On later Status changes the dialog is already
                                                                // closed, and dismissing it again only hides it once
                                                                // more.
                                                                loading.dismiss();

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });

                                                    }


                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }


                }

                // Only a failed Status listen closes the dialog with an error message.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    loading.dismiss();
                    Toast.makeText(Previous_Orders.this, " " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The order's listeners would outlive this screen, so they are removed here. Offline none was
     * added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (user != null) {
            DatabaseReference order = FirebaseDatabase.getInstance().getReference().child("Orders").child(user.getUid());
            order.removeEventListener(companyListener);
            order.child("Status").removeEventListener(statusListener);
        }
    }

    /**
     * The up arrow in the action bar just finishes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * True only when there is an active network that is connected or connecting, and the Wi-Fi or
     * mobile network is too. For example, an active network of some other type, with neither of
     * those up, gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo may return null on devices without that radio, hence the null checks.
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        } else {
            return false;
        }
    }

    /**
     * Returns the builder without showing it, so the caller decides when to show it. Its Ok button
     * closes this screen.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No internet connection");
        builder.setMessage("You need internet to continue");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return builder;

    }
}
