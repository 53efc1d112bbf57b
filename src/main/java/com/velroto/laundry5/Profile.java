/*
 * Loads the signed-in user's record under Users/<uid> (Email, phone_no, Display_name) into a form
 * and lets the user change the name, phone and password. Nothing is loaded or wired up when
 * isConnected is false. Edit unlocks the fields. Save checks the phone's length, writes the name
 * to the database and to the Firebase Auth profile, and writes the phone. Only after the phone
 * write succeeds does it handle the optional password change and close the screen. onDestroy
 * detaches the live record listener.
 */
package com.velroto.laundry5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Profile editor for the current user; all database paths are keyed by that user's uid.
 */
public class Profile extends AppCompatActivity {
    private Button save;
    private Button edit;
    private EditText DN;
    public FirebaseAuth mauth;
    private EditText password;
    private EditText rpassword;
    public ActionBar actionBar;
    private EditText phone, email;
    private ProgressDialog progressDialog;
    /**
     * Shown for each save and closed on every path that ends the save: phone error, password
     * mismatch, success or failure.
     */
    private ProgressDialog saving;
    /**
     * Stays null offline, which is the check onDestroy uses before removing it.
     */
    private ValueEventListener userListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        phone = (EditText) findViewById(R.id.pn);
        email = (EditText) findViewById(R.id.em);
        save = (Button) findViewById(R.id.save);
        edit = (Button) findViewById(R.id.edits);
        DN = (EditText) findViewById(R.id.dn);
        password = (EditText) findViewById(R.id.pass);
        rpassword = (EditText) findViewById(R.id.rpass);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (!isConnected(Profile.this)) {
            Toast.makeText(Profile.this, "No internet access", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("Retrieving the data");
            progressDialog.setMessage("Please wait while we retrieve the data");
            progressDialog.show();
            mauth = FirebaseAuth.getInstance();
            saving = new ProgressDialog(this);
            saving.setCanceledOnTouchOutside(false);
            saving.setTitle("Updating");
            saving.setMessage("Please wait while we update the data");

            // Assumes a signed-in user. The same FirebaseUser object receives the profile and
            // password updates below.
            final FirebaseUser currentuser = mauth.getCurrentUser();
            final String uid = currentuser.getUid();

            // A live listener, so any later change to the record, including this screen's own
            // saves, rewrites the three fields. Each of the three children must exist for the text
            // to be read.
            userListener = FirebaseDatabase.getInstance().getReference().child("Users").child(uid).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String savedEmail = dataSnapshot.child("Email").getValue().toString();

                    String savedPhone = dataSnapshot.child("phone_no").getValue().toString();
                    String savedName = dataSnapshot.child("Display_name").getValue().toString();
                    phone.setText(savedPhone);
                    email.setText(savedEmail);
                    DN.setText(savedName);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Unlocks the editable fields and locks Edit itself; email is not unlocked here, so it
            // stays as the layout sets it.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phone.setEnabled(true);
                    DN.setEnabled(true);
                    save.setEnabled(true);
                    password.setEnabled(true);
                    edit.setEnabled(false);

                    rpassword.setEnabled(true);

                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saving.show();
                    final String phone_no = phone.getText().toString();
                    final String displayName = DN.getText().toString();
                    final String newPassword = password.getText().toString();
                    final String repeatedPassword = rpassword.getText().toString();
                    // Only the length is checked: "9876543210" passes, while "12345" and
                    // "+919876543210" fail. Characters are not checked, so "98765-4321" also
                    // passes. A failed check writes nothing.
                    if (phone_no.length() != 10) {
                        saving.dismiss();
                        phone.setError("Phone number is not valid");
                    } else {
                        // The name write and the profile update run without waiting for a result;
                        // only the phone write's outcome decides what happens next.
                        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child("Display_name").setValue(displayName);
                        UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder().
                                setDisplayName(displayName)
                                .build();
                        // Keeps the Auth display name in step with the Display_name stored in the
                        // database.
                        currentuser.updateProfile(profileChangeRequest);
                        // The password step runs only inside this write's success callback, so a
                        // failed phone write never reaches it.
                        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child("phone_no").setValue(phone_no).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Two empty boxes mean no password change; the name and phone
                                    // are saved and the screen closes.
                                    if (newPassword.isEmpty() && repeatedPassword.isEmpty()) {
                                        saving.dismiss();
                                        finish();
                                        Toast.makeText(Profile.this, "Changes applied successfully", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Both boxes must match, so "abc" with an empty repeat box
                                        // counts as a mismatch. At this point the name and phone
                                        // are already written, and the screen stays open showing
                                        // the error.
                                        if (!repeatedPassword.equals(newPassword)) {
                                            saving.dismiss();
                                            rpassword.setError("Passwords not matching");
                                        } else {
                                            // The screen closes only once the password update
                                            // succeeds. A refused password keeps it open and says
                                            // why.
                                            currentuser.updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    saving.dismiss();
                                                    if (task.isSuccessful()) {
                                                        finish();
                                                        Toast.makeText(Profile.this, "Changes applied successfully", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // The message comes from the exception Firebase Auth
                                                        // attaches to the failed task.
                                                        Toast.makeText(Profile.this, " " + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            // Handles a failed phone write: closes the dialog and shows the
                            // reason, leaving the screen open.
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                saving.dismiss();
                                Toast.makeText(Profile.this, " " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                            }
                        });
                    }

                }
            });

        }
    }

    /**
     * The user record's listener would outlive this screen, so it is removed here. Offline none was
     * added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userListener != null) {
            // Rebuilds the same Users/<uid> path from the current user so the listener is removed
            // from the reference it was added to.
            FirebaseDatabase.getInstance().getReference().child("Users").child(mauth.getCurrentUser().getUid()).removeEventListener(userListener);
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
     * True only when an active network is connected or connecting and the Wi-Fi or mobile network
     * is too; getNetworkInfo may return null, which counts as not connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        } else {
            return false;
        }
    }
    /**
     * Returns the dialog builder without showing it; its Ok button closes this screen.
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
