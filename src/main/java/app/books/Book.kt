package app.books

import app.publication.Publication

/**
 * A publication on the user's shelf. [href] is the file it is read from, [progression] the saved
 * reading location as JSON ("{}" before the book is first read), [creation] when it was shelved
 * in epoch milliseconds.
 */
class Book(
    var id: Long? = null,
    val creation: Long = System.currentTimeMillis(),
    val href: String,
    val title: String,
    val author: String? = null,
    val identifier: String,
    val cover: ByteArray? = null,
    val progression: String? = null,
    val ext: Publication.Format
) {

    constructor(
        title: String,
        author: String?,
        href: String,
        identifier: String,
        type: Publication.Format,
        cover: ByteArray?,
        progression: String?
    ) : this(href = href, title = title, author = author, identifier = identifier, cover = cover, progression = progression, ext = type)

    constructor(
        href: String,
        title: String,
        author: String?,
        identifier: String,
        cover: ByteArray?,
        progression: String?,
        type: Publication.Type
    ) : this(href = href, title = title, author = author, identifier = identifier, cover = cover, progression = progression, ext = type.format)
}
