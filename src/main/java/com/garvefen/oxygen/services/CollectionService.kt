package com.garvefen.oxygen.services

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.BulkTableModel
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads a collection page by page and flattens it into one [BulkTableModel] per story, each
 * carrying the collection's name and summary. Stories of nested collections are included too, up
 * to a limit per nested collection.
 */
class CollectionService {

    private val offlineApiService: OfflineApiService by lazy {
        RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
    }

    /**
     * Pages loaded so far, keyed by slug, page and page size.
     */
    private val loadedPages = HashMap<String, List<BulkTableModel>>()

    /**
     * Loads page [page] (counted from 0) of [limit] items of the collection [collectionSlug],
     * taking at most [nestedLimit] stories from each nested collection. A page loaded before is
     * answered from memory unless [forcePage] asks for a fresh request. The returned LiveData
     * receives the models on the main thread, after which [errorHandler] hears onAPISuccess; a
     * failed request leaves it empty and calls onAPIFailure.
     */
    @SuppressLint("CheckResult")
    fun getCollectionResponse(
        collectionSlug: String,
        page: Int,
        nestedLimit: Int,
        limit: Int,
        errorHandler: ErrorHandler,
        forcePage: Boolean
    ): LiveData<List<BulkTableModel>> {
        val models = MutableLiveData<List<BulkTableModel>>()
        val key = "$collectionSlug:$page:$limit"
        val loaded = loadedPages[key]
        if (loaded != null && !forcePage) {
            models.value = loaded
            errorHandler.onAPISuccess()
            return models
        }
        offlineApiService.getCollectionApiService(collectionSlug, limit, page * limit, STORY_FIELDS)
            .flatMapSingle { response ->
                Flowable.fromIterable(response.items.orEmpty())
                    .concatMap { item -> storiesOf(item, nestedLimit) }
                    .map { story ->
                        BulkTableModel(
                            slug = story.slug,
                            mSummary = response.summary,
                            outerCollectionName = response.name,
                            story = story
                        )
                    }
                    .toList()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                loadedPages[key] = result
                models.value = result
                errorHandler.onAPISuccess()
            }, {
                errorHandler.onAPIFailure()
            })
        return models
    }

    /**
     * The story of a story item, or the first [nestedLimit] stories of a nested collection. A
     * nested collection that cannot be loaded contributes nothing.
     */
    private fun storiesOf(item: CollectionItem?, nestedLimit: Int): Flowable<Story> {
        val story = item?.story
        if (story != null) return Flowable.just(story)
        val nestedSlug = item?.slug
        if (item?.type != "collection" || nestedSlug.isNullOrEmpty() || nestedLimit <= 0) return Flowable.empty()
        return offlineApiService.getCollectionApiService(nestedSlug, nestedLimit, 0, STORY_FIELDS)
            .flatMapIterable { nested -> nested.items.orEmpty().mapNotNull { it?.story } }
            .onErrorResumeNext(Flowable.empty<Story>())
    }

    private companion object {
        const val STORY_FIELDS =
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata"
    }
}
