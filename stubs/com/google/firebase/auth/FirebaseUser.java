// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

/**
 * A signed-in user: the one whose number a right code verified.
 */
public abstract class FirebaseUser {
    public abstract String getPhoneNumber();

    /** Same as {@link #getPhoneNumber()}; the name some of the app's callers use. */
    public final String o1() {
        return getPhoneNumber();
    }
}
