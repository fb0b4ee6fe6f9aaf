// Stand-in for the YouTube Android Player API, which no registry serves: only the members this app calls.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * The fragment that hosts a YouTube player. The YouTube app service that plays the videos is not
 * part of this build, so initializing always fails with
 * {@link YouTubeInitializationResult#SERVICE_MISSING}, reported on the main thread.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
