package storage

import androidx.room.RoomDatabase

class ContentDaoImpl(database: RoomDatabase) : ContentDao {

    companion object {
        /**
         * Type converters this DAO needs from the database: none.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
