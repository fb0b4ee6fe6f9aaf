package app.progress

/**
 * Length times are strings. Equality compares all thirteen fields.
 */
data class AudioStoryEntity(
    val story_id: String,
    val user_id: String,
    val collection_id: String,
    val headline: String,
    val author: String,
    val wrapper: String,
    val audioLenthTime: String,
    val audioTotalLenthTime: String,
    val downloadedurl: String,
    val isMigrated: Boolean,
    val downloadedDate: Long,
    val slug: String,
    val jsondata: String
)
