/*
 * Turns a CBZ archive file into a Publication. Entry names become links: JPEG and PNG entries are
 * sorted by name as images, with the first marked as cover, and other entries become resources.
 * Entries starting with "_" or "." are skipped. The identifier is the MD5 of the whole file in
 * lowercase hex. parse returns null when the archive cannot be opened, and the helpers catch their
 * own exceptions.
 */
package app.comic.cbz

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.MimeTypeMap

import app.publication.PublicationBox
import app.publication.PublicationParser
import app.publication.Link
import app.publication.Publication
import com.garvefen.vikatan.r2redium.streamer.container.ContainerError

import java.io.File
import java.io.FileInputStream
import java.nio.file.Paths
import java.security.MessageDigest

import kotlin.experimental.and

class ComicBookParser : PublicationParser {



    private fun toHexString(bytes: ByteArray): String {

        var hexString=""

        for(byte in bytes)
        {
            // Adding 0x100 always gives three hex digits, so dropping the first keeps zero
            // padding. For example, byte -1 gives 511 ("1ff" becomes "ff"), and byte 10 gives 266
            // ("10a" becomes "0a").
            var unsignedByte = (byte.toInt() and 0xff) + 0x100

            var hexStringByte = unsignedByte.toString(16)

            hexStringByte =  hexStringByte.substring(1)

            hexString = hexString.plus(hexStringByte)

        }

        return hexString
    }

    private fun  computeMd5(path:String) : String? {

        var okay = true
        var bytesRead = 0
        var md5 = ""
        var inputStream : FileInputStream? = null
        var digest : MessageDigest? = null
        var buffer = ByteArray(1024)
        var md5Data: ByteArray
        try {
            inputStream = FileInputStream(path)

            digest = MessageDigest.getInstance("MD5")

            // Reads 1 KB chunks until read returns -1; a zero-length read skips the update.
            while (bytesRead != -1) {
                bytesRead = inputStream.read(buffer)
                if (bytesRead > 0)
                    digest.update(buffer, 0, bytesRead)
            }

            md5Data = digest.digest()

            md5 = toHexString(md5Data)


        }
        catch(e : Exception) {
            // Any failure, such as a missing file or a read error, makes computeMd5 return null.
            okay = false
        }
        finally {
            try {
                inputStream?.close()
            }catch (e:Exception){

            }

        }



        if(!okay) {
            return null
        }
        else
        {
            return md5
        }
    }

    /**
     * A missing file throws ContainerError, which parse catches and turns into a null result.
     */
    private fun openCbzContainer(path: String)=if (File(path).exists()) CbzContainer(path) else throw ContainerError.missingFile(path)

    private fun guessMimeType(path: String):String?
    {
        var theMimeType: String? = null
        try {
            // On API 26 and up the file name comes from Paths; on older versions it comes from the
            // last URI segment.
            val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Paths.get(path).fileName.toString()
            }
            else {
                Uri.parse(path).lastPathSegment
            }
            // Strips spaces, apostrophes and commas, because getFileExtensionFromUrl returns an
            // empty extension for names with characters it rejects.
            val cleanName = name?.replace(" ","")?.replace("'","")?.replace(",","")
            var extension = MimeTypeMap.getFileExtensionFromUrl(cleanName)

            if (!TextUtils.isEmpty(extension)) {
                // If MimeTypeMap does not know the extension, the !! throws, and the catch below
                // leaves the type null.
                theMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)!!
            }
            else {
                // Second try on the cleaned name with "\\s+" removed
                extension = MimeTypeMap.getFileExtensionFromUrl(cleanName?.replace("\\s+",""))
                if (TextUtils.isEmpty(extension)) {
                    return theMimeType
                }
                theMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)!!
            }
        }
        catch (e : Exception){
        }
        return theMimeType

    }





    override fun parse(fileAtPath: String, title: String): PublicationBox? {
        var container : CbzContainer
        var paths : List<String>

        try {
             container = openCbzContainer(fileAtPath)
             paths = container.getEntryNames()
        }
        catch (e: Exception) {
            return null
        }


        val publication = Publication()

        for (path in paths) {
            val link = Link()
            link.type = guessMimeType(path)
            link.href = path;
            // The test applies to the full entry path, so an entry such as "pages/_x.jpg" is not
            // skipped.
            if (path.startsWith("_") || path.startsWith(".")){
                // Ignore entries starting with "_" or "."
            }
            else if (link.type == "image/jpeg" || link.type == "image/png") {
                publication.images.add(link)
            }
            else {
                publication.resources.add(link)
            }
        }

        var md5 = computeMd5(fileAtPath)

        // The cover is chosen before sorting, so it is the first image in archive order, not
        // necessarily the first by name.
        publication.images.firstOrNull()?.rels?.add("cover")
        // Add titles to images
        for (link in publication.images) {
            // Images without a title use their entry path as the title.
            if (link.title == null || link.title!!.isEmpty()) {
                link.title = link.href
            }
        }

        // Ordering
        class NameComparator : Comparator<Link> {
            /**
             * This is plain string order with null hrefs first, so "10.jpg" sorts before "2.jpg".
             */
            override fun compare(a: Link?, b: Link?): Int = compareValues(a?.href, b?.href)
        }

        publication.images = publication.images.sortedWith(NameComparator()).toMutableList()

        publication.metadata.identifier = md5!!
        publication.type = Publication.Type.CBZ;

        // The open container goes back with the publication so the caller can read the entries.
        return PublicationBox(publication,container)

    }


}
