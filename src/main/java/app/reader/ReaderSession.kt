package app.reader

import android.content.Context
import bookshelf.ReaderDatabase

/**
 * Prepares the reader's storage before a book is opened: constructing it opens the database that
 * keeps reading locations, creating it on first use.
 */
class ReaderSession(context: Context) {

    init {
        ReaderDatabase(context)
    }
}
