/*
 * Forwards one article analytics event to EvolokServiceRepository and returns the repository's
 * Single<JsonObject> reply to the caller unchanged. The single method fills the repository's
 * thirty positional arguments from its twenty-five parameters. The five it lacks are filled with
 * empty strings.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import app.data.remote.EvolokServiceRepository
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Extends plain ViewModel, so it has no Application and keeps its own CompositeDisposable instead of
 * BaseViewModel's disposables.
 */
class ArticleAnalyticsViewModel : ViewModel() {

    /**
     * The same instance goes to EvolokServiceRepository.getInstance on every call, and this class
     * never clears it.
     */
    private val cache = CompositeDisposable()

    /**
     * Parameters match the repository's order up to brand. After that, coverimageurl is declared
     * last but is passed before geoCity, geoCountry and appVersion.
     */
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
        geoCity: String,
        geoCountry: String,
        appVersion: String,
        coverimageurl:String
    ): Single<JsonObject> {
        // Authors, thumbnail, dates and template are sent empty; the cover image goes in their place's successor
        return EvolokServiceRepository.getInstance(cache).sendArticleEvent(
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
            "","","","","",coverimageurl,geoCity,geoCountry,appVersion
        )
    }

}
