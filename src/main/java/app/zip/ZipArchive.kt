package app.zip

import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.exception.ZipException

/**
 * A zip file that may be password protected, such as a downloaded e-book package.
 * Every method throws [ZipException] when the archive cannot be read.
 */
class ZipArchive @Throws(ZipException::class) constructor(path: String) {

    private val zipFile = ZipFile(path)

    @Throws(ZipException::class)
    fun isEncrypted(): Boolean = zipFile.isEncrypted

    @Throws(ZipException::class)
    fun setPassword(password: String) {
        zipFile.setPassword(password)
    }

    /** Extracts every entry under [destination]; a null destination throws [ZipException]. */
    @Throws(ZipException::class)
    fun extractAll(destination: String?) {
        zipFile.extractAll(destination)
    }
}
