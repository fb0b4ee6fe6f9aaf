package app.reader

import app.books.Book
import bookshelf.shelfBooks

/**
 * The in-memory shelf ([shelfBooks]) as seen from the reader screens, newest first.
 */
object ReaderState {

    var books: MutableList<Book>
        get() = shelfBooks
        set(value) {
            shelfBooks = value
        }
}
