package com.garvefen.oxygen.models

import com.garvefen.oxygen.models.story.Story

/**
 * One story of a collection shown as a table, with the collection's slug, name and summary
 * repeated on every row.
 */
class BulkTableModel(
    private val slug: String?,
    private val outerCollectionName: String?,
    private val mSummary: String?,
    val story: Story?
) {

    fun getSlug(): String? {
        return slug
    }

    fun getOuterCollectionName(): String? {
        return outerCollectionName
    }

    fun getMSummary(): String? {
        return mSummary
    }
}
