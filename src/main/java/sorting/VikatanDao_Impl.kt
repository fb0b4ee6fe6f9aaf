package sorting

import androidx.room.RoomDatabase
import app.entity.EbookEntity

/**
 * Reads the downloaded e-books of the old database's EBookTableMaster, and removes each one once
 * it has been moved to AppDatabase. Calls block, so they must not run on the main thread.
 */
class VikatanDao_Impl(private val database: RoomDatabase) : ItemComparator {

    override fun getItems(): List<EbookEntity> =
        database.query("SELECT * FROM EBookTableMaster", null).use { cursor ->
            val ebooks = ArrayList<EbookEntity>(cursor.count)
            while (cursor.moveToNext()) {
                ebooks.add(
                    EbookEntity(
                        cursor.intOrNull("e_book_Id"),
                        cursor.stringOrNull("bookId"),
                        cursor.stringOrNull("bookName"),
                        cursor.stringOrNull("e_book_path"),
                        cursor.stringOrNull("cidKey"),
                        cursor.stringOrNull("DateDownloaded"),
                        cursor.stringOrNull("ebookNameInSd"),
                        cursor.stringOrNull("UserId"),
                        cursor.stringOrNull("wrapperEbbokPath"),
                        cursor.stringOrNull("Version")
                    )
                )
            }
            ebooks
        }

    /**
     * Deletes the row of [ebook], matched by its id, and returns the number of rows deleted.
     */
    override fun deleteEbook(ebook: EbookEntity): Int {
        val id = ebook.ebookId ?: return 0
        return database.runInTransaction<Int> {
            val statement = database.compileStatement("DELETE FROM EBookTableMaster WHERE e_book_Id = ?")
            statement.bindLong(1, id.toLong())
            statement.executeUpdateDelete()
        }
    }

    companion object {
        /**
         * Type converters this DAO needs from the database: none.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
