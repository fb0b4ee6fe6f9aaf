package app.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import app.progress.SearchTerm

/**
 * Recent search terms in TABLE_SEARCH. SearchTermDao implements it.
 */
@Dao
interface SearchTermStore {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(searchTerm: SearchTerm)
}
