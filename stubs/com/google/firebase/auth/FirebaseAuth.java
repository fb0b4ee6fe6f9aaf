// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Firebase sign-in without the Firebase backend: a credential whose code is the one that
 * {@link PhoneAuthProvider} made for its verification signs in the user of that number; any other
 * fails with {@link FirebaseAuthInvalidCredentialsException}.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.verified(credential.getVerificationId(), credential.getSmsCode());
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The SMS verification code is invalid."));
        }
        FirebaseUser user = new FirebaseUser() {
            @Override
            public String getPhoneNumber() {
                return phoneNumber;
            }
        };
        return Tasks.forResult((AuthResult) () -> user);
    }

    /** The app keeps no Firebase user after reading its number, so there is nothing to sign out. */
    public void signOut() {
    }
}
