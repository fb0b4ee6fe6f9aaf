/*
 * Maps string keys to files in memory; getFile throws for keys never stored.
 */
package app.cache

import java.io.File

class FileCache {

    private val bodies = mutableMapOf<String, File>()

    fun putFile(key: String, body: File) {
        bodies[key] = body
    }

    fun getFile(key: String): File {
        return bodies[key]!!
    }
}
