package parser

import app.publication.PublicationBox

/**
 * The outcome of reading a publication from [filePath]: the parsed publication, or null when the
 * file could not be parsed.
 */
class ParseData(val filePath: String, val publicationBox: PublicationBox?) {

    /** Why the publication cannot be added, or null when it parsed. */
    fun error(): String? = if (publicationBox == null) "No publication could be read from $filePath" else null
}
