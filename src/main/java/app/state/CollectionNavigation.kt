/*
 * Process-wide mutable holder for collection browsing: a stack of story lists plus the current
 * metadata, slug and titles, read and written directly by callers.
 */
package app.state

import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import java.util.Stack

object CollectionNavigation {
    val storyStack: Stack<ArrayList<Story>> = Stack()
    var collectionMetadata: AssociatedMetadata? = null
    var collectionSlug: String? = null
    var collectionTitle: String? = null
    var storyTitle: String? = null
}
