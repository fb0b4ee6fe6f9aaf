package app.viewmodels

import android.app.Application
import com.google.gson.JsonObject
import com.garvefen.vikatan.GarveFen
import repository.ArticleTrackingRepository
import app.data.remote.EvolokLoginRepository

class LoginViewModel(application: Application = GarveFen.instance) : BaseViewModel(application) {
    /**
     * This fetches the user profile, not a login.
     */
    fun login(email: String?, mobile: String?) =
        EvolokLoginRepository.getInstance(disposables).fetchUserProfile(email, mobile);

    /**
     * signUp calls the repository's login.
     */
    fun signUp(jsonObject: JsonObject) = EvolokLoginRepository.getInstance(disposables).login(jsonObject);

    /**
     * This requests a one-time password, sent with the given header value.
     */
    fun verifyEmailOrMobile(jsonObject: JsonObject, emailormobileHeader: String) =
        EvolokLoginRepository.getInstance(disposables)
            .requestOneTimePassword(jsonObject, emailormobileHeader);

    /**
     * This searches for the mobile number; the OTP step lies in the repository.
     */
    fun sendMobileOtp(mobileNumber: String) =
        EvolokLoginRepository.getInstance(disposables)
            .searchMobileNumber(mobileNumber);


    fun sendEmailOtp(emailAddress: String) =
        EvolokLoginRepository.getInstance(disposables)
            .searchUser(emailAddress);

    fun loginWithSocialNetwork(
        socialNetwork: String,
        token: String?,
        id: String?,
        jsonObject: JsonObject
    ) = EvolokLoginRepository.getInstance(disposables)
        .linkSocialAccount(socialNetwork, token, id, jsonObject);

    /**
     * This calls logoutSession with the session ID.
     */
    fun getUserSession(ev_ssid: String) =
        EvolokLoginRepository.getInstance(disposables).logoutSession(ev_ssid);

    /**
     * The arguments go to sendArticleViewEvent by position. Most are Strings, so swapping two
     * still compiles and sends wrong fields.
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
