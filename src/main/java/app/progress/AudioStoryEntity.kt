/*
 * Immutable record of one downloaded audio story, tied to its collection by collection_id; JvmName
 * exposes the snake_case and lowercase properties to Java as camelCase getters such as
 * getAudioLengthTime and getDownloadedUrl, and both lengths are strings.
 */
package app.progress

data class AudioStoryEntity(
    @get:JvmName("getStoryId") val story_id: String,
    @get:JvmName("getUserId") val user_id: String,
    @get:JvmName("getCollectionId") val collection_id: String,
    val headline: String,
    val author: String,
    val wrapper: String,
    @get:JvmName("getAudioLengthTime") val audioLenthTime: String,
    @get:JvmName("getAudioTotalLengthTime") val audioTotalLenthTime: String,
    @get:JvmName("getDownloadedUrl") val downloadedurl: String,
    val isMigrated: Boolean,
    val downloadedDate: Long,
    val slug: String,
    @get:JvmName("getJsonData") val jsondata: String
)
