/*
 * Process-wide mutable holder for series and episode navigation: metadata, slugs, an episode title
 * and a stack of story lists, all set and read directly by callers.
 */
package app.state

import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import java.util.Stack

object StoryNavigation {
    var collectionMetadata: AssociatedMetadata? = null
    var seriesSlug: String? = null
    var episodeSlug: String? = null
    var episodeTitle: String? = null

    // Stack of story lists
    val storyStack: Stack<ArrayList<Story>> = Stack()
}
