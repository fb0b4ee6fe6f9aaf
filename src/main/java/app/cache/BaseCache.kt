package app.cache

import android.content.Context
import android.content.res.AssetManager
import app.content.Container
import app.publication.Publication
import app.publication.models.ContentOptions
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * A small HTTP server on the loopback interface that serves the reader's files: resources of the
 * added publications under "/<fileName>/<href>", the resources registered with [addResource] under
 * "/<folder>/<name>", and asset files from the asset folders that were loaded.
 */
open class BaseCache(private val port: Int) {

    private var serverSocket: ServerSocket? = null

    /** Registered resources by request path, e.g. "/scripts/mark.js". */
    private val resources = ConcurrentHashMap<String, ByteArray>()

    /** Added publications by their path, e.g. "/book.epub". */
    private val publications = ConcurrentHashMap<String, Container>()

    /** The user-properties file of each added publication, by its path. */
    private val userProperties = ConcurrentHashMap<String, String>()

    /** Asset folders served from [assets], e.g. "styles". */
    private val assetFolders = mutableSetOf<String>()
    private var assets: AssetManager? = null

    fun isRunning(): Boolean = serverSocket?.isClosed == false

    @Throws(IOException::class)
    fun start() {
        if (isRunning()) return
        val socket = ServerSocket()
        socket.reuseAddress = true
        socket.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        serverSocket = socket
        thread(isDaemon = true, name = "BaseCache-$port") {
            while (!socket.isClosed) {
                try {
                    val client = socket.accept()
                    thread(isDaemon = true) {
                        try {
                            client.use { handle(it) }
                        } catch (e: IOException) {
                        } catch (e: IllegalArgumentException) {
                        }
                    }
                } catch (e: IOException) {
                    // the socket was closed by stop()
                }
            }
        }
    }

    fun stop() {
        try {
            serverSocket?.close()
        } catch (e: IOException) {
        }
        serverSocket = null
    }

    /** Serves the reader stylesheets from the assets' styles folder. */
    fun loadCssResources(assets: AssetManager) = addAssetFolder(assets, ContentOptions.Style.value)

    /** Serves the reader scripts from the assets' scripts folder. */
    fun loadScriptResources(assets: AssetManager) = addAssetFolder(assets, ContentOptions.Script.value)

    /** Serves the reader fonts from the assets' fonts folder. */
    fun loadFontResources(assets: AssetManager, context: Context) = addAssetFolder(assets, "fonts")

    /** Serves [inputStream]'s content under "/<option folder>/<name>"; the stream is read and closed. */
    fun addResource(inputStream: InputStream, name: String, option: ContentOptions) {
        resources["/${option.value}/$name"] = inputStream.use { it.readBytes() }
    }

    /**
     * Serves the entries of [container] under [fileName] (e.g. "/book.epub"), and the file at
     * [userPropertiesPath] as "<fileName>/styles/UserProperties.json".
     */
    fun addPublication(publication: Publication, container: Container, fileName: String, userPropertiesPath: String?) {
        publications[fileName] = container
        if (userPropertiesPath != null) userProperties[fileName] = userPropertiesPath
    }

    private fun addAssetFolder(assets: AssetManager, folder: String) {
        this.assets = assets
        synchronized(assetFolders) { assetFolders.add(folder) }
    }

    private fun handle(client: Socket) {
        val input = client.getInputStream().bufferedReader()
        val requestLine = input.readLine() ?: return
        // The headers are read and ignored.
        while (true) {
            val header = input.readLine()
            if (header.isNullOrEmpty()) break
        }
        val parts = requestLine.split(" ")
        val output = client.getOutputStream()
        if (parts.size < 2 || (parts[0] != "GET" && parts[0] != "HEAD")) {
            respond(output, 405, "Method Not Allowed", null, null, false)
            return
        }
        val path = URLDecoder.decode(parts[1].substringBefore('?').replace("+", "%2B"), "UTF-8")
        val body = try {
            find(path)
        } catch (e: IOException) {
            null
        }
        if (body == null) {
            respond(output, 404, "Not Found", null, null, false)
        } else {
            respond(output, 200, "OK", body, URLConnection.guessContentTypeFromName(path), parts[0] == "GET")
        }
    }

    @Throws(IOException::class)
    private fun find(path: String): ByteArray? {
        resources[path]?.let { return it }
        for ((fileName, container) in publications) {
            if (path.startsWith("$fileName/")) {
                val href = path.removePrefix(fileName)
                if (href == "/${ContentOptions.Style.value}/UserProperties.json") {
                    userProperties[fileName]?.let { return File(it).readBytes() }
                }
                return if (container.exists(href)) container.data(href) else null
            }
        }
        val assetPath = path.removePrefix("/")
        val folder = assetPath.substringBefore('/')
        val served = synchronized(assetFolders) { folder in assetFolders }
        if (served) {
            return assets?.open(assetPath)?.use { it.readBytes() }
        }
        return null
    }

    private fun respond(output: OutputStream, code: Int, status: String, body: ByteArray?, contentType: String?, withBody: Boolean) {
        val header = StringBuilder()
            .append("HTTP/1.1 ").append(code).append(' ').append(status).append("\r\n")
            .append("Content-Type: ").append(contentType ?: "application/octet-stream").append("\r\n")
            .append("Content-Length: ").append(body?.size ?: 0).append("\r\n")
            .append("Access-Control-Allow-Origin: *\r\n")
            .append("Connection: close\r\n\r\n")
        output.write(header.toString().toByteArray())
        if (withBody && body != null) output.write(body)
        output.flush()
    }
}
