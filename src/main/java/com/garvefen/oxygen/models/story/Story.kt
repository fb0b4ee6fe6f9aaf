package com.garvefen.oxygen.models.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.sections.SectionMeta

/**
 * Gives [value] the platform type String!. See Story.
 */
private fun platformString(value: String?) = String::class.java.cast(value)

/**
 * A story as the content API returns it, plus a few fields the app fills in itself (the cover and
 * name of the collection it was opened from, the audio download and the magazine page). A story
 * travels through a Parcel as its JSON, so every nested object survives the trip.
 *
 * Text fields, the metadata and the hero image metadata are exposed with platform types, as on the
 * Java model this class replaces: they are null when the response lacks them, and callers both
 * test them for null and use them directly where the story is known to carry them.
 */
class Story() : Parcelable {

    @SerializedName("id")
    @Expose
    private var idValue: String? = null

    var id
        get() = platformString(idValue)
        set(value) {
            idValue = value
        }

    @SerializedName("headline")
    @Expose
    private var headlineValue: String? = null

    var headline
        get() = platformString(headlineValue)
        set(value) {
            headlineValue = value
        }

    @SerializedName("subheadline")
    @Expose
    private var subHeadLineValue: String? = null

    var subHeadLine
        get() = platformString(subHeadLineValue)
        set(value) {
            subHeadLineValue = value
        }

    @SerializedName("slug")
    @Expose
    private var slugValue: String? = null

    var slug
        get() = platformString(slugValue)
        set(value) {
            slugValue = value
        }

    @SerializedName("url")
    @Expose
    private var storyUrlValue: String? = null

    var storyUrl
        get() = platformString(storyUrlValue)
        set(value) {
            storyUrlValue = value
        }

    @SerializedName("hero-image-s3-key")
    @Expose
    private var heroImageS3KeyValue: String? = null

    var heroImageS3Key
        get() = platformString(heroImageS3KeyValue)
        set(value) {
            heroImageS3KeyValue = value
        }

    @SerializedName("hero-image-metadata")
    @Expose
    private var heroImageMetaValue: ImageMetaData? = null

    var heroImageMeta
        get() = ImageMetaData::class.java.cast(heroImageMetaValue)
        set(value) {
            heroImageMetaValue = value
        }

    @SerializedName("hero-image-caption")
    @Expose
    private var heroImageCaptionValue: String? = null

    var heroImageCaption
        get() = platformString(heroImageCaptionValue)
        set(value) {
            heroImageCaptionValue = value
        }

    /**
     * "subscription" for stories behind the paywall; null or empty for free ones.
     */
    @SerializedName("access")
    @Expose
    private var accessValue: String? = null

    var access
        get() = platformString(accessValue)
        set(value) {
            accessValue = value
        }

    @SerializedName("story-template")
    @Expose
    private var templateValue: String? = null

    var template
        get() = platformString(templateValue)
        set(value) {
            templateValue = value
        }

    @SerializedName("author-name")
    @Expose
    private var authorNameValue: String? = null

    var authorName
        get() = platformString(authorNameValue)
        set(value) {
            authorNameValue = value
        }

    @SerializedName("authors")
    @Expose
    var authors: List<Author> = emptyList()

    @SerializedName("sections")
    @Expose
    var sections: List<SectionMeta> = emptyList()

    @SerializedName("tags")
    @Expose
    var tags: List<Tag> = emptyList()

    @SerializedName("cards")
    @Expose
    var cards: List<Card> = emptyList()

    @SerializedName("alternative")
    @Expose
    var alternative: Alternative = Alternative()

    @SerializedName("metadata")
    @Expose
    private var storyMetaDataValue: Metadata? = null

    var storyMetaData
        get() = Metadata::class.java.cast(storyMetaDataValue)
        set(value) {
            storyMetaDataValue = value
        }

    @SerializedName("published-at")
    @Expose
    var publishedAt: Long = 0

    @SerializedName("last-published-at")
    @Expose
    var lastPublishedAt: Long = 0

    @SerializedName("story-content-id")
    @Expose
    private var storyContentIdValue: String? = null

    var storyContentId
        get() = platformString(storyContentIdValue)
        set(value) {
            storyContentIdValue = value
        }

    /**
     * Stories that also-read elements point at, keyed by story id.
     */
    @SerializedName("linked-stories")
    @Expose
    var linkedStories: Map<String, Story>? = null

    /**
     * Ids of the series collections the story is an episode of; empty or null for stories outside
     * a series.
     */
    @SerializedName("associated-series-collection-ids")
    @Expose
    var associatedSeriesCollectionIDs: List<String>? = null

    @SerializedName("bullet-type")
    @Expose
    private var bulletTypeValue: String? = null

    var bulletType
        get() = platformString(bulletTypeValue)
        set(value) {
            bulletTypeValue = value
        }

    @SerializedName("read-time")
    @Expose
    var readtime: Int = 0

    @SerializedName("status")
    @Expose
    private var statusValue: String? = null

    var status
        get() = platformString(statusValue)
        set(value) {
            statusValue = value
        }

    @SerializedName("summary")
    @Expose
    private var summaryValue: String? = null

    var summary
        get() = platformString(summaryValue)
        set(value) {
            summaryValue = value
        }

    @SerializedName("comments")
    @Expose
    private var commentsValue: String? = null

    var comments
        get() = platformString(commentsValue)
        set(value) {
            commentsValue = value
        }

    @SerializedName("enc_downloadurl")
    @Expose
    private var enc_downloadurlValue: String? = null

    var enc_downloadurl
        get() = platformString(enc_downloadurlValue)
        set(value) {
            enc_downloadurlValue = value
        }

    @SerializedName("collection-cover-image-url")
    @Expose
    private var collectioncoverImageUrlValue: String? = null

    var collectioncoverImageUrl
        get() = platformString(collectioncoverImageUrlValue)
        set(value) {
            collectioncoverImageUrlValue = value
        }

    @SerializedName("outer-collection-name")
    @Expose
    private var outerCollectionNameValue: String? = null

    var outerCollectionName
        get() = platformString(outerCollectionNameValue)
        set(value) {
            outerCollectionNameValue = value
        }

    @SerializedName("outer-collection-id")
    @Expose
    private var outerCollectionIdValue: String? = null

    var outerCollectionId
        get() = platformString(outerCollectionIdValue)
        set(value) {
            outerCollectionIdValue = value
        }

    @SerializedName("magazine-page-number")
    @Expose
    var mMagazinePageNumber: Int? = null

    constructor(
        id: String?,
        slug: String?,
        heroImageS3Key: String?,
        headline: String?,
        publishedAt: Long?
    ) : this() {
        this.id = id
        this.slug = slug
        this.heroImageS3Key = heroImageS3Key
        this.headline = headline
        this.publishedAt = publishedAt ?: 0
    }

    constructor(
        id: String?,
        slug: String?,
        heroImageS3Key: String?,
        headline: String?,
        publishedAt: Long?,
        summary: String?
    ) : this(id, slug, heroImageS3Key, headline, publishedAt) {
        this.summary = summary
    }

    /**
     * Rebuilds a bookmarked story from what the bookmark stored.
     */
    constructor(
        id: String?,
        slug: String?,
        heroImageS3Key: String?,
        headline: String?,
        publishedAt: Long?,
        authorName: String?,
        collectionId: String?,
        collectionName: String?
    ) : this(id, slug, heroImageS3Key, headline, publishedAt) {
        this.authorName = authorName
        this.outerCollectionId = collectionId
        this.outerCollectionName = collectionName
    }

    fun id() = platformString(idValue)

    fun headline() = platformString(headlineValue)

    fun authorName() = platformString(authorNameValue)

    fun template() = platformString(templateValue)

    fun heroImageS3Key() = platformString(heroImageS3KeyValue)

    fun heroImageMeta() = heroImageMeta

    fun authors(): List<Author> {
        return authors
    }

    fun sections(): List<SectionMeta> {
        return sections
    }

    fun tags(): List<Tag> {
        return tags
    }

    fun cards(): List<Card> {
        return cards
    }

    fun publishedAt(): Long {
        return publishedAt
    }

    fun lastPublishedAt(): Long {
        return lastPublishedAt
    }

    val isLiveBlogTemplate: Boolean
        @JvmName("liveBlogTemplate")
        get() = TEMPLATE_LIVE_BLOG == templateValue

    fun isLiveBlogTemplate(): Boolean {
        return isLiveBlogTemplate
    }

    /**
     * Every image of the story in reading order, including the images inside galleries.
     */
    val allImageElements: ArrayList<StoryElement>
        get() {
            val images = ArrayList<StoryElement>()
            for (card in cards) {
                for (element in card.storyElements) {
                    if (element.isTypeImage) {
                        images.add(element)
                    }
                    for (child in element.storyElements()) {
                        if (child.isTypeImage) {
                            images.add(child)
                        }
                    }
                }
            }
            return images
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GSON.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it is the static field Android looks up, and so callers can pass the
     * companion itself to createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<Story> {
        const val TEMPLATE_LIVE_BLOG = "live-blog"

        private val GSON = Gson()

        override fun createFromParcel(parcel: Parcel): Story {
            return GSON.fromJson(parcel.readString(), Story::class.java)
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }

        /**
         * A story that carries only its slug, for opening in the pager, which loads the rest by slug.
         */
        @JvmStatic
        fun getSlugStory(slug: String): Story = Story().apply { this.slug = slug }
    }
}
