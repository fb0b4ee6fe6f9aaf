/*
 * Gives login, account, subscription, paywall and article-tracking screens one place to start
 * their network requests. Every method takes a shared instance through getInstance(disposables),
 * from AccountService for most calls and from EvolokServiceRepository, EvolokLoginRepository or
 * ArticleTrackingRepository for the rest, and passes that call's result straight back with no
 * mapping, threading or subscription of its own. The inherited disposables container is the one
 * BaseViewModel disposes in onCleared. Method names often differ from the delegate they reach, so
 * the comments name the delegate; read that to know which request runs.
 */
package app.viewmodels

import android.app.Application
import android.content.Context
import analytics.AppConstants
import app.data.remote.AccountService
import app.data.remote.EvolokServiceRepository
import app.models.TopicsResponse
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.SingleIssueAccessResponse
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse
import com.garvefen.vikatan.ui.main.models.ForgotPasswordModel
import com.garvefen.vikatan.ui.main.models.InterestedTopicsModel
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.OfferActivationMessage
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import installation.InstallationDetailsStore
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.Single
import repository.ArticleTrackingRepository
import app.data.remote.EvolokLoginRepository

class LoginViewModel @JvmOverloads constructor(
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    /**
     * Read once at construction and force-unwrapped, so building this view model throws
     * NullPointerException when installation details or their platform are null; only
     * getUserAccess uses it.
     */
    private val platform: String = InstallationDetailsStore.installationDetails?.platform!!

    fun fetchOfferActivation(
        mContext: Context,
        mUserID: String
    ): Single<OfferActivationMessage> {
        // Asks AccountService.getTrialActivationMessage for this user's offer activation message,
        // using the caller's context.
        return AccountService.getInstance(disposables).getTrialActivationMessage(mContext, mUserID)
    }

    fun updateProfile(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.getCoinCount.
        return AccountService.getInstance(disposables).getCoinCount(jsonObject)
    }

    fun updatePurchaseHistory(jsonObject: JsonObject): Single<JsonObject> {
        // Forwards to setPurchaseHistory, the same call postPreferences makes with the same
        // argument type.
        return AccountService.getInstance(disposables).setPurchaseHistory(jsonObject)
    }

    fun loginWithJson(jsonObject: JsonObject): Single<LoginModel> {
        // Posts the body to AccountService.loginOrRegister and yields a LoginModel.
        return AccountService.getInstance(disposables).loginOrRegister(jsonObject)
    }

    fun activateTopicSubscription(
        mMyInterestedTopic: TopicsResponse,
        userId: String?
    ): Single<ActivateSubscriptionResponse> {
        // Saves the chosen topics through saveInterestedTopics with mApplication as context;
        // userId may be null.
        return AccountService.getInstance(disposables)
            .saveInterestedTopics(mApplication, mMyInterestedTopic, userId)
    }

    fun syncDevice(mContext: Context, body: JsonObject): Single<JsonObject> {
        // Sends the body via sendInstallReferrerDetails.
        return AccountService.getInstance(disposables).sendInstallReferrerDetails(mContext, body)
    }

    fun submitFeedback(mContext: Context, body: JsonObject): Single<JsonObject> {
        // Sends the body via AccountService.sendReferralCode with the caller's context.
        return AccountService.getInstance(disposables).sendReferralCode(mContext, body)
    }

    fun sendArticleEvent(
        articleId: String,
        isFree: Boolean,
        site: String,
        section: String,
        category: String,
        tags: String,
        article_url: String,
        content_type: String,
        channel: String,
        title: String,
        evSs: String,
        evSid: String,
        evDid: String,
        timestamp: Long,
        magazineId: String,
        magazineName: String,
        magazineEnName: String,
        pType: String,
        issueName: String,
        issueDate: String,
        brand: String,
        authors: String,
        thumbnail_url: String,
        publishDate: String,
        lastModifiedDate: String,
        storyTemplate: String,
        magazineCoverImage: String,
        geoCity: String,
        geoCountry: String,
        appVersion: String
    ): Single<JsonObject> {
        // Forwards all 30 values positionally to EvolokServiceRepository.sendArticleEvent; most
        // are Strings, so swapping two still compiles, and the order here must match the
        // repository's parameter order.
        return EvolokServiceRepository.getInstance(
            disposables
        ).sendArticleEvent(
            articleId,
            isFree,
            site,
            section,
            category,
            tags,
            article_url,
            content_type,
            channel,
            title,
            evSs,
            evSid,
            evDid,
            timestamp,
            magazineId,
            magazineName,
            magazineEnName,
            pType,
            issueName,
            issueDate,
            brand,
            authors,
            thumbnail_url,
            publishDate,
            lastModifiedDate,
            storyTemplate,
            magazineCoverImage,
            geoCity,
            geoCountry,
            appVersion
        )
    }

    fun postPreferences(jsonObject: JsonObject): Single<JsonObject> {
        // Reaches setPurchaseHistory, identical to updatePurchaseHistory.
        return AccountService.getInstance(disposables).setPurchaseHistory(jsonObject)
    }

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
    ): Single<LoginModel> {
        // Forwards the eleven values in order to AccountService.updateEmail; deviceId and
        // deviceId1 are separate String parameters, so they can be swapped without a compile
        // error, and password, mobileNumber and referralCode may be null.
        return AccountService.getInstance(disposables)
            .updateEmail(
                username,
                email,
                password,
                deviceId,
                mobileNumber,
                deviceId1,
                appId,
                referralCode,
                versionName,
                platformAndroid,
                androidOSVersion
            )
    }

    fun verifyOtp(body: JsonObject): Single<LoginModel> {
        // Sends the body to AccountService.updateUserProfile and yields a LoginModel.
        return AccountService.getInstance(disposables).updateUserProfile(body)
    }

    fun getAppConfig(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.validateCoupon.
        return AccountService.getInstance(disposables).validateCoupon(jsonObject)
    }

    fun loginWithMobile(mMobileNumber: String): Single<LoginModel> {
        // Calls verifyMobileNumber with mApplication as context.
        return AccountService.getInstance(disposables)
            .verifyMobileNumber(mApplication, mMobileNumber)
    }

    fun getSettings(): Single<JsonObject> {
        // Takes no input and returns AccountService.getSettings as is.
        return AccountService.getInstance(disposables).getSettings()
    }

    fun changePassword(
        userId: String,
        currentPassword: String,
        mNewPassword: String?
    ): Single<ForgotPasswordModel> {
        // Calls AccountService.changePassword with mApplication; the new password may be null
        // while the current one may not.
        return AccountService.getInstance(disposables)
            .changePassword(
                mApplication,
                userId,
                currentPassword,
                mNewPassword
            )
    }

    fun requestPasswordReset(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.createOrder.
        return AccountService.getInstance(disposables).createOrder(jsonObject)
    }

    fun loginWithAuthCode(
        authcode: String,
        jsonObject: JsonObject
    ): Single<LoginModel> {
        // Calls registerEvolokUser with the auth code and body.
        return AccountService.getInstance(disposables).registerEvolokUser(authcode, jsonObject)
    }

    fun verifyAccount(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.exitEvolokLogin.
        return AccountService.getInstance(disposables).exitEvolokLogin(jsonObject)
    }

    fun forgotPassword(
        mEmailIdPhoneNumber: String,
        type: String?
    ): Single<ForgotPasswordModel> {
        // Calls AccountService.forgotPassword with mApplication; type may be null.
        return AccountService.getInstance(disposables)
            .forgotPassword(mApplication, mEmailIdPhoneNumber, type)
    }

    fun loginWithGuid(
        guid: String,
        deviceId: String,
        platformAndroid: String,
        versionName: String
    ): Single<LoginModel> {
        // Calls AccountService.getFreeTrial with the four strings in the same order.
        return AccountService.getInstance(disposables)
            .getFreeTrial(guid, deviceId, platformAndroid, versionName)
    }

    fun getUserAccess(
        xAuthCode: String?,
        packageName: String?,
        mContext: Context
    ): Single<UserAccessModel> {
        // Adds platform from construction and the device's Android ID from
        // AppConstants.getAndroidId(mContext), the only use of mContext, then calls
        // getAudioCollectionAccessInfo.
        return AccountService.getInstance(
            disposables
        ).getAudioCollectionAccessInfo(
            xAuthCode,
            packageName,
            platform,
            AppConstants.getAndroidId(mContext)
        )
    }

    fun checkSubscription(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.getGoogleAccessToken.
        return AccountService.getInstance(disposables).getGoogleAccessToken(jsonObject)
    }

    fun socialLogin(body: JsonObject): Single<LoginModel> {
        // Calls getLoginResponse with mApplication and the body.
        return AccountService.getInstance(disposables).getLoginResponse(mApplication, body)
    }

    /**
     * page is an Int but pageSize is a Long. Both go through unchanged, and this returns Flowable
     * rather than the Single used by most calls here.
     */
    fun getMagazines(
        page: Int,
        pageSize: Long,
        timeStamp: Long
    ): Flowable<NewMagazineResponseModel> {
        // Delegates to AccountService.getMagazinesById.
        return AccountService.getInstance(disposables).getMagazinesById(page, pageSize, timeStamp)
    }


    fun getInterestedTopics(userId: String?): Single<InterestedTopicsModel> {
        // Calls getMyInterestedTopics with mApplication; userId may be null.
        return AccountService.getInstance(disposables)
            .getMyInterestedTopics(mApplication, userId)
    }

    fun getSubscriptionPlans(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.getOrderDetails.
        return AccountService.getInstance(disposables).getOrderDetails(jsonObject)
    }

    fun validateSubscription(jsonObject: JsonObject): Single<JsonObject> {
        // Sends the body to AccountService.getPreferredPaymentDetails.
        return AccountService.getInstance(disposables).getPreferredPaymentDetails(jsonObject)
    }

    fun checkIssueAccess(jsonObject: JsonObject): Single<SingleIssueAccessResponse> {
        // Sends the body to AccountService.getSingleIssueAccess, the only call here typed
        // SingleIssueAccessResponse.
        return AccountService.getInstance(disposables).getSingleIssueAccess(jsonObject)
    }

    fun getPaywallDetails(
        xAuthCode: String?,
        offerCode: String?,
        promoCode: String?,
        data: JsonObject
    ): Flowable<PaywallResponseModel> {
        // Uses EvolokServiceRepository.fetchSubscriptionData and returns a Flowable; the three
        // codes may be null, data may not.
        return EvolokServiceRepository.getInstance(
            disposables
        ).fetchSubscriptionData(xAuthCode, offerCode, promoCode, data)
    }

    fun applyPromoCode(
        xauthcode: String,
        offercode: String,
        promo_code: JsonObject
    ): Single<SubscriptionHomeResponse> {
        // Calls AccountService.getSubscriptionOfferPlans; promo_code is a JsonObject body rather
        // than a string.
        return AccountService.getInstance(disposables)
            .getSubscriptionOfferPlans(xauthcode, offercode, promo_code)
    }

    fun getUserDetails(mContext: Context, mUserID: String): Single<JsonObject> {
        // Calls AccountService.getSubscriptionEndDate with the caller's context and user ID.
        return AccountService.getInstance(disposables).getSubscriptionEndDate(mContext, mUserID)
    }

    /**
     * Calls EvolokLoginRepository.fetchUserProfile; email and mobile may each be null, and the
     * return type is inferred from the repository.
     */
    fun login(email: String?, mobile: String?) =
        EvolokLoginRepository.getInstance(disposables).fetchUserProfile(email, mobile);

    /**
     * Posts the body to EvolokLoginRepository.login.
     */
    fun signUp(jsonObject: JsonObject) = EvolokLoginRepository.getInstance(disposables).login(jsonObject);

    /**
     * Calls requestOneTimePassword with the body and emailormobileHeader.
     */
    fun verifyEmailOrMobile(jsonObject: JsonObject, emailormobileHeader: String) =
        EvolokLoginRepository.getInstance(disposables)
            .requestOneTimePassword(jsonObject, emailormobileHeader);

    /**
     * Calls EvolokLoginRepository.searchMobileNumber with the number.
     */
    fun sendMobileOtp(mobileNumber: String) =
        EvolokLoginRepository.getInstance(disposables)
            .searchMobileNumber(mobileNumber);


    /**
     * Calls EvolokLoginRepository.searchUser with the address.
     */
    fun sendEmailOtp(emailAddress: String) =
        EvolokLoginRepository.getInstance(disposables)
            .searchUser(emailAddress);

    /**
     * Calls linkSocialAccount; token and id may be null while socialNetwork and the body may not.
     */
    fun loginWithSocialNetwork(
        socialNetwork: String,
        token: String?,
        id: String?,
        jsonObject: JsonObject
    ) = EvolokLoginRepository.getInstance(disposables)
        .linkSocialAccount(socialNetwork, token, id, jsonObject);

    /**
     * Calls EvolokLoginRepository.logoutSession with ev_ssid.
     */
    fun getUserSession(ev_ssid: String) =
        EvolokLoginRepository.getInstance(disposables).logoutSession(ev_ssid);

    /**
     * Forwards the same 30 fields as sendArticleEvent in the same order, with isLoggedIn and
     * timeSpent in the places of isFree and timestamp, to
     * ArticleTrackingRepository.sendArticleViewEvent.
     */
    fun trackArticleView(
        articleId: String,
        isLoggedIn: Boolean,
        site: String,
        section: String,
        category: String,
        tags: String,
        article_url: String,
        content_type: String,
        channel: String,
        title: String,
        evSs: String,
        evSid: String,
        evDid: String,
        timeSpent: Long,
        magazineId: String,
        magazineName: String,
        magazineEnName: String,
        pType: String,
        issueName: String,
        issueDate: String,
        brand: String,
        authors: String,
        thumbnail_url: String,
        publishDate: String,
        lastModifiedDate: String,
        storyTemplate: String,
        magazineCoverImage: String,
        geoCity: String,
        geoCountry: String,
        appVersion: String
    ) = ArticleTrackingRepository.getInstance(disposables)
        .sendArticleViewEvent(
            articleId, isLoggedIn, site, section, category, tags, article_url, content_type, channel, title,
            evSs, evSid, evDid, timeSpent, magazineId, magazineName, magazineEnName, pType, issueName,
            issueDate, brand, authors, thumbnail_url, publishDate, lastModifiedDate, storyTemplate,
            magazineCoverImage, geoCity, geoCountry, appVersion
        );
}
