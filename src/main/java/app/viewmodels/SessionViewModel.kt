package app.viewmodels

import android.app.Application
import app.data.remote.EvolokLoginRepository
import app.data.remote.EvolokServiceRepository
import app.data.remote.RetrofitApiClient
import com.garvefen.vikatan.GarveFen
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Session calls of the paywall account service: looking users up, the user's session and
 * comment token, and page-view events. Each call returns the unsubscribed request.
 */
class SessionViewModel @JvmOverloads constructor(
    application: Application = GarveFen.mInstance
) : BaseViewModel(application) {

    private val loginRepository: EvolokLoginRepository
        get() = EvolokLoginRepository.getOrCreate(disposables)!!

    private val serviceRepository: EvolokServiceRepository
        get() = EvolokServiceRepository.getOrCreate(disposables)!!

    private val jwtApi: JwtApi by lazy { RetrofitApiClient.createApiRetrofit().create(JwtApi::class.java) }

    /**
     * Looks the email up; the answer is the service's raw reply.
     */
    fun checkEmailUser(email: String): Single<String> = loginRepository.searchUser(email)

    fun checkMobileUser(mobileNumber: String): Single<String> = loginRepository.searchMobileNumber(mobileNumber)

    /**
     * Ends the session [sessionId] on the server.
     */
    fun getUserSession(sessionId: String): Single<JsonObject> = loginRepository.logoutSession(sessionId)

    /**
     * The profile of the user [guid], read with the session token [token].
     */
    fun login(guid: String, token: String): Single<JsonObject> = loginRepository.fetchUserProfile(guid, token)

    /**
     * The token that signs the user [vuid] in to the comment service.
     */
    fun getUserJwt(vuid: String?): Single<JwtResponse> = jwtApi.getUserJwt(vuid)

    fun fetchJwt(vuid: String?): Single<JwtResponse> = getUserJwt(vuid)

    /**
     * Reports a page view; the thirty values go positionally, in the order of
     * EvolokServiceRepository.sendArticleEvent.
     */
    fun postEvolokEvent(
        capping: String,
        allowDuplicate: Boolean,
        publication: String,
        day: String,
        month: String,
        year: String,
        language: String,
        contentGroupCode: String,
        pageType: String,
        contentGroupCode2: String,
        visitorId: String,
        brandSessionId: String,
        brandId: String,
        seconds: Long,
        userAge: String,
        userState: String,
        articleId: String,
        articleType: String,
        authorId: String,
        sectionName: String,
        category: String,
        customerType: String,
        subscription: String,
        accountName: String,
        customValue3: String,
        customValue4: String,
        customValue5: String,
        city: String,
        country: String,
        appVersion: String
    ): Single<JsonObject> = serviceRepository.sendArticleEvent(
        capping, allowDuplicate, publication, day, month, year, language, contentGroupCode,
        pageType, contentGroupCode2, visitorId, brandSessionId, brandId, seconds, userAge,
        userState, articleId, articleType, authorId, sectionName, category, customerType,
        subscription, accountName, customValue3, customValue4, customValue5, city, country,
        appVersion
    )

    class JwtResponse {
        @Expose
        @SerializedName("status")
        val status: String? = null

        @Expose
        @SerializedName("user")
        val user: JwtUser? = null
    }

    class JwtUser {
        @Expose
        @SerializedName("metype_jwt")
        val metypeJWT: String? = null
    }

    internal interface JwtApi {
        @GET("api/vikatan/v1/user/jwt")
        fun getUserJwt(@Query("vuid") vuid: String?): Single<JwtResponse>
    }
}
