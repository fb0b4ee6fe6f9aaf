/*
 * Immutable record of one downloaded audio collection per user; JvmName gives snake_case
 * properties camelCase Java getters.
 */
package app.progress

data class AudioCollectionEntity(
    @get:JvmName("getCollectionId") val collection_id: String,
    @get:JvmName("getUserId") val user_id: String,
    val audiobookName: String,
    val wrapper: String,
    val isMigrated: Boolean,
    @get:JvmName("getDownloadedDate") val audioBookDownloadedDate: Long
)
