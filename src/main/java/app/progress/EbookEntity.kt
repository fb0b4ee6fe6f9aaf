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
)
