/*
 * Lists the video quality levels, with UNKNOWN and DEFAULT as extra values.
 */
package player

enum class VideoQuality {
    UNKNOWN,
    SMALL,
    MEDIUM,
    LARGE,
    HD720,
    HD1080,
    HIGH_RES,
    DEFAULT
}
