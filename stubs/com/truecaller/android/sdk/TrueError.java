// Stand-in for the Truecaller SDK, which no registry serves: only the members this app calls.
package com.truecaller.android.sdk;

public final class TrueError {
    /** The Truecaller app, which shares the profile, is not available. */
    public static final int ERROR_TYPE_TRUECALLER_UNAVAILABLE = 0;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
