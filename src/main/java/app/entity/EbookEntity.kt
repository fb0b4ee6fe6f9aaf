/*
 * Holds one downloaded ebook record: ids, name, storage paths, a key, download date, owning user
 * and version, all nullable and all strings except the id.
 */
package app.entity

data class EbookEntity(
    val ebookId: Int?,
    val bookId: String?,
    val bookName: String?,
    val ebookPath: String?,
    val cidKey: String?,
    val dateDownloaded: String?,
    val ebookNameInSd: String?,
    val userId: String?,
    val wrapperEbookPath: String?,
    val version: String?,
) {
    /**
     * Replaces the generated toString with its own class name and labels, so log output does not
     * match the property names; null fields print as null.
     */
    override fun toString(): String {
        return "VikatanEbookEntity(" +
                "e_book_Id=$ebookId, " +
                "bookId=$bookId, " +
                "bookName=$bookName, " +
                "e_book_path=$ebookPath, " +
                "cidKey=$cidKey, " +
                "DateDownloaded=$dateDownloaded, " +
                "ebookNameInSd=$ebookNameInSd, " +
                "UserId=$userId, " +
                "wrapperEbbokPath=$wrapperEbookPath, " +
                "Version=$version)"
    }
}
