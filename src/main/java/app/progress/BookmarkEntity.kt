/*
 * Bookmark of a story inside a collection; only title, author and hero image may be null.
 */
package app.progress

import java.util.Date

data class BookmarkEntity(
    val storySlug: String,
    val storyTitle: String?,
    val storyAuthorName: String?,
    val storyHeroImage: String?,
    val bookMarkedTime: Date,
    val storyId: String,
    val isPremiumStory: String,
    val collection_id: String,
    val collection_name: String
)
