/*
 * Sends FCM token registration, download-limit checks and feedback to a Retrofit service built on
 * the API base URL, adding the installation platform, a fixed version string and the Android id to
 * each request. The companion creates the service and the single instance when it first
 * initializes, and both getInstance and initInstance return that same object. Because platform is
 * read from RequestParams during that initialization, installation details must exist before the
 * class is first used.
 */
package app.data.remote

import analytics.AppConstants
import android.content.Context
import app.state.RequestParams
import com.garvefen.vikatan.services.VikatanOtherServiceApi
import com.garvefen.vikatan.ui.main.models.DownloadLimitModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class OtherServiceApiClient {

    companion object {
        private val otherServiceApi: VikatanOtherServiceApi
        private var instance: OtherServiceApiClient
        @Synchronized
        fun getInstance(): OtherServiceApiClient {
            return instance
        }
        @Synchronized
         fun initInstance(mCompositeDisposable:CompositeDisposable):OtherServiceApiClient{
            compositeDisposable = mCompositeDisposable
            return instance
        }
        var compositeDisposable= CompositeDisposable()
        /**
         * Runs before the init block, in declaration order; if installationDetails or its platform
         * is null, the !! throws and the class cannot initialize.
         */
        private val platform =RequestParams.installationDetails?.platform!!
        private val deviceType =RequestParams.installationDetails?.deviceType!!


        init {

            otherServiceApi = RetrofitApiClient.createApiRetrofit().
                    create(VikatanOtherServiceApi::class.java)
            instance = OtherServiceApiClient()

        }
    }



    fun addFcmToken(mContext: Context, userId:String?, fcmToken:String?, siteId:String?, sectionId:String?, OS:Int, appVersionCode:Int, isEnabled:Boolean, newsLetter:String?, lang:String?, startTime:Long, endTime:Long): Completable{
        // Arguments are positional, so this order must follow addFCMToken's parameter list; the
        // Android id is looked up from the context on every call.
        return otherServiceApi.addFCMToken(AppConstants.getAndroidId(mContext),userId,fcmToken,siteId,sectionId,Companion.platform,"5.6.4.3",OS,appVersionCode,isEnabled,newsLetter,lang,startTime,endTime)
    }

    fun getDownloadLimitAfterDownload(mContext: Context,mUserId: String,mCollectionId: String,mMagazineId: String,d_type: String): Single<DownloadLimitModel> {
        return otherServiceApi.getDownloadLimitAfterDownload(mUserId,mCollectionId,mMagazineId, Companion.platform,"5.6.4.3",AppConstants.getAndroidId(mContext),d_type)
    }

    /**
     * Differs from the after-download call only in the endpoint it hits; both send the same
     * arguments in the same order.
     */
    fun getDownloadLimitBeforeDownload(mContext: Context,mUserId: String,mCollectionId: String,mMagazineId: String,d_type: String): Single<DownloadLimitModel> {
        return otherServiceApi.getDownloadLimitBeforeDownload(mUserId,mCollectionId,mMagazineId, Companion.platform,"5.6.4.3",AppConstants.getAndroidId(mContext),d_type)
    }

    fun sendFeedback(mName: String,mEmail: String,mPhoneNumber: String,mComments: String,mContext: Context,appIssue: String): Single<DownloadLimitModel> {
        return otherServiceApi.sendFeedback(mName,mEmail,mPhoneNumber,mComments, Companion.platform,"5.6.4.3",AppConstants.getAndroidId(mContext),appIssue)
    }

}
