/*
 * Home screen that attaches one click listener to each of three layout buttons, each starting a
 * new activity: Time1 for ordering, Previous_Orders and Profile. None of the listeners calls
 * finish(), so this screen stays on the back stack under whatever it opens.
 */
package com.velroto.laundry5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The home screen: the app starts here, and Summary returns here. Its buttons open the order,
 * previous order and profile screens.
 */
public class MapsActivity2 extends AppCompatActivity {
    /**
     * HomeTest and RunApp press these buttons directly, so they stay reachable after onCreate has
     * filled them.
     */
    public Button order;
    public Button previous;
    public Button profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps2);
        // The casts assume these layout ids are Buttons. If an id were missing, findViewById would
        // give null and setOnClickListener would throw.
        order = (Button) findViewById(R.id.order);
        previous = (Button) findViewById(R.id.previous);
        profile = (Button) findViewById(R.id.profile);
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity2.this, Time1.class));
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity2.this, Previous_Orders.class));
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity2.this, Profile.class));
            }
        });
    }
}
