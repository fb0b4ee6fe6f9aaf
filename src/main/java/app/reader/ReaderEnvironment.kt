package app.reader

import android.content.Context
import app.books.BookRepository

/**
 * What the reader screens need to record opened books.
 */
class ReaderEnvironment(context: Context) {

    val bookRepository: BookRepository = BookRepository(context)
}
