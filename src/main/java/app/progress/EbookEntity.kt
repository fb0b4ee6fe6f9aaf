package app.progress

/**
 * Equality and hashCode span all seven fields, including eBookDownloadedDate.
 */
data class EbookEntity(
    val eBookId: String,
    val user_id: String,
    val categoryId: String,
    val ebookName: String,
    val wrapper: String,
    val isMigrated: Boolean,
    val eBookDownloadedDate: Long
) {
    // Callers and the DAO also read these fields under their column-style names.
    val ebookId: String get() = eBookId
    val userId: String get() = user_id
    val downloadedDate: Long get() = eBookDownloadedDate
}
