package com.garvefen.oxygen.models.story

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gives [value] the platform type String!. See StoryElement.
 */
private fun platformString(value: String?) = String::class.java.cast(value)

/**
 * One block of a story card: text, image, embed, or a composite that nests further elements.
 * Elements travel through a Parcel as their JSON, so nested elements and metadata survive intact.
 * The text accessors return platform types, as on the Java model this class replaces: the values
 * are null when the element lacks them, and callers both test them and use them directly where the
 * element type guarantees them.
 */
class StoryElement() : Parcelable {

    @SerializedName("id")
    @Expose
    private var id: String? = null

    @SerializedName("type")
    @Expose
    private var type: String? = null

    @SerializedName("subtype")
    @Expose
    private var subType: String? = null

    @SerializedName("text")
    @Expose
    private var text: String? = null

    @SerializedName("title")
    @Expose
    private var title: String? = null

    @SerializedName("image-s3-key")
    @Expose
    private var imageS3Key: String? = null

    @SerializedName("image-metadata")
    @Expose
    private var imageMeta: ImageMetaData? = null

    @SerializedName("url")
    @Expose
    private var url: String? = null

    /**
     * Base64 of the embed markup, as the API sends it; see decodedJsEmbed.
     */
    @SerializedName("embed-js")
    @Expose
    private var embedJs: String? = null

    @SerializedName("embed-url")
    @Expose
    private var embedUrl: String? = null

    @SerializedName("page-url")
    @Expose
    private var pageUrl: String? = null

    @SerializedName("metadata")
    @Expose
    private var subTypeMeta: SubTypeMeta? = null

    @SerializedName("data")
    @Expose
    private var data: Data? = null

    @SerializedName("story-elements")
    @Expose
    private var storyElements: List<StoryElement>? = null

    /**
     * Set by the story presenter: the time the element's card was added, for live-blog
     * timestamps.
     */
    @SerializedName("card-added-at")
    @Expose
    var cardAddedAt: Long = 0

    /**
     * Set by the story presenter: the 1-based number of the listicle card the element opens, or 0
     * when the list is shown with bullets.
     */
    @SerializedName("listicle-card-count")
    @Expose
    var listicleCardCount: Int = 0

    /**
     * The element's 1-based place in a photo gallery or slideshow, set by whoever shows the
     * gallery.
     */
    @SerializedName("page-index")
    @Expose
    var pageIndex: Int? = null

    /**
     * Marks an ad slot placed among gallery images.
     */
    @SerializedName("gallery-ad")
    @Expose
    @get:JvmName("galleryAds")
    var isGalleryAds: Boolean = false

    constructor(id: String?, type: String?) : this() {
        this.id = id
        this.type = type
    }

    fun id() = platformString(id)

    fun type() = platformString(type)

    fun subType() = platformString(subType)

    fun text() = platformString(text)

    fun title() = platformString(title)

    fun imageS3Key() = platformString(imageS3Key)

    fun imageMeta(): ImageMetaData? {
        return imageMeta
    }

    fun url() = platformString(url)

    fun embedJs() = platformString(embedJs)

    /**
     * The embed markup decoded from embedJs, or null when there is none.
     */
    fun decodedJsEmbed() = platformString(decodeEmbed())

    private fun decodeEmbed(): String? {
        val encoded = embedJs
        if (encoded.isNullOrEmpty()) {
            return null
        }
        return String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
    }

    fun embedUrl(): String {
        return embedUrl ?: ""
    }

    fun pageUrl() = platformString(pageUrl)

    /**
     * Never null, so callers can read quote, Q&A and table attributes directly; absent metadata
     * reads as empty.
     */
    fun subTypeMeta(): SubTypeMeta {
        return subTypeMeta ?: SubTypeMeta()
    }

    fun data(): Data {
        return data ?: Data()
    }

    /**
     * The elements nested in a composite element, such as the images of a gallery.
     */
    fun storyElements(): List<StoryElement> {
        return storyElements ?: emptyList()
    }

    fun tweetId(): Long? {
        return subTypeMeta?.tweetId
    }

    fun isGalleryAds(): Boolean {
        return isGalleryAds
    }

    val isTypeText: Boolean
        get() = TYPE_TEXT == type

    val isTypeImage: Boolean
        @JvmName("typeImage")
        get() = TYPE_IMAGE == type

    fun isTypeImage(): Boolean {
        return isTypeImage
    }

    /**
     * The metadata that belongs to an element's subtype: quote and blurb content, Q&A parties,
     * the linked story of an also-read, a tweet id, and the table header flag.
     */
    class SubTypeMeta {
        @SerializedName("content")
        @Expose
        var content: String? = null

        @SerializedName("attribution")
        @Expose
        var attribution: String? = null

        @SerializedName("question")
        @Expose
        var question: String? = null

        @SerializedName("answer")
        @Expose
        var answer: String? = null

        @SerializedName("interviewer")
        @Expose
        var interviewer: Person? = null

        @SerializedName("interviewee")
        @Expose
        var interviewee: Person? = null

        @SerializedName("linked-story-id")
        @Expose
        var linkedStoryId: String? = null

        @SerializedName("tweet-id")
        @Expose
        var tweetId: Long? = null

        @SerializedName("has-header")
        @Expose
        var hasHeader: Boolean? = null

        // A reference's label and link.
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("url")
        @Expose
        var url: String? = null
    }

    class Person {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    /**
     * Raw element data; for tables, content holds the rows as CSV text.
     */
    class Data {
        @SerializedName("content")
        @Expose
        var content: String = ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GSON.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoryElement> {
        const val TYPE_TEXT = "text"
        const val TYPE_IMAGE = "image"

        private val GSON = Gson()

        /** A new element of the given type, with no id. */
        fun newStoryElement(type: String?): StoryElement = StoryElement(null, type)

        override fun createFromParcel(parcel: Parcel): StoryElement {
            return GSON.fromJson(parcel.readString(), StoryElement::class.java)
        }

        override fun newArray(size: Int): Array<StoryElement?> {
            return arrayOfNulls(size)
        }
    }
}
