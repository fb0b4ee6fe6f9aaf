package app.books

import android.content.Context
import bookshelf.ReaderDatabase

/**
 * Prepares the reader's storage before a book is opened: constructing it opens the database that
 * keeps reading locations, creating it on first use.
 */
class ReaderInitializer(context: Context) {

    init {
        ReaderDatabase(context)
    }
}
