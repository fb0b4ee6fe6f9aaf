/*
 * Room-mapped progress row for one user's story in a series; every field is fixed at creation
 * except the scroll position.
 */
package app.progress

import androidx.room.ColumnInfo

data class SeriesEntity (
    @ColumnInfo(name = "seriescollectionId")
    val seriescollectionId: String,

    @ColumnInfo(name = "readpercentage")
    val readpercentage: String,

    @ColumnInfo(name = "userid")
    val userid: String,

    @ColumnInfo(name = "storyId")
    val storyId : String,

    @ColumnInfo(name = "storySlug")
    val storySlug: String,

    @ColumnInfo(name = "storyreadtime")
    val storyreadtime: Long,

    @ColumnInfo(name = "storyscrollY")
    var storyscrollY: Long
)
