/*
 * Wraps a Retrofit EbookServiceApi in a shared singleton whose fetch methods return RxJava Single
 * calls for the landing page, a category and a single book. Each call passes the same fixed
 * leading arguments, plus the given id where there is one.
 */
package app.data.remote

import android.content.Context
import com.garvefen.vikatan.services.EbookServiceApi
import com.garvefen.vikatan.ui.main.models.ebook.EbookCategoryDetailModel
import com.garvefen.vikatan.ui.main.models.ebook.EbookLanding
import com.garvefen.vikatan.ui.main.models.ebook.EbookPreviewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class EbookRepository {

    companion object EbookRepositoryFactory {

        var instance: EbookRepository? = EbookRepository()
        /**
         * Null until getOrCreate runs; each call replaces it, so it holds whichever disposable was
         * passed last.
         */
        var compositeDisposable: CompositeDisposable? = null
        private var api: EbookServiceApi = RetrofitApiClient2.getRetrofit().create(EbookServiceApi::class.java)
        @Synchronized
        fun getOrCreate(mCompositeDisposable: CompositeDisposable): EbookRepository? {
            compositeDisposable = mCompositeDisposable
            // The instance is created eagerly above, so this branch only runs if something has set
            // instance back to null.
            if(instance == null) instance = EbookRepository()
            return instance
        }
    }
    fun fetchLanding(mContext : Context) : Single<EbookLanding> {
        return api.getEbookResponse("fbook", "home")
    }
    fun fetchCategoryDetail(mContext : Context, mCategoryId: String) : Single<EbookCategoryDetailModel> {
        return api.getEbookCategoryDetail("fbook", "book",mCategoryId)
    }
    fun fetchEbookDetail(mContext : Context, mBookId: String) : Single<EbookPreviewModel> {
        return api.getEbookDetail("fbook", "book",mBookId)
    }
}
