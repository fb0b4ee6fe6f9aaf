// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * The credential or phone number given was malformed or wrong.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super("[" + errorCode + "] " + detailMessage);
    }
}
