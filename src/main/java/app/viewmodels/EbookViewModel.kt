/*
 * Fetches ebook landing, category and book detail data through the EbookRepository obtained with
 * the inherited disposables, passing mApplication to each fetch.
 */
package app.viewmodels

import android.app.Application
import com.garvefen.vikatan.GarveFen
import app.data.remote.EbookRepository

class EbookViewModel(application: Application = GarveFen.instance) : BaseViewModel(application) {

    /**
     * getOrCreate's result is force-unwrapped, so a null return throws NullPointerException.
     */
    fun getEbookCategoryDetail(mCategoryId: String) =
        EbookRepository.getOrCreate(disposables)!!.fetchCategoryDetail(
            mApplication,
            mCategoryId
        )

    fun getEbookPreview(mBookId: String) =
        EbookRepository.getOrCreate(disposables)!!.fetchEbookDetail(
            mApplication, mBookId
        )

    fun getEbookLanding() = EbookRepository.getOrCreate(disposables)!!.fetchLanding(mApplication)
}
