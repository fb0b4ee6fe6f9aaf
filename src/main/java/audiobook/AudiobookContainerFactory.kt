/*
 * Turns an audiobook container path into a PublicationBox. It checks the file exists, reads
 * manifest.json from the container, parses it as JSON and marks the publication as audio. Any
 * exception while opening or reading the manifest returns null, but JSON parsing happens outside
 * that try, so a JSONException propagates.
 */
package audiobook

import com.garvefen.vikatan.r2redium.streamer.container.ContainerError
import java.io.File
import java.net.URI
import java.nio.charset.Charset
import app.publication.Publication
import model.parsePublication
import org.json.JSONObject
import app.publication.PublicationBox
import app.publication.PublicationParser
class AudiobookContainerFactory() : PublicationParser {

    /// Open the container at `containerPath`
    @Throws(ContainerError.missingFile::class)
    private fun openContainer(containerPath: String): AudiobookContainer {
        if (!File(containerPath).exists()) {
            throw ContainerError.missingFile(containerPath)
        }
        return AudiobookContainer(containerPath)
    }

    override fun parse(fileAtPath: String, title: String): PublicationBox? {

        val container: AudiobookContainer
        val manifest: ByteArray

        try {
            container = openContainer(fileAtPath)
            manifest = container!!.data("manifest.json")
        } catch (e: Exception) {
            return null
        }

        // Decoded with the platform default charset, not a fixed one.
        val manifestContent = String(manifest!!, Charset.defaultCharset())

        val publication = parsePublication(JSONObject(manifestContent))

        // Resolve relative reading order entries against the container path
        var i = 0
        for (link in publication.readingOrder) {
            val path: String
            // Example: fileAtPath "/books/a" and href "track1.mp3" give "/books/a/track1.mp3"; an
            // href with a scheme is absolute and kept as is.
            if (!URI(link.href).isAbsolute) {
                path = fileAtPath + "/" + link.href
            } else {
                path = link.href!!
            }
            // Counter i matches the loop's position so each rewritten href goes back into its own
            // entry.
            publication.readingOrder[i++].href = path
        }

        publication!!.type = Publication.Type.AUDIO

        return PublicationBox(publication, container!!)
    }
}
