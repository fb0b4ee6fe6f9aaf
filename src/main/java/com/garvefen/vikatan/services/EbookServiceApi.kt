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

    /** Callers name the module and view first; Retrofit takes a path parameter only before the query ones. */
    fun getEbookCategoryDetail(module: String, view: String, categoryId: String): Single<EbookCategoryDetailModel> =
        getEbookCategory(categoryId, module, view)

    @GET("api/vikatan/v1/ebooks/categories/{categoryId}")
    fun getEbookCategory(
        @Path("categoryId") categoryId: String,
        @Query("module") module: String,
        @Query("view") view: String
    ): Single<EbookCategoryDetailModel>

    fun getEbookDetail(module: String, view: String, bookId: String): Single<EbookPreviewModel> =
        getEbook(bookId, module, view)

    @GET("api/vikatan/v1/ebooks/{bookId}")
    fun getEbook(
        @Path("bookId") bookId: String,
        @Query("module") module: String,
        @Query("view") view: String
    ): Single<EbookPreviewModel>
}
