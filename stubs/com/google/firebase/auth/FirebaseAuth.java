// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

/**
 * Firebase sign-in without the Firebase backend: every sign-in task fails with
 * {@link FirebaseApiNotAvailableException}.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        Log.i("FirebaseAuth", "signInWithCredential for verification " + credential.getVerificationId()
                + ": phone sign-in not available");
        return Tasks.forException(unavailable());
    }

    /** No user is ever signed in, so there is nothing to sign out. */
    public void signOut() {
    }

    static FirebaseApiNotAvailableException unavailable() {
        return new FirebaseApiNotAvailableException("Firebase phone sign-in is not available in this build.");
    }
}
