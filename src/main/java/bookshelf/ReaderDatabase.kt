package bookshelf

import android.content.ContentValues
import android.content.Context

/**
 * Where the reader screens keep each shelved book's reading location: the progression column of
 * the shelf database, holding JSON such as {"href":"/OEBPS/ch2.xhtml","progression":0.4}.
 * Constructing it opens the database, creating it on first use.
 */
class ReaderDatabase(context: Context) {

    private val helper = BooksDatabase.openHelper(context)

    init {
        helper.writableDatabase
    }

    /** The saved location of the book with [bookId], or null when the book is not on the shelf. */
    fun progression(bookId: Long): String? =
        helper.readableDatabase.query(
            BooksDatabase.TABLE_BOOKS, arrayOf(BooksDatabase.COLUMN_PROGRESSION),
            "${BooksDatabase.COLUMN_ID} = ?", arrayOf(bookId.toString()), null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    fun saveProgression(bookId: Long, progression: String) {
        val values = ContentValues().apply { put(BooksDatabase.COLUMN_PROGRESSION, progression) }
        helper.writableDatabase.update(
            BooksDatabase.TABLE_BOOKS, values, "${BooksDatabase.COLUMN_ID} = ?", arrayOf(bookId.toString())
        )
    }
}
