package app.books

import android.content.Context
import bookshelf.BooksDatabase

/**
 * The stored shelf of books (see [BooksDatabase]).
 */
class BookRepository(context: Context) {

    private val books = BooksDatabase(context).books

    /** The shelf as the library screen uses it. */
    val database: Shelf = Shelf()

    /** All shelved books, newest first. */
    fun books(): MutableList<Book> = books.list()

    /**
     * Stores [book] under [id]; returns null when it is not stored because the shelf already has it
     * and [allowDuplicates] is false.
     */
    fun insert(book: Book, id: Long, allowDuplicates: Boolean): Long? = books.insert(book, id, allowDuplicates)

    inner class Shelf {
        /** All shelved books, newest first. */
        val settings: MutableList<Book>
            get() = books()

        fun insertBook(book: Book, id: Long, allowDuplicates: Boolean): Long? = insert(book, id, allowDuplicates)
    }
}
