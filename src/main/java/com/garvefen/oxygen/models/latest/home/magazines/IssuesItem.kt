/*
 * Gson maps each issue of a magazine into this class, with a nested cover image that holds only
 * its S3 key, and a PDF location.
 */
package com.garvefen.oxygen.models.latest.home.magazines

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.collection.PdfSourceKey

/**
 * One issue of a magazine.
 */
class IssuesItem {

    /**
     * Stays 0 when the key is absent, since Gson keeps the value set by the no-argument
     * constructor.
     */
    @SerializedName("collection-id")
    @Expose
    var collectionId: Int = 0

    @SerializedName("collection-slug")
    @Expose
    var collectionSlug: String? = null

    /**
     * Epoch milliseconds of the issue date.
     */
    @SerializedName("collection-date")
    @Expose
    var collectionDate: Long = 0

    @SerializedName("cover-image")
    @Expose
    val coverImage: CoverImage? = null

    @SerializedName("pdf-src-key")
    @Expose
    var pdfSrcKey: PdfSourceKey? = null

    class CoverImage {
        @SerializedName("cover-image-s3-key")
        @Expose
        var coverImageS3Key: String? = null
    }
}
