package bookshelf

import app.books.Book

/** The books of the shelf as last loaded, newest first; screens that add a book put it at the front. */
var shelfBooks: MutableList<Book> = mutableListOf()
