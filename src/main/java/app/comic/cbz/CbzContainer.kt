/*
 * Opens a comic-book zip archive through Container with the CBZ MIME type and lists the names of
 * its entries in archive order.
 */
package app.comic.cbz

import app.content.Container

import java.io.IOException
import java.util.Collections

internal class CbzContainer @Throws(IOException::class) constructor(path: String) : Container(path, "application/vnd.comicbook+zip")
{

    fun getEntryNames(): List<String>
    {
        var entryNames = mutableListOf<String>()
        val listEntries = zipFile.entries()
        for (entry in Collections.list(listEntries))
        {
            entryNames.add(entry.toString())
        }
        return entryNames

    }

}
