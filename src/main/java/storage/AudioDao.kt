package storage

import androidx.room.RoomDatabase

/**
 * Audio download records of the given database. Downloaded audio collections and stories are
 * read and written through MagBookDao; this DAO adds no queries of its own yet.
 */
class AudioDao(database: RoomDatabase)
