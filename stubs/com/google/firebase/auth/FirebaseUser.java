/*
 * Stand-in for Firebase's FirebaseUser: the user signed in on this device. Changes to the name and
 * password are kept on it; as the service does, it refuses a password shorter than six characters.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private String displayName;
    private String password;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        if (password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("Password should be at least 6 characters"));
        }
        this.password = password;
        return Tasks.forResult(null);
    }
}
