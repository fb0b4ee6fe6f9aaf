// Stand-in for Firebase Remote Config, which no registry serves: only the members this app calls.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps config values in memory. There is no Remote Config backend in this build, so
 * {@link #fetch()} fails and every read answers the default set through
 * {@link #setDefaultsAsync(Map)}: "" for a missing string and 0 for a missing number.
 */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (this) {
            this.defaults.clear();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        Log.i("FirebaseRemoteConfig", "fetch (minimum interval "
                + settings.getMinimumFetchIntervalInSeconds() + " s): no Remote Config backend");
        return Tasks.forException(new FirebaseApiNotAvailableException(
                "Remote Config is not available in this build."));
    }

    /** Nothing is ever fetched, so there is nothing to activate: answers false. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }


    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
