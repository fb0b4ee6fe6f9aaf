package app.progress

import androidx.room.ColumnInfo

/**
 * Column storyplaytime backs storyReadTime; the played percentage is stored as a String.
 */
class PlayedSeriesEntity(

    @ColumnInfo(name = "seriescollectionId")
    @get:JvmName("getSeriesCollectionId") val seriescollectionId: String,

    @ColumnInfo(name = "playedpercentage")
    val playedpercentage: String,

    @ColumnInfo(name = "userid")
    @get:JvmName("getUserId") val userid: String,

    @ColumnInfo(name = "storyId")
    val storyId : String,

    @ColumnInfo(name = "storySlug")
    val storySlug: String,

    @ColumnInfo(name = "storyplaytime")
    val storyReadTime: Long,

    @ColumnInfo(name = "storyscrollY")
    var storyScrollY: Long
) {
    // Callers read the percentage under this name as well.
    val playedPercentage: String get() = playedpercentage

    /** The audio position, in milliseconds, where playback stopped. */
    val playedPosition: Long get() = storyScrollY
}
