/*
 * Exposes the Evolok login service as a shared singleton covering login, one-time passwords, user
 * and mobile lookups, social linking, profile fetch and session logout, each returning the RxJava
 * call from EvolokLoginServiceApi unchanged. The API proxy is built from the Evolok Retrofit
 * client when the companion is first touched. Nothing subscribes here; the caller does.
 */
package app.data.remote

import com.garvefen.vikatan.services.EvolokLoginServiceApi
import app.state.RequestParams
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class EvolokLoginRepository {

    companion object EvolokLoginRepositoryFactory {

        var instance: EvolokLoginRepository? = EvolokLoginRepository()
        var compositeDisposable: CompositeDisposable = CompositeDisposable()
        private var api: EvolokLoginServiceApi = RetrofitApiClient2.getRetrofitEvolok().create(EvolokLoginServiceApi::class.java)

        /**
         * Read with !! during companion initialization, so installationDetails and both of its
         * fields must be set before the companion is first used, or that first access fails with
         * an exception.
         */
        private val platform : String = RequestParams.instance.installationDetails?.platform!!
        private val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!

        @Synchronized
        fun getOrCreate(mCompositeDisposable: CompositeDisposable): EvolokLoginRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = EvolokLoginRepository()
            return instance
        }

        /**
         * Non-null form of getOrCreate for callers; like getOrCreate, it also replaces the shared
         * disposable.
         */
        fun getInstance(mCompositeDisposable: CompositeDisposable): EvolokLoginRepository = getOrCreate(mCompositeDisposable)!!

    }
    fun fetchUserProfile(userId : String?, token : String? ) : Single<JsonObject> {
        return api.evolokGetUserProfileAPI(userId,token)
    }

    fun login(jsonObject: JsonObject) : Single<JsonObject> {
        return  api.evolokLoginSessionAPI(jsonObject)
    }

    fun requestOneTimePassword(jsonObject: JsonObject, emailormobileHeader : String) : Single<JsonObject> {
        return  api.evolokOneTimePasswordAPI(jsonObject, emailormobileHeader)
    }

    fun searchMobileNumber(mobileNumber: String) : Single<String> {
        return  api.evolokSearchMobileNumberAPI(mobileNumber)
    }

    fun searchUser(emailAddress : String) : Single<String> {
        return  api.evolokSearchUserAPI(emailAddress)
    }

    fun linkSocialAccount(socialNetwork : String, socialId : String? , socialToken : String?, jsonObject: JsonObject) : Single<JsonObject> {
        return  api.evolokSocialLink(socialNetwork, socialId ,socialToken,jsonObject)
    }

    fun logoutSession(ev_ssid : String) : Single<JsonObject>{
        return api.evoloksessionlogout(ev_ssid)
    }

}
