/*
 * Sends a story event for the referenced story and does nothing when it is null.
 */
package app.ui.fragments

import com.garvefen.oxygen.models.story.Story
import kotlin.jvm.internal.Ref

internal fun ReloadStoryCoroutine(ref: Ref.ObjectRef<Story>, detail: StoryDetailFragment) {
    ref.element?.let { detail.sendStoryEvent(it) }
}
