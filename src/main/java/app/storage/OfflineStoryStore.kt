package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.progress.Bookmark

/**
 * Stories kept for offline reading in TABLE_OFFLINE_STORY; the row id grows with each insert, so
 * the smallest id is the oldest row. OfflineStoryDao implements it.
 */
@Dao
interface OfflineStoryStore {

    @Query("select * from TABLE_OFFLINE_STORY WHERE story_id=:id")
    fun getByStoryId(id: String): Bookmark?

    @Query("select * from TABLE_OFFLINE_STORY WHERE id = (SELECT MAX(id) FROM TABLE_OFFLINE_STORY)")
    fun getLatest(): Bookmark?

    @Query("select * from TABLE_OFFLINE_STORY WHERE id = (SELECT MIN(id) FROM TABLE_OFFLINE_STORY)")
    fun getFirst(): Bookmark?

    @Query("DELETE FROM TABLE_OFFLINE_STORY WHERE id = (SELECT MIN(id) FROM TABLE_OFFLINE_STORY)")
    fun deleteOldest()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg bookmark: Bookmark)

    @Query("select * from TABLE_OFFLINE_STORY order by publish_time desc")
    fun getAll(): List<Bookmark>
}
