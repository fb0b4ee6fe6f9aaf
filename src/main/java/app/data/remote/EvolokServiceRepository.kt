/*
 * Exposes the Evolok service endpoints for paywall and subscription widgets and for article
 * analytics events as a shared singleton. Both widget fetches return a Flowable of
 * PaywallResponseModel rather than a Single, so callers subscribe to a stream type. The event call
 * returns a Single of the raw JSON reply. The API proxy is created from the Evolok Retrofit client
 * on first use of the companion, which also evaluates the platform and device-type values.
 */
package app.data.remote

import com.garvefen.vikatan.services.EvolokServiceApi
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import app.state.RequestParams
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class EvolokServiceRepository {

    companion object EvolokServiceRepositoryFactory {

        var instance: EvolokServiceRepository? = EvolokServiceRepository()
        var compositeDisposable: CompositeDisposable = CompositeDisposable()
        private var api: EvolokServiceApi = RetrofitApiClient2.getRetrofitEvolok().create(EvolokServiceApi::class.java)

        /**
         * Dereferenced with !! at companion initialization: a missing installationDetails,
         * platform or deviceType makes the first access to the companion throw.
         */
        private val platform : String = RequestParams.instance.installationDetails?.platform!!
        private val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!

        @Synchronized
        fun getOrCreate(mCompositeDisposable: CompositeDisposable): EvolokServiceRepository? {
            // Every call overwrites the shared disposable, even when the existing instance is
            // returned, so the last caller's disposable wins.
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = EvolokServiceRepository()
            return instance
        }

        // The name most callers use; the instance is always set once getOrCreate returns.
        fun getInstance(mCompositeDisposable: CompositeDisposable): EvolokServiceRepository =
            getOrCreate(mCompositeDisposable)!!

    }
    fun fetchPaywallData(uid : String?, widgetName : String?, displayOn :String?,data :JsonObject) :  Flowable<PaywallResponseModel>{
        return api.getEvolokPaywallData(uid,widgetName,displayOn,data)
    }

    /**
     * Same argument shape as fetchPaywallData, but it calls a separate endpoint on the API.
     */
    fun fetchSubscriptionData(uid : String?, widgetName : String?, displayOn :String?,data :JsonObject) :  Flowable<PaywallResponseModel>{
        return api.getSubscriptionDataEvolok(uid,widgetName,displayOn,data)
    }

    fun sendArticleEvent (
                          articleId: String?,
                          pubLive: Boolean,
                          site: String,
                          section: String?,
                          category: String?,
                          tags: String?,
                          article_url: String?,
                          content_type: String?,
                          channel: String,
                          title: String?,
                          evSs: String?,
                          evSid: String?,
                          evDid: String?,
                          evDts: Long,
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
                          appVersion: String) : Single<JsonObject>{

        // All 30 values are passed by position in the order declared above. Most of them are
        // Strings, so a reordering here or in sendEvolokArticleEvent would swap fields without a
        // compile error. The nullable parameters are forwarded as null when absent; pubLive and
        // evDts are non-null and always carry a value.
        return api.sendEvolokArticleEvent(
            articleId,
            pubLive,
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
            evDts,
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
            appVersion)
    }
}
