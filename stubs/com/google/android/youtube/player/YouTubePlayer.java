// Stand-in for the YouTube Android Player API, which no registry serves: only the members this app calls.
package com.google.android.youtube.player;

/**
 * A YouTube player. The stand-in provider never initializes one.
 */
public interface YouTubePlayer {
    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Loads the video and starts it at the given time in milliseconds. */
    void loadVideo(String videoId, int timeMillis);

    /** Sets the fullscreen control flags. */
    void setFullscreenControlFlags(int controlFlags);

    /** Enters or leaves fullscreen. */
    void setFullscreen(boolean fullscreen);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
