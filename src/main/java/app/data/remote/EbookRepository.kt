package app.data.remote

import android.content.Context
import com.garvefen.vikatan.services.EbookServiceApi
import com.garvefen.vikatan.ui.main.models.ebook.EbookCategoryDetailModel
import com.garvefen.vikatan.ui.main.models.ebook.EbookLanding
import com.garvefen.vikatan.ui.main.models.ebook.EbookPreviewModel
import qk.o_2
import tk.a_2

class EbookRepository {

    companion object EbookRepositoryFactory {

        var instance: EbookRepository? = EbookRepository()
        var compositeDisposable: a_2? = null
        /**
         * Created once when the companion initializes. Every instance shares this api.
         */
        private var api: EbookServiceApi = RetrofitApiClient2.getRetrofit().b(EbookServiceApi::class.java)
        /**
         * Each call replaces compositeDisposable with its argument, so the latest caller's value
         * is kept. The repository instance itself is shared.
         */
        @Synchronized
        fun getOrCreate(mCompositeDisposable: a_2): EbookRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = EbookRepository()
            return instance
        }
    }
    fun fetchLanding(mContext : Context) : o_2<EbookLanding> {
        return api.getEbookResponse("fbook", "home")
    }
    fun fetchCategoryDetail(mContext : Context, mCategoryId: String) : o_2<EbookCategoryDetailModel> {
        return api.getEbookCategoryDetail("fbook", "book",mCategoryId)
    }
    fun fetchEbookDetail(mContext : Context, mBookId: String) : o_2<EbookPreviewModel> {
        return api.getEbookDetail("fbook", "book",mBookId)
    }
}
