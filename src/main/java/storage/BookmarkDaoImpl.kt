/*
 * Stores and reads bookmarks as rows of TABLE_BOOKMARK, converting the bookmark time with
 * DateConverter in both directions. Each write call runs in one transaction and reuses a single
 * compiled statement for every entity passed. Reads map each row through readBookmark, which fills
 * defaults for null columns.
 */
package storage

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.progress.BookmarkEntity
import app.storage.BookmarkDao
import converters.DateConverter
import java.util.Date

/**
 * BookmarkDao over TABLE_BOOKMARK of the given database. bookmarked_time holds epoch
 * milliseconds. Calls block, so they must not run on the main thread.
 */
class BookmarkDaoImpl(private val database: RoomDatabase) : BookmarkDao {

    /**
     * Shared by insert and readBookmark, so times are written and read with the same conversion.
     */
    private val dateConverter = DateConverter()

    override fun insert(vararg bookmarks: BookmarkEntity) {
        // One transaction per call: if any row throws, none of the batch is kept.
        database.runInTransaction {
            val statement = database.compileStatement(
                "INSERT OR REPLACE INTO `TABLE_BOOKMARK` (`story_slug`,`story_title`,`story_author`,`image_path`,`bookmarked_time`,`story_id`,`premium_story`,`collection_id`,`collection_name`) VALUES (?,?,?,?,?,?,?,?,?)"
            )
            for (bookmark in bookmarks) {
                // Clears the previous entity's values before binding the next one into the reused
                // statement.
                statement.clearBindings()
                statement.bindString(1, bookmark.storySlug)
                bindNullable(statement, 2, bookmark.storyTitle)
                bindNullable(statement, 3, bookmark.storyAuthorName)
                bindNullable(statement, 4, bookmark.storyHeroImage)
                // A time the converter turns into null is stored as 0.
                statement.bindLong(5, dateConverter.toTimestamp(bookmark.bookMarkedTime) ?: 0L)
                statement.bindString(6, bookmark.storyId)
                statement.bindString(7, bookmark.isPremiumStory)
                statement.bindString(8, bookmark.collection_id)
                statement.bindString(9, bookmark.collection_name)
                statement.executeInsert()
            }
        }
    }

    /**
     * Rows are matched on story_id only; an id without a row deletes nothing.
     */
    override fun delete(vararg bookmarks: BookmarkEntity) {
        database.runInTransaction {
            val statement = database.compileStatement("DELETE FROM `TABLE_BOOKMARK` WHERE `story_id` = ?")
            for (bookmark in bookmarks) {
                statement.clearBindings()
                statement.bindString(1, bookmark.storyId)
                statement.executeUpdateDelete()
            }
        }
    }

    /**
     * Returns the first matching row, or null when none matches.
     */
    override fun getBookmark(storyId: String): BookmarkEntity? =
        database.query("SELECT * FROM TABLE_BOOKMARK WHERE story_id = ?", arrayOf(storyId)).use { cursor ->
            if (cursor.moveToFirst()) readBookmark(cursor) else null
        }

    /**
     * Newest bookmark first, by bookmarked_time.
     */
    override fun getAllBookmarks(): List<BookmarkEntity> =
        database.query("SELECT * FROM TABLE_BOOKMARK ORDER BY bookmarked_time DESC", null).use { cursor ->
            val bookmarks = ArrayList<BookmarkEntity>(cursor.count)
            while (cursor.moveToNext()) {
                bookmarks.add(readBookmark(cursor))
            }
            bookmarks
        }

    private fun bindNullable(statement: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    /**
     * Null slug, id and collection columns become empty strings and a null premium_story becomes
     * "false"; if the converter returns null, the raw milliseconds are wrapped in a Date.
     */
    private fun readBookmark(cursor: Cursor): BookmarkEntity {
        fun string(column: String): String? {
            val index = cursor.getColumnIndexOrThrow(column)
            return if (cursor.isNull(index)) null else cursor.getString(index)
        }
        val time = cursor.getLong(cursor.getColumnIndexOrThrow("bookmarked_time"))
        return BookmarkEntity(
            string("story_slug") ?: "",
            string("story_title"),
            string("story_author"),
            string("image_path"),
            dateConverter.fromTimestamp(time) ?: Date(time),
            string("story_id") ?: "",
            string("premium_story") ?: "false",
            string("collection_id") ?: "",
            string("collection_name") ?: ""
        )
    }

    companion object {
        /**
         * Type converters this DAO needs from the database: none, it converts dates itself.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
