/*
 * Describes one entry of a collection response as Gson reads it, with story, collection and
 * magazine properties side by side in one class. Every property is nullable or has a default, so
 * an entry that lacks a key keeps null, 0 or false. Collection-level detail can arrive as a list
 * of stories, a single story, or child entries.
 */
package app.collection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.MagazineStatistics
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.sections.SectionMeta
import com.garvefen.oxygen.models.story.Alternative
import com.garvefen.oxygen.models.story.ImageMetaData
import com.garvefen.oxygen.models.story.Story

class ContentItem {
    @SerializedName("type")
    @Expose
    val contentType: String? = null

    @SerializedName("id")
    @Expose
    val id: String? = null

    @SerializedName("hero-image-s3-key")
    @Expose
    val heroImageKey: String? = null

    @SerializedName("headline")
    @Expose
    val headline: String? = null

    @SerializedName("authors")
    @Expose
    val authors: List<Author>? = null

    @SerializedName("alternative")
    @Expose
    val alternative: Alternative? = null

    @SerializedName("hero-image-metadata")
    @Expose
    val heroImageMetadata: ImageMetaData? = null

    @SerializedName("slug")
    @Expose
    val slug: String? = null

    @SerializedName("subheadline")
    @Expose
    val subheadline: String? = null

    @SerializedName("author-name")
    @Expose
    val authorName: String? = null

    @SerializedName("url")
    @Expose
    val url: String? = null

    @SerializedName("template")
    @Expose
    val template: String? = null

    @SerializedName("story-template")
    @Expose
    val storyTemplate: String? = null

    @SerializedName("access")
    @Expose
    val access: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("metadata")
    @Expose
    val metadata: Metadata? = null

    @SerializedName("summary")
    @Expose
    val summary: String? = null

    /**
     * Holds child entries of this same type, so the tree is as deep as the JSON nests it.
     */
    @SerializedName("items")
    @Expose
    val items: ArrayList<ContentItem>? = null

    @SerializedName("stories")
    @Expose
    val stories: ArrayList<Story>? = null

    @SerializedName("published-at")
    val publishedAt: Long = 0

    @SerializedName("collection-date")
    @Expose
    val collectionDate: String? = null

    @SerializedName("associated-metadata")
    @Expose
    val associatedMetadata: AssociatedMetadata? = null

    @SerializedName("read-time")
    val readTime: Int = 0


    @SerializedName("sections")
    @Expose
    val sections: List<SectionMeta>? = null

    @SerializedName("mag_statistics")
    @Expose
    val magStatistics: MagazineStatistics? = null

    @SerializedName("last-published-at")
    val lastPublishedAt: Long = 0

    /**
     * A missing key keeps false, but an explicit JSON null sets null, so callers can see three
     * states.
     */
    @SerializedName("release")
    @Expose
    val release: Boolean? = false

    @SerializedName("magazine_logo")
    @Expose
    val magazineLogo: String? = null

    @SerializedName("story")
    @Expose
    val story: Story? = null

}
