/*
 * Stores shelved books in one SQLite table and reads them back as Book objects. Books lists rows
 * through the readableDatabase of an OpenHelper and inserts through its writableDatabase;
 * OpenHelper creates the table when the database is first opened. The companion holds the table
 * and column names, which the CREATE statement, the queries, the ContentValues and Cursor.toBook
 * all share. It also holds one helper, created on first request and kept for the process, which
 * every BooksDatabase and ReaderDatabase then receives from openHelper.
 */
package bookshelf

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.books.Book
import app.publication.Publication

/**
 * The shelf of opened publications, kept in an SQLite database on the device.
 */
class BooksDatabase(context: Context) {

    /**
     * Built over the helper returned by openHelper, so creating several BooksDatabase objects does
     * not create several helpers.
     */
    val books: Books = Books(openHelper(context))

    class Books internal constructor(private val helper: OpenHelper) {

        /** All shelved books, newest first. */
        fun list(): MutableList<Book> {
            val books = mutableListOf<Book>()
            // No selection means every row is returned, sorted with the largest creation value
            // first; use closes the cursor even if toBook throws partway.
            helper.readableDatabase.query(
                TABLE_BOOKS, null, null, null, null, null, "$COLUMN_CREATION DESC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    books.add(cursor.toBook())
                }
            }
            return books
        }

        /**
         * Stores [book] under [id]. Unless [allowDuplicates] is true, nothing is stored and null is
         * returned when the shelf already holds a book with the same identifier or id; with
         * [allowDuplicates] an existing row with the same id is replaced.
         */
        fun insert(book: Book, id: Long, allowDuplicates: Boolean): Long? {
            val database = helper.writableDatabase
            // The duplicate check matches identifier only. A clash on the id primary key is left
            // to the conflict mode chosen below.
            if (!allowDuplicates) {
                val existing = database.query(
                    TABLE_BOOKS, arrayOf(COLUMN_ID), "$COLUMN_IDENTIFIER = ?", arrayOf(book.identifier),
                    null, null, null
                ).use { it.count }
                // Any row with this identifier refuses the insert, even one stored under a
                // different id.
                if (existing > 0) return null
            }
            val values = ContentValues().apply {
                put(COLUMN_ID, id)
                put(COLUMN_IDENTIFIER, book.identifier)
                put(COLUMN_TITLE, book.title)
                put(COLUMN_AUTHOR, book.author)
                put(COLUMN_HREF, book.href)
                put(COLUMN_COVER, book.cover)
                put(COLUMN_PROGRESSION, book.progression)
                // The format is stored by its enum name, which toBook matches back when reading.
                put(COLUMN_EXTENSION, book.ext.name)
                put(COLUMN_CREATION, book.creation)
            }
            // CONFLICT_IGNORE keeps an existing row whose id clashes; CONFLICT_REPLACE deletes
            // that row and writes the new one in its place.
            val conflict = if (allowDuplicates) SQLiteDatabase.CONFLICT_REPLACE else SQLiteDatabase.CONFLICT_IGNORE
            val rowId = database.insertWithOnConflict(TABLE_BOOKS, null, values, conflict)
            // insertWithOnConflict reports failure as -1, which becomes null, so callers get the
            // same null for a refused duplicate and a failed write.
            return rowId.takeIf { it != -1L }
        }

        private fun Cursor.toBook(): Book {
            // An extension that is null or matches no Format name falls back to EPUB instead of
            // failing the whole list.
            val extension = getString(getColumnIndexOrThrow(COLUMN_EXTENSION))
            return Book(
                id = getLong(getColumnIndexOrThrow(COLUMN_ID)),
                creation = getLong(getColumnIndexOrThrow(COLUMN_CREATION)),
                href = getString(getColumnIndexOrThrow(COLUMN_HREF)),
                title = getString(getColumnIndexOrThrow(COLUMN_TITLE)).orEmpty(),
                author = getString(getColumnIndexOrThrow(COLUMN_AUTHOR)),
                identifier = getString(getColumnIndexOrThrow(COLUMN_IDENTIFIER)),
                cover = getBlob(getColumnIndexOrThrow(COLUMN_COVER)),
                progression = getString(getColumnIndexOrThrow(COLUMN_PROGRESSION)),
                ext = Publication.Format.values().firstOrNull { it.name == extension } ?: Publication.Format.EPUB
            )
        }
    }

    internal class OpenHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        /**
         * Runs only when the database file has no schema yet, not on every open.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_BOOKS (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY, " +
                    "$COLUMN_IDENTIFIER TEXT NOT NULL, " +
                    "$COLUMN_TITLE TEXT, " +
                    "$COLUMN_AUTHOR TEXT, " +
                    "$COLUMN_HREF TEXT NOT NULL, " +
                    "$COLUMN_COVER BLOB, " +
                    "$COLUMN_PROGRESSION TEXT, " +
                    "$COLUMN_EXTENSION TEXT NOT NULL, " +
                    "$COLUMN_CREATION INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    companion object {
        private const val DATABASE_NAME = "bookshelf.db"
        private const val DATABASE_VERSION = 1

        internal const val TABLE_BOOKS = "books"
        internal const val COLUMN_ID = "id"
        internal const val COLUMN_IDENTIFIER = "identifier"
        internal const val COLUMN_TITLE = "title"
        internal const val COLUMN_AUTHOR = "author"
        internal const val COLUMN_HREF = "href"
        internal const val COLUMN_COVER = "cover"
        internal const val COLUMN_PROGRESSION = "progression"
        internal const val COLUMN_EXTENSION = "extension"
        internal const val COLUMN_CREATION = "creation"

        /**
         * Volatile so that the unsynchronized first read in openHelper sees a helper published by
         * another thread. The second null check inside synchronized stops two threads from each
         * creating one.
         */
        @Volatile
        private var helper: OpenHelper? = null

        /** One helper for the whole app, so every screen shares the same connection. */
        internal fun openHelper(context: Context): OpenHelper =
            helper ?: synchronized(this) {
                // The application context is kept instead of the caller's, so the process-wide
                // helper holds no activity.
                helper ?: OpenHelper(context.applicationContext).also { helper = it }
            }
    }
}
