// Stand-in for the YouTube Android Player API, which no registry serves: only the members this app calls.
package com.google.android.youtube.player;

/**
 * Why a player could not be initialized.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
