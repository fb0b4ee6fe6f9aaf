// Stand-in for Firebase Authentication, which no registry serves: only the members this app calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
