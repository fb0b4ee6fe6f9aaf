package entities

/**
 * A downloaded e-book as the library stores it: a row of TABLE_EBOOK.
 */
typealias MagBook = app.progress.EbookEntity
