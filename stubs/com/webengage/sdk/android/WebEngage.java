// Stand-in for the WebEngage SDK, which no registry serves: only the members this app calls.
package com.webengage.sdk.android;

import android.util.Log;

import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.Map;

/**
 * The WebEngage entry point. It counts as engaged once
 * {@link WebEngageActivityLifeCycleCallbacks} has been created with a config; analytics and user
 * calls are only logged, and no WebEngage push reaches the app in this build.
 */
public final class WebEngage {
    private static final String TAG = "WebEngage";
    private static final WebEngage INSTANCE = new WebEngage();
    private static volatile boolean engaged;

    private final Analytics analytics = new Analytics();
    private final User user = new User();

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public static boolean isEngaged() {
        return engaged;
    }

    static void engage(WebEngageConfig config) {
        Log.i(TAG, "engaged with " + config);
        engaged = true;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        Log.i(TAG, "push callbacks registered: " + callbacks.getClass().getName());
    }

    public Analytics analytics() {
        return analytics;
    }

    public User user() {
        return user;
    }

    public void setRegistrationID(String registrationId) {
        Log.d(TAG, "registration id " + registrationId);
    }

    public void receive(Map<String, String> data) {
        Log.d(TAG, "push received and dropped: " + data);
    }
}
