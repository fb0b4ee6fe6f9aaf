package sorting

import android.database.Cursor
import androidx.room.RoomDatabase
import app.entity.BookmarkEntity

/**
 * Reads and clears the bookmarks of the old database's BookMarkTableMaster, for the migration to
 * AppDatabase. Calls block, so they must not run on the main thread.
 */
class BookmarkDao_Impl(private val database: RoomDatabase) : ItemSource {

    override fun clear() {
        database.runInTransaction {
            database.compileStatement("DELETE FROM BookMarkTableMaster").executeUpdateDelete()
        }
    }

    override fun getItems(): MutableList<BookmarkEntity> =
        database.query("SELECT * FROM BookMarkTableMaster", null).use { cursor ->
            val items = ArrayList<BookmarkEntity>(cursor.count)
            while (cursor.moveToNext()) {
                items.add(
                    BookmarkEntity(
                        cursor.intOrNull("BookmarkId"),
                        cursor.stringOrNull("BookMarkArticleId"),
                        cursor.stringOrNull("BookMarksArticleModule"),
                        cursor.stringOrNull("BookMarksUserId")
                    )
                )
            }
            items
        }

    companion object {
        /**
         * Type converters this DAO needs from the database: none.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

internal fun Cursor.stringOrNull(column: String): String? {
    val index = getColumnIndexOrThrow(column)
    return if (isNull(index)) null else getString(index)
}

internal fun Cursor.intOrNull(column: String): Int? {
    val index = getColumnIndexOrThrow(column)
    return if (isNull(index)) null else getInt(index)
}
