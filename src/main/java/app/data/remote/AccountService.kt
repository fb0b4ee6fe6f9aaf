package app.data.remote

import android.content.Context
import analytics.AppConstants
import analytics.Encrypt
import app.models.TopicsResponse
import app.state.RequestParams
import com.google.gson.JsonObject
import com.garvefen.oxygen.models.StoryPayWallPingBackRequest
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.services.latest.IMagazineService
import com.garvefen.vikatan.services.LoginServiceApi
import com.garvefen.vikatan.subscribe.model.SingleIssueAccessResponse
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse
import com.garvefen.vikatan.ui.main.models.ForgotPasswordModel
import com.garvefen.vikatan.ui.main.models.InterestedTopicsModel
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.OfferActivationMessage
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Has no fields of its own; methods use the companion's shared proxies and values, or
 * RetrofitApiClient2 directly, so every instance sends through the same clients.
 */
class AccountService {


    fun getCoinCount(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.getCoinCount(jsonObject)
    }

    fun loginOrRegister(jsonObject: JsonObject): Single<LoginModel> {
        return loginApi.newLoginRegistrationAPI(jsonObject)
    }

    /**
     * The proxy here comes from a Retrofit obtained for the caller's baseUrl rather than the
     * shared loginApi, so the event goes to whatever host is passed; userId and aid travel
     * alongside data.
     */
    fun pingArticleEvent(
        userId: String,
        aid: String,
        data: JsonObject,
        baseUrl: String
    ): Single<JsonObject>{
        return RetrofitApiClient2.getRetrofit(baseUrl).create(LoginServiceApi::class.java)
            .pingVikatanArticleEvent(userId, aid, data)
    }
    /**
     * Same per-call baseUrl routing as pingArticleEvent, but without an article id.
     */
    fun pingEvent (
        userId: String,
        data: JsonObject,
        baseUrl: String
    ): Single<JsonObject>{
        return RetrofitApiClient2.getRetrofit(baseUrl).create(LoginServiceApi::class.java)
            .pingVikatanEvent(userId, data)
    }

    /**
     * Same routing as pingEvent, sent to the page-view endpoint instead.
     */
    fun pingEventPageView(
        userId: String,
        data: JsonObject,
        baseUrl: String
    ): Single<JsonObject>{
        return RetrofitApiClient2.getRetrofit(baseUrl).create(LoginServiceApi::class.java)
            .pingVikatanEvent_PageView(userId, data)
    }

    fun postSeriesRating(
        jsonObject: JsonObject,
        articleId: String
    ): Single<JsonObject> {
        return magazineService.postSeriesRatingReview(jsonObject, articleId)
    }

    /**
     * Only jsonObject is forwarded to registerNewUserEvolok.
     */
    fun registerEvolokUser(
        userId: String?,
        jsonObject: JsonObject
    ): Single<LoginModel> {
        return loginApi.registerNewUserEvolok(jsonObject)
    }

    fun saveInterestedTopics(
        mContext: Context,
        saveInterestedTopic: TopicsResponse,
        userId: String?
    ): Single<ActivateSubscriptionResponse> {
        // A null userId picks the overload without a user id, sending topics, the literal and the
        // Android id; otherwise userId goes between the literal and the Android id.
        return if (userId == null) {
            loginApi.saveInterestedTopics(
                saveInterestedTopic,
                "5.6.4.3",
                AppConstants.getAndroidId(
                    mContext
                )
            )
        } else {
            loginApi.saveInterestedTopics(
                saveInterestedTopic,
                "5.6.4.3",
                userId,
                AppConstants.getAndroidId(
                    mContext
                )
            )
        }
    }

    fun sendInstallReferrerDetails(mContext: Context, body: JsonObject): Single<JsonObject> {
        return loginApi.sendInstallReferrerDetails(body)
    }

    fun sendReferralCode(mContext: Context, body: JsonObject): Single<JsonObject> {
        return loginApi.sendReferralCode(body)
    }

    fun setPurchaseHistory(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.setPurchaseHistory(jsonObject)
    }

    fun updateEmail(
        username: String,
        email: String,
        mobile: String?,
        deviceId: String,
        altMobile: String?,
        deviceId1: String,
        appId: String,
        extra: String?,
        versionName: String,
        platformAndroid: String,
        androidOSVersion: String
    ): Single<LoginModel> {
        // Null mobile, altMobile and extra become empty strings, so all eleven values are always
        // sent; for example mobile = null goes out as "".
        return loginApi.setUpdateEmail(
            username,
            email,
            mobile ?: "",
            deviceId,
            altMobile ?: "",
            deviceId1,
            appId,
            extra ?: "",
            versionName,
            platformAndroid,
            androidOSVersion
        )
    }

    fun updateUserProfile(body: JsonObject): Single<LoginModel> {
        return loginApi.updateUserProfile(body)
    }

    fun validateCoupon(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.validateCoupon(jsonObject)
    }

    /**
     * Adds the literal, the Android id, the OS version from AppConstants and the companion's
     * deviceType to the phone number.
     */
    fun verifyMobileNumber(mContext: Context, mPhoneNumber: String): Single<LoginModel> {
        return loginApi.verifyMobileNumber(
            mPhoneNumber,
            "5.6.4.3",
            AppConstants.getAndroidId(mContext),
            AppConstants.getOsVersion(),
            deviceType
        )
    }


    fun getSettings(): Single<JsonObject> {
        return loginApi.callSettingsAPI()
    }

    fun changePassword(
        mContext: Context,
        userId: String,
        currentPassword: String,
        newPassword: String?
    ): Single<ForgotPasswordModel> {
        // newPassword!! throws NullPointerException before any request is made when newPassword is
        // null; both passwords pass through Encrypt.encodeBase64 before sending.
        return loginApi.changePassword(
            userId, Encrypt.encodeBase64(currentPassword),
            Encrypt.encodeBase64(newPassword!!), platform,
            "5.6.4.3", AppConstants.getAndroidId(mContext)
        )
    }

    fun createOrder(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.createOrder(jsonObject)
    }

    fun exitEvolokLogin(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.exitUserloginEvolokWithVid(jsonObject)
    }

    fun forgotPassword(
        mContext: Context,
        mEmailIdPhoneNumber: String,
        password: String?
    ): Single<ForgotPasswordModel> {
        // A non-null password selects forgotPassword with the encoded password; null selects
        // forgotPasswordWithEmailId, which sends the identifier with platform, literal and Android
        // id only.
        return if (password != null) {
            loginApi.forgotPassword(
                mEmailIdPhoneNumber,
                Encrypt.encodeBase64(password),
                platform,
                "5.6.4.3",
                AppConstants.getAndroidId(mContext)
            )
        } else {
            loginApi.forgotPasswordWithEmailId(
                mEmailIdPhoneNumber,
                platform,
                "5.6.4.3",
                AppConstants.getAndroidId(mContext)
            )
        }
    }

    /**
     * The platform parameter shadows the companion's platform, so the caller's value is sent here,
     * not the installation one.
     */
    fun getAudioCollectionAccessInfo(
        collectionId: String?,
        contentId: String?,
        platform: String,
        deviceID: String
    ): Single<UserAccessModel> {
        return magazineService.getAudioCollectionAccessInfo(
            collectionId,
            contentId,
            platform,
            deviceID
        )
    }

    /**
     * As in getAudioCollectionAccessInfo, platform and deviceID come from the caller rather than
     * the companion.
     */
    fun getUserStoryAccess(
        userId: String?,
        request: StoryPayWallPingBackRequest,
        platform: String,
        deviceID: String
    ): Single<UserAccessModel> {
        return magazineService.getUserStoryAccess(userId, request, platform, deviceID)
    }

    fun getFreeTrial(
        guid: String,
        deviceId: String,
        platformAndroid: String,
        versionName: String
    ): Single<LoginModel> {
        return loginApi.getFreeTrail(guid, deviceId, platformAndroid, versionName)
    }

    fun getGoogleAccessToken(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.getGoogleAccessToken(jsonObject)
    }

    fun getLoginResponse(mContext: Context, body: JsonObject): Single<LoginModel> {
        return loginApi.getLoginResponse(body)
    }

    /**
     * Returns a Flowable rather than a Single; offset and limit are passed through unchanged.
     */
    fun getMagazinesById(
        magazineId: Int,
        offset: Long,
        limit: Long
    ): Flowable<NewMagazineResponseModel> {
        return magazineService.getMagazinesById(magazineId, offset, limit)
    }

    fun getMyInterestedTopics(
        mContext: Context, userId: String?
    ): Single<InterestedTopicsModel> {
        // Null userId picks the overload without a user id; unlike saveInterestedTopics, a present
        // userId is appended after the Android id.
        return if (userId == null) {
            loginApi.getMyInterestedTopics(
                platform,
                "5.6.4.3",
                AppConstants.getAndroidId(mContext)
            )
        } else {
            loginApi.getMyInterestedTopics(
                platform,
                "5.6.4.3",
                AppConstants.getAndroidId(mContext),
                userId
            )
        }
    }

    fun getOrderDetails(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.getOrderDetails(jsonObject)
    }

    fun getPreferredPaymentDetails(jsonObject: JsonObject): Single<JsonObject> {
        return loginApi.getPreferredPaymentDetails(jsonObject)
    }

    /**
     * Uses getPlainRetrofit instead of the shared client, so this request does not go through
     * loginApi.
     */
    fun getPublicIp2(): Single<JsonObject> {
        return RetrofitApiClient2.getPlainRetrofit().create(LoginServiceApi::class.java).getPublicIp()
    }
    /**
     * Built from getRfmRetrofit on each call, separate from the client behind loginApi.
     */
    fun getRfmScore2(deviceId:String, userId: String): Single<JsonObject> {
        return RetrofitApiClient2.getRfmRetrofit().create(LoginServiceApi::class.java)
            .getRfmScore(deviceId, userId)
    }

    fun getSeriesCollectionRating(
        collectionId: String,
        userId: String?,
        reviewText: String?,
        versionName: String,
        platformAndroid: String,
        androidOSVersion: String
    ): Single<JsonObject> {
        return magazineService.getSeriesCollectionRating(
            collectionId,
            userId,
            reviewText,
            versionName,
            platformAndroid,
            androidOSVersion
        )
    }

    fun getSingleIssueAccess(jsonObject: JsonObject): Single<SingleIssueAccessResponse> {
        return loginApi.getSingleIssueAccess(jsonObject)
    }

    fun getSocialLogin(mContext: Context, body: JsonObject): Single<LoginModel> {
        return loginApi.getSocialLogin(body)
    }

    fun getSubscriptionOfferPlans(
        xauthcode: String,
        offercode: String,
        promoCode: JsonObject
    ): Single<SubscriptionHomeResponse> {
        return loginApi.getSubscriptionofferPlans(xauthcode, offercode, promoCode)
    }

    /**
     * Sends mUserId, platform, the literal and the Android id, in that order.
     */
    fun getSubscriptionEndDate(mContext: Context, mUserId: String): Single<JsonObject> {
        return loginApi.getSubscrptionEndDate(
            mUserId, platform,
            "5.6.4.3",
            AppConstants.getAndroidId(mContext)
        )
    }

    fun getTrialActivationMessage(
        mContext: Context,
        mUserId: String
    ): Single<OfferActivationMessage> {
        return loginApi.getTrialActivationMsg(
            mUserId,
            platform,
            "5.6.4.3",
            AppConstants.getAndroidId(mContext)
        )
    }

    /**
     * Initialized in declaration order: instance is constructed first, then the disposable, then
     * the two Retrofit proxies that every method shares for the life of the process.
     */
    companion object AccountServiceCompanion {
        private var instance: AccountService = AccountService()
        /**
         * Replaced on every getInstance call, so the value passed by the most recent caller is the
         * one held.
         */
        private var compositeDisposable: CompositeDisposable = CompositeDisposable()
        private var loginApi: LoginServiceApi =
            RetrofitApiClient2.getRetrofit().create(LoginServiceApi::class.java)
        private var magazineService: IMagazineService = RetrofitApiClient.getRetrofitApiClient()
            .create(IMagazineService::class.java)

        fun setCompositeDisposable(compositeDisposable: CompositeDisposable) {
            this.compositeDisposable = compositeDisposable
        }

        /**
         * Both values are read once when the companion initializes; if installationDetails or
         * either field is null, !! throws there, so installation details must be populated before
         * AccountService is touched.
         */
        val platform: String = RequestParams.installationDetails?.platform!!
        val deviceType: String = RequestParams.installationDetails?.deviceType!!

        /**
         * Synchronized on the companion so concurrent callers do not interleave; each call swaps
         * in the given disposable and returns the instance created at initialization.
         */
        @Synchronized
        fun getInstance(compositeDisposable: CompositeDisposable): AccountService {

            setCompositeDisposable(compositeDisposable)

            if (instance == null) {
                instance = AccountService()
            }

            return instance
        }
    }
}
