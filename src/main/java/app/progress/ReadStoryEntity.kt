package app.progress

/**
 * A story the user has read, and when.
 */
class ReadStoryEntity(
    val storyId: String,
    val readTime: Long
)
