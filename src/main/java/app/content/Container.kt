package app.content

import app.drm.DrmInfo
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * A zip-packaged publication opened for reading. Entry paths may be given with or without a leading
 * "/", so EPUB hrefs ("/OEBPS/text.xhtml") and plain entry names ("manifest.json") both work.
 *
 * The constructor throws IOException when the archive cannot be opened.
 */
open class Container @Throws(IOException::class) constructor(
    val path: String,
    val mimetype: String
) : Closeable {

    val zipFile: ZipFile = ZipFile(path)

    /** The DRM protecting the publication, or null when it is not protected. */
    var drm: DrmInfo? = null

    /** Same as [drm]. */
    val config: DrmInfo?
        get() = drm

    fun exists(relativePath: String): Boolean = entry(relativePath) != null

    @Throws(IOException::class)
    fun data(relativePath: String): ByteArray = openStream(relativePath).use { it.readBytes() }

    /** The caller closes the returned stream. */
    @Throws(IOException::class)
    fun openStream(relativePath: String): InputStream {
        val entry = entry(relativePath) ?: throw FileNotFoundException("$relativePath is not in $path")
        return zipFile.getInputStream(entry)
    }

    override fun close() {
        zipFile.close()
    }

    private fun entry(relativePath: String): ZipEntry? = zipFile.getEntry(relativePath.removePrefix("/"))
}
