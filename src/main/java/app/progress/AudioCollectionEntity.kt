package app.progress

/**
 * Equality and hashCode compare all six fields, including the download date.
 */
data class AudioCollectionEntity(
    val collection_id: String,
    val user_id: String,
    val audiobookName: String,
    val wrapper: String,
    val isMigrated: Boolean,
    val audioBookDownloadedDate: Long
)
