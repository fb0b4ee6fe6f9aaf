/*
 * Exposes a repository, a DrmInfo config that can be saved back, and content read by path, either
 * whole as bytes or as a stream.
 */
package app.content

import app.data.Repository
import app.drm.DrmInfo
import java.io.IOException
import java.io.InputStream
import java.net.URISyntaxException

interface ContentStore {
    val repository: Repository
    val config: DrmInfo
    fun saveConfig(config: DrmInfo)
    fun data(path: String): ByteArray
    @Throws(IOException::class, URISyntaxException::class)
    fun openStream(path: String): InputStream
}
