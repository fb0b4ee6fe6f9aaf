package analytics

import com.garvefen.oxygen.models.story.Story

/**
 * Receives a tap on a story card: its [position] in the list, the position of its section, the
 * story type, whether it belongs to a section, the screen it was opened from, the story and the
 * tag of the list it came from.
 */
interface OnStoryClickListener {
    fun onStoryClick(
        position: Int,
        sectionPosition: Int,
        storyType: String?,
        isSectionStory: Boolean,
        pageFrom: String?,
        story: Story?,
        sourceTag: String?
    )
}
