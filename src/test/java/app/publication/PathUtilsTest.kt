package app.publication

import org.junit.Assert.assertEquals
import org.junit.Test

/** A path in a book's file is read from the folder of the file that names it. */
class PathUtilsTest {
    @Test
    fun relativePathsStartFromTheFolderOfTheBase() {
        assertEquals("/OEBPS/Text/notes.xhtml", resolveRelativePath("/OEBPS/Text/chapter1.xhtml", "notes.xhtml"))
        assertEquals("/OEBPS/Images/cover.jpg", resolveRelativePath("/OEBPS/Text/chapter1.xhtml", "../Images/cover.jpg"))
    }
}
