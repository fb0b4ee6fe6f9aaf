/*
 * Gives article screens two network calls through EvolokServiceRepository: a paywall lookup that
 * returns a Flowable of PaywallResponseModel, and an analytics event that returns a Single of
 * JsonObject. Neither method builds anything itself. Each one gets the repository for the class's
 * CompositeDisposable and returns the repository's stream as is, so subscribing is left to the
 * caller.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import app.data.remote.EvolokServiceRepository
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * A plain ViewModel holding its own CompositeDisposable rather than BaseViewModel's disposables. Both of its
 * requests are made with that one instance.
 */
class ArticleViewModel : ViewModel() {
    /**
     * The instance lives as long as the view model; onCleared is not overridden, so it is never
     * cleared here.
     */
    private val cache = CompositeDisposable()

    /**
     * Any of the three codes may be null and is forwarded as is; data is the JSON body handed to
     * the repository.
     */
    fun fetchPaywall(
        offerCode: String?,
        promoCode: String?,
        xAuthCode: String?,
        data: JsonObject
    )
            : Flowable<PaywallResponseModel> {
        // Codes go on as offer, promo, then auth. PaywallViewModel.getPaywall makes the same
        // repository call with the auth code first.
        return EvolokServiceRepository.getInstance(cache)
            .fetchPaywallData(offerCode,promoCode, xAuthCode,data)
    }

    /**
     * Unlike ArticleAnalyticsViewModel, this takes authors, thumbnail URL, publish and
     * last-modified dates and story template from the caller. Every one of the thirty repository
     * arguments therefore comes straight from a parameter.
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
        // Arguments are passed by position in declaration order. Reordering either list would
        // quietly swap String values of the same type.
        return EvolokServiceRepository.getInstance(
            cache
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
}
