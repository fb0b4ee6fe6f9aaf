// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

import android.util.Log;

/**
 * The current WebEngage user. Each call is logged; nothing leaves the device in this build.
 */
public final class User {
    private static final String TAG = "WebEngage";

    User() {
    }

    public void login(String userId) {
        Log.d(TAG, "login " + userId);
    }

    public void logout() {
        Log.d(TAG, "logout");
    }

    public void setFirstName(String firstName) {
        Log.d(TAG, "firstName=" + firstName);
    }

    public void setPhoneNumber(String phoneNumber) {
        Log.d(TAG, "phoneNumber=" + phoneNumber);
    }

    public void setEmail(String email) {
        Log.d(TAG, "email=" + email);
    }

    public void setUserProfile(UserProfile userProfile) {
        Log.d(TAG, "profile " + userProfile);
    }

    public void setAttribute(String key, String value) {
        Log.d(TAG, "attribute " + key + "=" + value);
    }

    public void setAttribute(String key, Boolean value) {
        Log.d(TAG, "attribute " + key + "=" + value);
    }

    public void setAttribute(String key, Integer value) {
        Log.d(TAG, "attribute " + key + "=" + value);
    }

    public void setOptIn(Channel channel, boolean optIn) {
        Log.d(TAG, "optIn " + channel + "=" + optIn);
    }
}
