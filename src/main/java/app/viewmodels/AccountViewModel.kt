package app.viewmodels

import analytics.AppConstants
import android.app.Application
import android.content.Context
import app.data.remote.AccountService
import app.data.remote.EvolokServiceRepository
import app.models.TopicsResponse
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.SingleIssueAccessResponse
import com.garvefen.vikatan.ui.main.models.ForgotPasswordModel
import com.garvefen.vikatan.ui.main.models.InterestedTopicsModel
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Account, sign-in and purchase calls of the sign-in and subscription screens. Each call returns
 * the unsubscribed request; nothing is sent until the caller subscribes.
 */
class AccountViewModel @JvmOverloads constructor(
    application: Application = GarveFen.mInstance
) : BaseViewModel(application) {

    private val accountService: AccountService
        get() = AccountService.getInstance(disposables)

    private val evolokService: EvolokServiceRepository
        get() = EvolokServiceRepository.getOrCreate(disposables)!!

    /**
     * Signs in with the account details in [body]; [authHeader] is the caller's request token.
     */
    fun login(authHeader: String, body: JsonObject): Single<LoginModel> =
        accountService.registerEvolokUser(authHeader, body)

    /**
     * Checks an email or mobile number; the answer's action says whether to sign in or verify.
     */
    fun checkSubscription(authHeader: String, body: JsonObject): Single<LoginModel> =
        accountService.registerEvolokUser(authHeader, body)

    fun otpLogin(authToken: String, body: JsonObject): Single<LoginModel> =
        accountService.registerEvolokUser(authToken, body)

    fun loginWithJson(body: JsonObject): Single<LoginModel> = accountService.loginOrRegister(body)

    /**
     * Email and password sign-in.
     */
    fun socialLogin(body: JsonObject): Single<LoginModel> =
        accountService.getLoginResponse(mApplication, body)

    /**
     * Sign-in or sign-up with a Google or Facebook account.
     */
    fun signUp(body: JsonObject): Single<LoginModel> =
        accountService.getSocialLogin(mApplication, body)

    fun getGoogleAccessToken(body: JsonObject): Single<JsonObject> =
        accountService.getGoogleAccessToken(body)

    fun googleLogin(body: JsonObject): Single<JsonObject> = accountService.getGoogleAccessToken(body)

    fun createSession(guid: String, deviceId: String, platform: String, version: String): Single<LoginModel> =
        accountService.getFreeTrial(guid, deviceId, platform, version)

    fun fetchLoginEvent(guid: String, deviceId: String, platform: String, version: String): Single<LoginModel> =
        accountService.getFreeTrial(guid, deviceId, platform, version)

    fun refreshSession(token: String, deviceId: String, platform: String, version: String): Single<LoginModel> =
        accountService.getFreeTrial(token, deviceId, platform, version)

    /**
     * Null [mobileNumber], [password] or [referralCode] is sent as an empty value.
     */
    fun registerUser(
        username: String,
        email: String,
        password: String?,
        deviceId: String,
        mobileNumber: String?,
        deviceId1: String,
        appId: String,
        referralCode: String?,
        versionName: String,
        platformAndroid: String,
        androidOSVersion: String
    ): Single<LoginModel> = accountService.updateEmail(
        username, email, password, deviceId, mobileNumber, deviceId1, appId, referralCode,
        versionName, platformAndroid, androidOSVersion
    )

    fun verifyOtp(body: JsonObject): Single<LoginModel> = accountService.updateUserProfile(body)

    fun changePassword(userId: String, currentPassword: String, newPassword: String?): Single<ForgotPasswordModel> =
        accountService.changePassword(mApplication, userId, currentPassword, newPassword)

    /**
     * With a [password], sets it as the new password of [emailOrPhone]; without one, asks for a
     * reset message.
     */
    fun forgotPassword(emailOrPhone: String, password: String?): Single<ForgotPasswordModel> =
        accountService.forgotPassword(mApplication, emailOrPhone, password)

    fun getInterestedTopics(userId: String?): Single<InterestedTopicsModel> =
        accountService.getMyInterestedTopics(mApplication, userId)

    /**
     * Saves the topic choices of [userId], or of this device when there is no user.
     */
    fun syncDevice(topics: TopicsResponse, userId: String?): Single<ActivateSubscriptionResponse> =
        accountService.saveInterestedTopics(mApplication, topics, userId)

    /**
     * Sends the install referrer details of this install.
     */
    fun syncDevice(context: Context, body: JsonObject): Single<JsonObject> =
        accountService.sendInstallReferrerDetails(context, body)

    fun getUserCoins(body: JsonObject): Single<JsonObject> = accountService.getCoinCount(body)

    fun getCoinsByUid(body: JsonObject): Single<JsonObject> = accountService.getCoinCount(body)

    fun createOrder(body: JsonObject): Single<JsonObject> = accountService.createOrder(body)

    /**
     * Creates the order of a magazine subscription.
     */
    fun updateProfile(body: JsonObject): Single<JsonObject> = accountService.createOrder(body)

    /**
     * Creates the order of a paywall purchase.
     */
    fun requestPasswordReset(body: JsonObject): Single<JsonObject> = accountService.createOrder(body)

    fun getSubscriptionPlans(body: JsonObject): Single<JsonObject> = accountService.getOrderDetails(body)

    fun getPreferredPayment(body: JsonObject): Single<JsonObject> =
        accountService.getPreferredPaymentDetails(body)

    fun validateSubscription(body: JsonObject): Single<JsonObject> =
        accountService.getPreferredPaymentDetails(body)

    fun validateCoupon(body: JsonObject): Single<JsonObject> = accountService.validateCoupon(body)

    fun checkIssueAccess(body: JsonObject): Single<SingleIssueAccessResponse> =
        accountService.getSingleIssueAccess(body)

    /**
     * Whether the user named by [authCode] may play the collection [collectionId].
     */
    fun getUserAccess(authCode: String?, collectionId: String?, context: Context): Single<UserAccessModel> =
        accountService.getAudioCollectionAccessInfo(
            authCode, collectionId, AccountService.platform, AppConstants.getAndroidId(context)
        )

    fun checkCollectionAccess(authCode: String?, collectionId: String?, context: Context): Single<UserAccessModel> =
        getUserAccess(authCode, collectionId, context)

    fun getPaywallDetails(siteId: String?, domainId: String?, session: String?, body: JsonObject): Flowable<PaywallResponseModel> =
        evolokService.fetchSubscriptionData(siteId, domainId, session, body)

    /**
     * Reports a page view to the paywall service; the answer says whether access is allowed. The
     * thirty values go positionally, in the order of EvolokServiceRepository.sendArticleEvent.
     */
    fun trackEvolokEvent(
        url: String,
        isNewSession: Boolean,
        publisher: String,
        title: String,
        section: String,
        author: String,
        tags: String,
        contentType: String,
        platform: String,
        category: String,
        session: String,
        siteId: String,
        domainId: String,
        duration: Long,
        contentId: String,
        subCategory: String,
        referrer: String,
        pageType: String,
        campaign: String,
        keywords: String,
        site: String,
        source: String,
        medium: String,
        campaignName: String,
        userSegment: String,
        storyType: String,
        language: String,
        city: String,
        country: String,
        appVersion: String
    ): Single<JsonObject> = evolokService.sendArticleEvent(
        url, isNewSession, publisher, title, section, author, tags, contentType, platform,
        category, session, siteId, domainId, duration, contentId, subCategory, referrer, pageType,
        campaign, keywords, site, source, medium, campaignName, userSegment, storyType, language,
        city, country, appVersion
    )
}
