package app.progress

/**
 * magazineJsonPath is the only mutable field, and changing it alters equals and hashCode.
 */
data class MagazineEntity(
    val user_id: String,
    val entityId: String,
    val collectionDate: String,
    val magazine_id: String,
    val magTitle: String,
    var magazineJsonPath: String,
    val mPdfPath: String,
    val wrapper: String,
    val isMigrated: Boolean,
    val magazineDownloadedDate: Long
) {
    // Callers and the DAO also read these fields under their column-style names.
    val magazineId: String get() = magazine_id
    val userId: String get() = user_id
    val downloadedDate: Long get() = magazineDownloadedDate
}
