package app.progress

import androidx.room.Dao
import androidx.room.Query

/**
 * Subscription stories read in TABLE_SUBSCRIPTION_STORIES. SubscriptionStoryDaoImpl implements
 * it.
 */
@Dao
interface SubscriptionStoryDao {

    @Query("select * from TABLE_SUBSCRIPTION_STORIES order by read_time desc")
    fun getAll(): List<SyncRecord>
}
