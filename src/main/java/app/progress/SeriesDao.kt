/*
 * Room data-access interface for series reading progress. insert writes a row, and the queries
 * read rows back by story, by story and user, or per series collection ordered by read_time.
 */
package app.progress

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * How far each story of a series was read, in TABLE_SERIES, keyed by story_id. SeriesDaoImpl
 * implements it.
 */
@Dao
interface SeriesDao {

    /**
     * REPLACE overwrites an existing row with the same key, so saving progress again updates the
     * row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(readSeries: ReadSeriesEntity)

    @Query("select * from TABLE_SERIES WHERE story_id=:readArticleId")
    fun findByStoryId(readArticleId: String): ReadSeriesEntity?

    @Query("select * from TABLE_SERIES WHERE story_id=:readArticleId AND user_id=:userId")
    fun findByStoryAndUser(readArticleId: String, userId: String): ReadSeriesEntity?

    @Query("select * from TABLE_SERIES ")
    fun getAll(): List<ReadSeriesEntity>

    /**
     * DESC puts the newest read_time first, and a single-entity result takes the first row, so
     * this returns the series' most recently read story, or null.
     */
    @Query("select * from TABLE_SERIES WHERE series_collection_id=:seriesId order by read_time DESC  ")
    fun findLatestByCollectionId(seriesId: String): ReadSeriesEntity?

    @Query("select * from TABLE_SERIES WHERE series_collection_id=:seriesId order by read_time ")
    fun getByCollectionId(seriesId: String): List<ReadSeriesEntity>
}
