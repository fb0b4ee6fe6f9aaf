package app.progress

import androidx.room.ColumnInfo

/**
 * How far the user read one story of a series: a row of TABLE_SERIES, keyed by story_id.
 * readPercentage is a decimal integer string such as "40".
 */
class ReadSeriesEntity(
    @ColumnInfo(name = "series_collection_id")
    val seriesCollectionId: String,

    @ColumnInfo(name = "read_percentage")
    val readPercentage: String,

    @ColumnInfo(name = "user_id")
    val userId: String,

    @ColumnInfo(name = "story_id")
    val storyId: String,

    @ColumnInfo(name = "story_slug")
    val storySlug: String,

    @ColumnInfo(name = "read_time")
    val storyReadTime: Long,

    @ColumnInfo(name = "story_scrollY")
    var storyScrollY: Long
)
