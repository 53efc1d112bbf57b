/*
 * Shows the signed-in user's order, read live from the Firebase Realtime Database under
 * Orders/<uid>. onCreate attaches four value listeners, to Delivery_type, company, Time and
 * Quantity. Each listener writes its node's values into the matching TextViews every time that
 * node changes. onDestroy detaches the same four listeners by rebuilding the same paths, so the
 * listener fields set in onCreate must still hold them then. Both the back button and the up arrow
 * lead to MapsActivity2.
 */
package com.velroto.laundry5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Summary extends AppCompatActivity {
    /**
     * Read once in onCreate and used again in onDestroy for the uid, so this screen needs a
     * signed-in user: getUid is called on it right away.
     */
    public FirebaseUser user;
    public Button back;
    public DatabaseReference database;
    public FirebaseAuth mAuth;
    ActionBar actionBar;
    TextView ADD;
    TextView Delivery;
    TextView washing;
    TextView wash_iron;
    TextView ironing;
    TextView polishing;
    TextView drycleaning;
    TextView roling;
    TextView TIME;
    TextView DATE;
    TextView city;
    private ProgressDialog placeorder;
    /**
     * One listener per order node, kept so onDestroy can remove each one from the same path it was
     * added to.
     */
    private ValueEventListener deliveryListener, companyListener, timeListener, quantityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        mAuth = FirebaseAuth.getInstance();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        user = mAuth.getCurrentUser();
        // The dialog goes up before any data is read. It is dismissed only once the Quantity node
        // delivers data or its read fails, so it stays on screen until then.
        placeorder = new ProgressDialog(Summary.this);
        placeorder.setTitle("Placing Order");
        placeorder.setMessage("Please wait while we place the order");
        placeorder.setCanceledOnTouchOutside(false);
        placeorder.show();
        ADD = (TextView) findViewById(R.id.add);
        Delivery = (TextView) findViewById(R.id.dt);
        washing = (TextView) findViewById(R.id.w);
        wash_iron = (TextView) findViewById(R.id.wi);
        ironing = (TextView) findViewById(R.id.i);
        polishing = (TextView) findViewById(R.id.p);
        drycleaning = (TextView) findViewById(R.id.dc);
        roling = (TextView) findViewById(R.id.roll);
        TIME = (TextView) findViewById(R.id.tm);
        DATE = (TextView) findViewById(R.id.da);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Summary.this, MapsActivity2.class);
                // NEW_TASK with CLEAR_TASK empties the task, so MapsActivity2 starts as its root
                // and Back from there does not return to this summary.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
            }
        });
        // All four listeners below share this uid, so each one reads a child of the same
        // Orders/<uid> node.
        final String uid = user.getUid();
        deliveryListener = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Delivery_type").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A value listener fires once with the current data when it is attached and again
                // on each change. The node is expected to already hold a value, which is shown
                // through its string form.
                final String delivery = dataSnapshot.getValue().toString();
                Summary.this.Delivery.setText(delivery);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The field is reassigned for each path. Every listener stays attached to its own
        // reference until onDestroy, so only the last path remains reachable through the field.
        database = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("company");
        companyListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The company node holds the company name that the order screen wrote, and it is
                // shown in the add field.
                final String name = dataSnapshot.getValue().toString();

                ADD.setText(name);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        database = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Time");
        timeListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Time is a map with Time and Date children, the same two keys the order screen
                // writes together as one HashMap.
                final String time = dataSnapshot.child("Time").getValue().toString();
                final String date = dataSnapshot.child("Date").getValue().toString();
                TIME.setText(time);
                DATE.setText(date);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        database = FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Quantity");
        quantityListener = database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each count is read by its exact key, spaces and capitals included, such as "wash
                // and iron" and "Dry cleaning". A key spelled any other way on the writing side
                // would not be found.
                final String wash = dataSnapshot.child("washing").getValue().toString();
                final String washIron = dataSnapshot.child("wash and iron").getValue().toString();
                final String iron = dataSnapshot.child("ironing").getValue().toString();
                final String drycleaning = dataSnapshot.child("Dry cleaning").getValue().toString();
                final String roll = dataSnapshot.child("rolling").getValue().toString();
                final String polishing = dataSnapshot.child("polishing").getValue().toString();
                // The first data ends the wait, and only then is the order reported as placed.
                if (placeorder.isShowing()) {
                    placeorder.dismiss();
                    Toast.makeText(Summary.this, "Order placed successfully", Toast.LENGTH_SHORT).show();
                }
                // A count stored as the text ZERO is shown as the digit 0. Any other value is
                // shown as stored, so "3" stays "3".
                if (wash.equals("ZERO")) {
                    Summary.this.washing.setText("0");

                } else {
                    Summary.this.washing.setText(wash);

                }
                if (washIron.equals("ZERO")) {
                    Summary.this.wash_iron.setText("0");
                } else
                    Summary.this.wash_iron.setText(washIron);

                if (iron.equals("ZERO")) {
                    Summary.this.ironing.setText("0");
                } else
                    Summary.this.ironing.setText(iron);

                // The local string drycleaning hides the field of the same name, so the TextView
                // is reached through Summary.this. The same holds for polishing below.
                if (drycleaning.equals("ZERO")) {
                    Summary.this.drycleaning.setText("0");
                } else
                    Summary.this.drycleaning.setText(drycleaning);

                if (roll.equals("ZERO")) {
                    Summary.this.roling.setText("0");
                } else
                    Summary.this.roling.setText(roll);

                if (polishing.equals("ZERO")) {
                    Summary.this.polishing.setText("0");
                } else {
                    Summary.this.polishing.setText(polishing);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed Quantity read also ends the wait, and shows the database's message in
                // place of the success toast.
                placeorder.dismiss();
                Toast.makeText(Summary.this, " " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /** The order's listeners would outlive this screen, so they are removed here. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The path is rebuilt from the uid rather than taken from the database field, because that
        // field now points at Quantity alone.
        DatabaseReference order = FirebaseDatabase.getInstance().getReference().child("Orders").child(user.getUid());
        order.child("Delivery_type").removeEventListener(deliveryListener);
        order.child("company").removeEventListener(companyListener);
        order.child("Time").removeEventListener(timeListener);
        order.child("Quantity").removeEventListener(quantityListener);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting, and the
     * Wi-Fi or mobile network itself is also connected or connecting. With no active network it
     * returns false without checking either type.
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
     * Only builds the dialog, and the caller must create and show it. Tapping Ok finishes this
     * activity.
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

    @Override
    public boolean onSupportNavigateUp() {
        // Unlike the back button, this starts MapsActivity2 without clearing the task. It then
        // finishes this screen so the summary is not left underneath.
        startActivity(new Intent(Summary.this, MapsActivity2.class));
        finish();
        return true;
    }
}
