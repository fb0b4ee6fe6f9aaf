package app.books

import bookshelf.shelfBooks

/**
 * The library screen's view of the in-memory shelf ([shelfBooks]), newest first.
 */
object BookStore {

    /** Replaces the shelf with [books], as loaded from [BookRepository.Shelf.settings]. */
    fun setSettings(books: MutableList<Book>) {
        shelfBooks = books
    }

    fun getBooks(): MutableList<Book> = shelfBooks
}
