package repository

import app.data.remote.RetrofitApiClient
import com.garvefen.vikatan.services.EvolokServiceApi
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Reports article views to the subscription service's event endpoint.
 */
class ArticleTrackingRepository private constructor() {

    /**
     * The values are sent in the order given; nothing is sent until the caller subscribes.
     */
    fun sendArticleViewEvent(
        articleId: String,
        isLoggedIn: Boolean,
        site: String,
        section: String,
        category: String,
        tags: String,
        articleUrl: String,
        contentType: String,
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
        thumbnailUrl: String,
        publishDate: String,
        lastModifiedDate: String,
        storyTemplate: String,
        magazineCoverImage: String,
        geoCity: String,
        geoCountry: String,
        appVersion: String
    ): Single<JsonObject> {
        return api.sendEvolokArticleEvent(
            articleId, isLoggedIn, site, section, category, tags, articleUrl, contentType, channel,
            title, evSs, evSid, evDid, timeSpent, magazineId, magazineName, magazineEnName, pType,
            issueName, issueDate, brand, authors, thumbnailUrl, publishDate, lastModifiedDate,
            storyTemplate, magazineCoverImage, geoCity, geoCountry, appVersion
        )
    }

    companion object {
        private val instance = ArticleTrackingRepository()
        private val api: EvolokServiceApi by lazy {
            RetrofitApiClient.createEvRetrofit().create(EvolokServiceApi::class.java)
        }

        /**
         * Every caller shares the one repository. The calls return unsubscribed streams, so the
         * caller's [disposables] stay in charge of whatever it subscribes.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(disposables: CompositeDisposable): ArticleTrackingRepository = instance
    }
}
