/*
 * Room queries over the stored play positions of series audio stories. The plain-named default
 * methods at the end forward to getByStoryId, getByStoryAndUser and insert, so both names reach
 * the same query.
 */
package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.progress.PlayedSeriesEntity

/**
 * How far each audio story of a series was played, in TABLE_SERIES_AUDIO, keyed by story_id.
 * SeriesAudioDao implements it.
 */
@Dao
interface ReadProgressDao {

    /**
     * Ordered by played_time DESC and read as a single row, so the result is the most recently
     * played story of the series, or null when none was played.
     */
    @Query("select * from TABLE_SERIES_AUDIO WHERE series_collection_id=:seriesCollectionId order by played_time DESC  ")
    fun getLatestBySeriesCollection(seriesCollectionId: String): PlayedSeriesEntity?

    @Query("select * from TABLE_SERIES_AUDIO WHERE story_id=:storyId AND user_id=:userId")
    fun getByStoryAndUser(storyId: String, userId: String): PlayedSeriesEntity?

    @Query("select * from TABLE_SERIES_AUDIO ")
    fun getAll(): List<PlayedSeriesEntity>

    /**
     * Ascending played_time, so the earliest played story comes first.
     */
    @Query("select * from TABLE_SERIES_AUDIO WHERE series_collection_id=:seriesCollectionId order by played_time ")
    fun getAllBySeriesCollection(seriesCollectionId: String): List<PlayedSeriesEntity>

    /**
     * Matches story_id alone, with no user filter, unlike getByStoryAndUser.
     */
    @Query("select * from TABLE_SERIES_AUDIO WHERE story_id=:storyId")
    fun getByStoryId(storyId: String): PlayedSeriesEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: PlayedSeriesEntity)

    /**
     * Same query as getByStoryId, with no user filter.
     */
    fun getReadRecord(storyId: String): PlayedSeriesEntity? = getByStoryId(storyId)

    fun getById(storyId: String): PlayedSeriesEntity? = getByStoryId(storyId)

    /**
     * The user-specific lookup. It is null when this user never played the story.
     */
    fun getReadRecordFor(storyId: String, userId: String): PlayedSeriesEntity? = getByStoryAndUser(storyId, userId)

    /**
     * Replaces any stored row with a conflicting key.
     */
    fun insertRecord(entity: PlayedSeriesEntity) = insert(entity)
}
