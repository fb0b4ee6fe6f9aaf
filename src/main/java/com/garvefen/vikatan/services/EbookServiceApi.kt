package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.ebook.EbookCategoryDetailModel
import com.garvefen.vikatan.ui.main.models.ebook.EbookLanding
import com.garvefen.vikatan.ui.main.models.ebook.EbookPreviewModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * E-book store calls. Each one names the module and view it asks for, e.g. module "fbook" with
 * view "home" for the landing page.
 */
interface EbookServiceApi {

    @GET("api/vikatan/v1/ebooks")
    fun getEbookResponse(
        @Query("module") module: String,
        @Query("view") view: String
    ): Single<EbookLanding>

    @GET("api/vikatan/v1/ebooks/categories/{categoryId}")
    fun getEbookCategoryDetail(
        @Query("module") module: String,
        @Query("view") view: String,
        @Path("categoryId") categoryId: String
    ): Single<EbookCategoryDetailModel>

    @GET("api/vikatan/v1/ebooks/{bookId}")
    fun getEbookDetail(
        @Query("module") module: String,
        @Query("view") view: String,
        @Path("bookId") bookId: String
    ): Single<EbookPreviewModel>
}
