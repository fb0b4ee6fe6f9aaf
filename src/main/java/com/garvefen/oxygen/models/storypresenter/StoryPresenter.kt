package com.garvefen.oxygen.models.storypresenter

import com.garvefen.oxygen.models.story.Card
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement

/**
 * Lays a story out as one flat list of rows for the story adapter: the elements of every card in
 * order, each with the view type that renders it, plus extra rows ("binders") the adapter inserts
 * for its header, ads, banners and footers. Binder rows carry a placeholder element with a
 * generated id, so every row has an element with a non-null id.
 */
class StoryPresenter private constructor(private val story: Story?, private val templateName: String) {

    private class Row(val element: StoryElement, val viewType: Int)

    private val rows = ArrayList<Row>()
    private val elementToCard = HashMap<String, Card>()
    private var binderCount = 0

    init {
        val cards = story?.cards().orEmpty()
        val isListicle = templateName == LISTICLE_STORY
        val numbered = isListicle && story?.bulletType != BULLETS
        for ((index, card) in cards.withIndex()) {
            if (templateName == LIVE_BLOG_STORY) {
                val timestamp = StoryElement("timestamp-${card.id ?: index}", TYPE_TIMESTAMP)
                timestamp.cardAddedAt = card.cardAddedAt
                rows.add(Row(timestamp, VIEW_TYPE_TIMESTAMP))
            }
            for (element in card.storyElements) {
                element.cardAddedAt = card.cardAddedAt
                if (isListicle) {
                    element.listicleCardCount = if (numbered) index + 1 else 0
                }
                element.id()?.let { elementToCard[it] = card }
                rows.add(Row(element, viewTypeOf(element)))
            }
        }
    }

    fun story(): Story? {
        return story
    }

    @Suppress("FunctionName")
    fun FlattenedStoryElementList(): List<StoryElement> {
        return rows.map { it.element }
    }

    fun getElement(position: Int): StoryElement? {
        return rows.getOrNull(position)?.element
    }

    fun getElementCount(): Int {
        return rows.size
    }

    fun getElementViewType(position: Int): Int {
        return rows.getOrNull(position)?.viewType ?: VIEW_TYPE_NONE
    }

    /**
     * The card each story element belongs to, keyed by element id; binder rows are not in it.
     */
    fun getStoryElementToCardMap(): Map<String, Card> {
        return elementToCard
    }

    /**
     * Moves the video elements to the top, keeping their order, so a video story opens on its
     * video.
     */
    fun updateVideoStoryElementList() {
        moveToTop { isVideo(it) }
    }

    /**
     * Moves the images and galleries to the top, keeping their order, so a photo story opens on
     * its pictures.
     */
    fun updatePhotoStoryElementList() {
        moveToTop { it.isTypeImage || (it.type() == TYPE_COMPOSITE && it.subType() in GALLERY_SUBTYPES) }
    }

    /**
     * Inserts the row rendered by [holderClass] at [index]; the view type is looked up from the
     * holder's class name.
     */
    fun insertElementBinder(index: Int, holderClass: Class<*>) {
        insertBinder(index, BINDER_VIEW_TYPES[holderClass.simpleName] ?: VIEW_TYPE_NONE)
    }

    fun insertDailymotionVideoAdBinder(index: Int, holderClass: Class<*>) {
        insertBinder(index, VIEW_TYPE_DAILYMOTION_AD)
    }

    fun insertCtaBannerBinder(index: Int, holderClass: Class<*>) {
        insertBinder(index, VIEW_TYPE_CTA_BANNER)
    }

    fun insertIconWithTitleBinder(index: Int, holderClass: Class<*>) {
        insertBinder(index, VIEW_TYPE_ICON_WITH_TITLE)
    }

    fun insertShareWidgetBinder(index: Int, holderClass: Class<*>) {
        insertBinder(index, VIEW_TYPE_SHARE_WIDGET)
    }

    /**
     * An index past either end is clamped, so a binder meant for a later position still lands at
     * the end of a short story.
     */
    private fun insertBinder(index: Int, viewType: Int) {
        binderCount++
        val element = StoryElement("binder-$viewType-$binderCount", TYPE_BINDER)
        rows.add(index.coerceIn(0, rows.size), Row(element, viewType))
    }

    private fun moveToTop(predicate: (StoryElement) -> Boolean) {
        val (top, rest) = rows.partition { predicate(it.element) }
        rows.clear()
        rows.addAll(top)
        rows.addAll(rest)
    }

    private fun isVideo(element: StoryElement): Boolean {
        return when (element.type()) {
            TYPE_YOUTUBE -> true
            TYPE_JS_EMBED -> element.subType()?.contains("video") == true
            else -> false
        }
    }

    private fun viewTypeOf(element: StoryElement): Int {
        val subType = element.subType()
        return when (element.type()) {
            StoryElement.TYPE_TEXT -> when (subType) {
                "cta" -> 66
                "quote" -> 7
                "summary" -> 6
                "blurb" -> 16
                "bigfact" -> 17
                "blockquote" -> 20
                "q-and-a" -> 25
                "question" -> 36
                "answer" -> 37
                "also-read" -> 35
                else -> 1
            }
            StoryElement.TYPE_IMAGE -> 2
            TYPE_YOUTUBE -> 3
            "soundcloud-audio" -> 4
            "title" -> 5
            "polltype" -> 8
            TYPE_JS_EMBED -> if (subType == "tweet") 24 else 23
            TYPE_COMPOSITE -> when (subType) {
                "image-gallery" -> 18
                "image-slideshow" -> 19
                "references" -> 56
                else -> VIEW_TYPE_NONE
            }
            "data" -> if (subType == "table") 10 else VIEW_TYPE_NONE
            "file", "external-file" -> 55
            else -> if (!element.pageUrl().isNullOrEmpty()) 22 else VIEW_TYPE_NONE
        }
    }

    companion object {
        const val DEFAULT_STORY = "default_story"
        const val LIVE_BLOG_STORY = "default_live_blog_story"
        const val LISTICLE_STORY = "listicle_story"

        private const val BULLETS = "bullets"

        private const val TYPE_BINDER = "binder"
        private const val TYPE_TIMESTAMP = "timestamp"
        private const val TYPE_COMPOSITE = "composite"
        private const val TYPE_YOUTUBE = "youtube-video"
        private const val TYPE_JS_EMBED = "jsembed"

        private val GALLERY_SUBTYPES = setOf("image-gallery", "image-slideshow")

        /**
         * No holder matches this type, so the adapter shows an empty row.
         */
        private const val VIEW_TYPE_NONE = 0
        private const val VIEW_TYPE_TIMESTAMP = 38
        private const val VIEW_TYPE_ICON_WITH_TITLE = 57
        private const val VIEW_TYPE_SHARE_WIDGET = 58
        private const val VIEW_TYPE_DAILYMOTION_AD = 62
        private const val VIEW_TYPE_CTA_BANNER = 63

        private val BINDER_VIEW_TYPES = mapOf(
            "StoryInfoViewHolder" to 51,
            "PlaceholderViewHolder" to 52,
            "StoryMeTypeHolder" to 53,
            "NullViewHolder" to 59,
            "PlaceholderHolder" to 60,
            "ElementStoryShareViewHolder" to 61
        )

        @JvmStatic
        fun createDefaultStoryPresenter(story: Story?): StoryPresenter {
            return StoryPresenter(story, DEFAULT_STORY)
        }

        /**
         * [templateName] is one of the presenter templates: LIVE_BLOG_STORY puts a timestamp row
         * before each card, LISTICLE_STORY numbers the cards.
         */
        @JvmStatic
        fun createTemplateStoryPresenter(story: Story?, templateName: String): StoryPresenter {
            return StoryPresenter(story, templateName)
        }
    }
}
