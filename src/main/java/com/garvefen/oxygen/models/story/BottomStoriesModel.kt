package com.garvefen.oxygen.models.story

import com.garvefen.oxygen.models.collection.AssociatedMetadata

/**
 * A block of stories shown below a story. type selects how it is shown, for example
 * "Bottom_foryou_stories" or "Bottom_topprime_stories".
 */
class BottomStoriesModel {
    var type: String? = null
    var slug: String? = null
    var collectionName: String? = null
    var summary: String? = null
    var collectionAssociatedMetadata: AssociatedMetadata? = null

    /**
     * The stories shown in the block.
     */
    var storyList: List<Story>? = null

    /**
     * The stories the story pager pages through when one of the block's stories is opened.
     */
    var totalstoryList: List<Story>? = null

    /**
     * All stories of the source collection, of which storyList shows a part.
     */
    var storyList_all: List<Story>? = null

    var mMagazineId: Int? = null
    var mEntityId: String? = null
    var mIsCollectionAccessGranted: Boolean? = null
}
