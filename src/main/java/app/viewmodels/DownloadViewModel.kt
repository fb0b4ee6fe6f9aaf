/*
 * Starts download-limit checks and feedback submission through OtherServiceApiClient. Every method
 * calls initInstance with disposables2, a CompositeDisposable separate from the inherited
 * disposables, and returns the client call's result directly; the download calls pass mApplication
 * as context.
 */
package app.viewmodels

import android.app.Application
import android.content.Context
import com.garvefen.vikatan.GarveFen
import io.reactivex.disposables.CompositeDisposable
import app.data.remote.OtherServiceApiClient

class DownloadViewModel(application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    private var disposables2 = CompositeDisposable()

    /**
     * Reaches the after-download limit call, while updateDownloadLimit and checkDownloadLimit both
     * reach the before-download call with identical arguments.
     */
    fun requestDownloadLimit(mUserId: String, mCollectionId: String, mMagazineId: String, d_type: String) =
        OtherServiceApiClient.initInstance(disposables2)
            .getDownloadLimitAfterDownload(mApplication, mUserId, mCollectionId, mMagazineId, d_type)

    fun updateDownloadLimit(mUserId: String, mCollectionId: String, mMagazineId: String, d_type: String) =
        OtherServiceApiClient.initInstance(disposables2)
            .getDownloadLimitBeforeDownload(mApplication, mUserId, mCollectionId, mMagazineId, d_type)

    /**
     * Asks the before-download limit endpoint whether this user may download the item now.
     */
    fun checkDownloadLimit(mUserId: String, mCollectionId: String, mMagazineId: String, d_type: String) =
        OtherServiceApiClient.initInstance(disposables2)
            .getDownloadLimitBeforeDownload(mApplication, mUserId, mCollectionId, mMagazineId, d_type)

    /**
     * Uses the caller's mContext rather than mApplication, and sends appIssue alongside the
     * contact fields.
     */
    fun submitFeedback(
        mName: String,
        mEmail: String,
        mPhoneNumber: String,
        mComment: String,
        mContext: Context,
        appIssue: String
    ) = OtherServiceApiClient.initInstance(disposables2)
        .sendFeedback(mName, mEmail, mPhoneNumber, mComment, mContext, appIssue)
}
