/*
 * Carries one collection's display data: title, optional lead story, dates, metadata,
 * breaking-news data and an optional list of CollectionItemModel entries, all nullable and fixed
 * at construction.
 */
package app.collection

import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.BreakingNewsModel
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story

class CollectionDetail(
    val title:String?,
    val story:Story?,
    val slug:String?,
    val summary:String?,
    val associatedMetadata: AssociatedMetadata?,
    val collectionDate:String?,
    val subheading:String?,
    val items: ArrayList<CollectionItemModel>?,
    val breakingNews: BreakingNewsModel?,
    val metadata: Metadata?,
    val totalCount:Int?
)
