// Stand-in for the Truecaller SDK, which no registry serves: only the members this app calls.
package com.truecaller.android.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Truecaller sign-in without the Truecaller app: the SDK is never usable, and a profile request
 * is answered on the main thread with {@link TrueError#ERROR_TYPE_TRUECALLER_UNAVAILABLE}.
 */
public final class TruecallerSDK {
    private static TruecallerSDK instance;

    private final ITrueCallback callback;

    private TruecallerSDK(ITrueCallback callback) {
        this.callback = callback;
    }

    public static synchronized void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope.callback);
    }

    /** The SDK set up by the last {@link #init}; without one, an SDK that reports to no callback. */
    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) {
            instance = new TruecallerSDK(null);
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public boolean isUsable() {
        return false;
    }

    public void getUserProfile(FragmentActivity activity) {
        reportUnavailable();
    }

    public void getUserProfile(Fragment fragment) {
        reportUnavailable();
    }

    /** Takes no result: the SDK starts no Truecaller screen. */
    public boolean onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void reportUnavailable() {
        if (callback == null) {
            return;
        }
        TrueError error = new TrueError(TrueError.ERROR_TYPE_TRUECALLER_UNAVAILABLE);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailureProfileShared(error));
    }
}
