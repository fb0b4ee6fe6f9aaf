/*
 * Lists the player lifecycle states, with UNKNOWN for unrecognised ones.
 */
package player

enum class PlayerState {
    UNKNOWN,
    UNSTARTED,
    ENDED,
    PLAYING,
    PAUSED,
    BUFFERING,
    VIDEO_CUED
}
