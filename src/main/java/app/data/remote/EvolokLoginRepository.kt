package app.data.remote

import com.garvefen.vikatan.services.EvolokLoginServiceApi
import app.state.RequestParams
import qf.n_2
import qk.o_2
import tk.a_2

class EvolokLoginRepository {

    companion object EvolokLoginRepositoryFactory {

        var instance: EvolokLoginRepository? = EvolokLoginRepository()
        var compositeDisposable: a_2 = a_2()
        private var api: EvolokLoginServiceApi = RetrofitApiClient2.getRetrofitEvolok().b(EvolokLoginServiceApi::class.java)

        /**
         * Read when the companion first loads. The !! throws if installationDetails or these
         * fields are null, so RequestParams must be filled before this class is first used.
         */
        private val platform : String = RequestParams.instance.installationDetails?.platform!!
        private val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!

        /**
         * Synchronized so two threads cannot both see null and create separate instances.
         * compositeDisposable still ends up as the last argument passed.
         */
        @Synchronized
        fun getOrCreate(mCompositeDisposable: a_2): EvolokLoginRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = EvolokLoginRepository()
            return instance
        }

    }
    fun fetchUserProfile(userId : String?, token : String? ) : o_2<n_2> {
        return api.evolokGetUserProfileAPI(userId,token)
    }

    fun login(jsonObject: n_2) : o_2<n_2> {
        return  api.evolokLoginSessionAPI(jsonObject)
    }

    /**
     * The header value travels apart from the JSON body, so the two are passed as separate
     * arguments.
     */
    fun requestOneTimePassword(jsonObject: n_2, emailormobileHeader : String) : o_2<n_2> {
        return  api.evolokOneTimePasswordAPI(jsonObject, emailormobileHeader)
    }

    fun searchMobileNumber(mobileNumber: String) : o_2<String> {
        return  api.evolokSearchMobileNumberAPI(mobileNumber)
    }

    fun searchUser(emailAddress : String) : o_2<String> {
        return  api.evolokSearchUserAPI(emailAddress)
    }

    fun linkSocialAccount(socialNetwork : String, socialId : String? , socialToken : String?, jsonObject: n_2) : o_2<n_2> {
        return  api.evolokSocialLink(socialNetwork, socialId ,socialToken,jsonObject)
    }

    fun logoutSession(ev_ssid : String) : o_2<n_2>{
        return api.evoloksessionlogout(ev_ssid)
    }

}
