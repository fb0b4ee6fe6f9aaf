/*
 * Holds the data for one row of a collection list as read-only values. A caller creates
 * CollectionInnerListBuilder, sets only the fields its row kind uses through the setters, then
 * calls buildCollectionInnerListModel, which hands the builder to the private constructor. Each
 * property copies its builder field once, at that moment, so reassigning fields on a reused
 * builder does not change models already built. The lists are not copied, though: storyList,
 * collectionItemList and authors are the same objects the caller passed in, so changing those
 * lists later shows up in the model.
 */
package com.garvefen.oxygen.models

import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story

/**
 * One row of a collection screen. outerViewHolderType picks the row's holder and, for rows that
 * hold a horizontal list, innerViewHolderType picks the holder of each list item. Rows are built
 * with CollectionInnerListBuilder.
 */
class CollectionInnerListModel private constructor(builder: CollectionInnerListBuilder) {

    /**
     * 0 is also the builder default, so a type that was never set cannot be told apart from an
     * explicit 0.
     */
    val outerViewHolderType: Int = builder.outerViewHolderType
    val innerViewHolderType: Int = builder.innerViewHolderType
    val recyclerViewColor: Int = builder.recyclerViewColor
    val associatedMetadata: AssociatedMetadata? = builder.associatedMetadata
    val outerCollectionName: String? = builder.outerCollectionName
    val mOuterCollectionSlug: String? = builder.outerCollectionSlug
    /**
     * Has a platform type, like the id of the Java model this class replaces; it is set on the
     * author rows that need it.
     */
    val outercollectionId = String::class.java.cast(builder.outerCollectionId)
    val mMetaData: Metadata? = builder.metaData
    /**
     * Nullable, so an unset count (null) stays distinct from a count of 0.
     */
    val mTotalItemCount: Int? = builder.totalItemCount
    val summary: String? = builder.summary
    val story: Story? = builder.story
    /**
     * Never null, because it defaults to an empty list and setStoryList takes only a non-null
     * list.
     */
    val storyList: ArrayList<Story> = builder.storyList
    val collectionItem: CollectionItem? = builder.collectionItem
    val collectionItemList: ArrayList<CollectionItem>? = builder.collectionItemList
    val authors: List<Author>? = builder.authorList
    /**
     * Stored as given; nothing here checks or clamps its range.
     */
    val viewWidthPercentage: Double = builder.viewWidthPercentage
    val trendingStoryNumber: Int = builder.trendingStoryNumber
    /**
     * Null means the builder never set it, which differs from false, so Kotlin callers must
     * compare with true.
     */
    val isTrendingCollection: Boolean? = builder.trendingCollection
    val isVideoCollection: Boolean? = builder.videoCollection

    /**
     * Every setter returns the builder, so calls can be chained. Fields left unset keep their
     * defaults: types 0, width 0.0, an empty story list and null for the rest.
     */
    class CollectionInnerListBuilder {
        /**
         * Internal, so the model's constructor can read these fields, while code outside the
         * module changes them only through the setters.
         */
        internal var outerViewHolderType: Int = 0
        internal var innerViewHolderType: Int = 0
        internal var recyclerViewColor: Int = 0
        internal var associatedMetadata: AssociatedMetadata? = null
        internal var outerCollectionName: String? = null
        internal var outerCollectionSlug: String? = null
        internal var outerCollectionId: String? = null
        internal var metaData: Metadata? = null
        internal var totalItemCount: Int? = null
        internal var summary: String? = null
        internal var story: Story? = null
        internal var storyList: ArrayList<Story> = ArrayList()
        internal var collectionItem: CollectionItem? = null
        internal var collectionItemList: ArrayList<CollectionItem>? = null
        internal var authorList: List<Author>? = null
        internal var viewWidthPercentage: Double = 0.0
        internal var trendingStoryNumber: Int = 0
        internal var trendingCollection: Boolean? = null
        internal var videoCollection: Boolean? = null

        fun setOuterViewHolderType(type: Int) = apply { outerViewHolderType = type }

        fun setInnerViewHolderType(type: Int) = apply { innerViewHolderType = type }

        fun setRecyclerViewColor(color: Int) = apply { recyclerViewColor = color }

        fun setAssociatedMetadata(metadata: AssociatedMetadata?) = apply { associatedMetadata = metadata }

        fun setOuterCollectionName(name: String?) = apply { outerCollectionName = name }

        fun setOuterCollectionSlug(slug: String?) = apply { outerCollectionSlug = slug }

        fun setOuterCollectionId(id: String?) = apply { outerCollectionId = id }

        fun setMetaData(metadata: Metadata?) = apply { metaData = metadata }

        fun setTotalItemCount(count: Int?) = apply { totalItemCount = count }

        fun setSummary(text: String?) = apply { summary = text }

        fun setStory(item: Story?) = apply { story = item }

        fun setStoryList(stories: ArrayList<Story>) = apply { storyList = stories }

        fun setCollectionItem(item: CollectionItem?) = apply { collectionItem = item }

        fun setCollectionItemList(items: ArrayList<CollectionItem>?) = apply { collectionItemList = items }

        fun setAuthorList(authors: List<Author>?) = apply { authorList = authors }

        fun setViewWidthPercentage(percentage: Double) = apply { viewWidthPercentage = percentage }

        fun setTrendingStoryNumber(number: Int) = apply { trendingStoryNumber = number }

        /**
         * Despite its name, this sets trendingCollection and returns the builder, as the other
         * setters do.
         */
        fun isTrendingCollection(trending: Boolean?) = apply { trendingCollection = trending }

        fun isVideoCollection(video: Boolean?) = apply { videoCollection = video }

        /**
         * Can be called more than once, and each call makes a new model from the builder's current
         * fields. Unset fields are not checked.
         */
        fun buildCollectionInnerListModel(): CollectionInnerListModel {
            return CollectionInnerListModel(this)
        }
    }
}
