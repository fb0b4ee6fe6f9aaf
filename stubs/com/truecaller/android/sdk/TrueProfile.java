// Stand-in for the Truecaller SDK, which no registry serves: only the members this app calls.
package com.truecaller.android.sdk;

/**
 * The profile a Truecaller user shares. It is never shared in this build.
 */
public final class TrueProfile {
    public final String phoneNumber;

    public TrueProfile(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
