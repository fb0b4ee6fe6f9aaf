package app.parser

import app.comic.cbz.ComicBookParser
import app.publication.EpubParser
import app.publication.Publication
import app.publication.PublicationBox
import app.publication.PublicationParser
import audiobook.AudiobookContainerFactory
import java.util.zip.ZipFile

/**
 * Parses a publication file of any supported format: EPUB, comic book archive or packaged
 * audiobook. The format comes from the file extension, or else from the archive's "mimetype"
 * entry. Returns null for other files.
 */
class AssetRetriever : PublicationParser {

    override fun parse(fileAtPath: String, title: String): PublicationBox? {
        val parser: PublicationParser = when (formatOf(fileAtPath)) {
            Publication.Format.EPUB -> EpubParser()
            Publication.Format.CBZ -> ComicBookParser()
            Publication.Format.AUDIO -> AudiobookContainerFactory()
            else -> return null
        }
        return parser.parse(fileAtPath, title)
    }

    private fun formatOf(path: String): Publication.Format? {
        Publication.Format.values().firstOrNull { path.endsWith(it.extension, ignoreCase = true) }?.let { return it }
        return try {
            ZipFile(path).use { zip ->
                val mimetype = zip.getEntry("mimetype")
                    ?.let { entry -> zip.getInputStream(entry).use { String(it.readBytes(), Charsets.US_ASCII).trim() } }
                when (mimetype) {
                    "application/epub+zip" -> Publication.Format.EPUB
                    "application/vnd.comicbook+zip" -> Publication.Format.CBZ
                    "application/audiobook+zip" -> Publication.Format.AUDIO
                    else -> null
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
