package app.collection

import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.vikatan.latest.CollectionResponseNew
import com.garvefen.vikatan.latest.ICollectionApiService
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads a collection page by slug and reports it to a [CollectionListener] on the main thread:
 * [CollectionListener.notifyChange] with one CollectionDetail per item of the page, then
 * [CollectionListener.notifyComplete]. A failed request is logged and reported as complete, with
 * no change before it. Pages count from 0; page n starts at item n * pageSize.
 */
class CollectionLoader {

    interface CollectionListener {
        fun notifyChange(data: ArrayList<CollectionDetail>)
        fun notifyComplete()
    }

    private val disposables = CompositeDisposable()
    private val gson = Gson()
    private val api: ICollectionApiService by lazy {
        RetrofitApiClient.getRetrofitApiClient().create(ICollectionApiService::class.java)
    }

    fun loadCollection(slug: String, page: Int, pageSize: Int, storyFields: String, listener: CollectionListener) {
        load(api.getCollectionApiService(slug, pageSize, page * pageSize, storyFields), listener, HomeCollectionErrorNotifier1(listener))
    }

    /**
     * Like [loadCollection], with the items of nested collections included.
     */
    fun loadCollection2(slug: String, page: Int, pageSize: Int, storyFields: String, listener: CollectionListener) {
        load(api.getCollectionApiServiceDepth(slug, pageSize, page * pageSize, storyFields), listener, HomeCollectionErrorNotifier2(listener))
    }

    /**
     * A series page: like [loadCollection2], for collections whose items are collections of
     * episodes.
     */
    fun loadCollection3(slug: String, page: Int, pageSize: Int, storyFields: String, listener: CollectionListener) {
        load(api.getCollectionApiServiceDepth(slug, pageSize, page * pageSize, storyFields), listener, HomeCollectionErrorNotifier3(listener))
    }

    /**
     * A collection published on another domain, such as an audio book.
     */
    fun loadOtherCollection(slug: String, page: Int, pageSize: Int, storyFields: String, listener: CollectionListener) {
        load(api.getOtherCollectionAudioApiService(slug, pageSize, page * pageSize, storyFields), listener, HomeCollectionErrorNotifier4(listener))
    }

    /**
     * The first [limit] items of the collection [slug], starting at item [offset].
     */
    fun fetchCollection(slug: String, offset: Int, limit: Int, storyFields: String, listener: CollectionListener) {
        load(api.getCollectionApiServiceDepth(slug, limit, offset, storyFields), listener, HomeCollectionErrorNotifier5(listener))
    }

    /**
     * Drops the requests still running, so their listener is not called once its screen is gone.
     */
    fun dispose() = disposables.clear()

    private fun load(
        request: Flowable<CollectionResponse2>,
        listener: CollectionListener,
        onError: (Throwable) -> Unit
    ) {
        disposables.add(
            request.map { response -> toDetails(response) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ details -> listener.notifyChange(details) }, onError, { listener.notifyComplete() })
        )
    }

    /**
     * A story item becomes a detail with its story; a collection item becomes a detail whose
     * items are its own items, each paired with the collection they belong to.
     */
    private fun toDetails(response: CollectionResponse2): ArrayList<CollectionDetail> {
        val details = ArrayList<CollectionDetail>()
        for (item in response.items.orEmpty()) {
            val nested = item.items
            val models = if (nested.isNullOrEmpty()) null else {
                val collection = gson.fromJson(gson.toJsonTree(item), CollectionResponseNew::class.java)
                nested.mapTo(ArrayList()) { inner ->
                    CollectionItemModel(gson.fromJson(gson.toJsonTree(inner), CollectionItem::class.java), collection)
                }
            }
            details.add(
                CollectionDetail(
                    item.name ?: item.headline,
                    item.story,
                    item.slug,
                    item.summary,
                    item.associatedMetadata,
                    item.collectionDate,
                    item.subheadline,
                    models,
                    null,
                    item.metadata ?: response.metadata,
                    models?.size ?: response.totalCount
                )
            )
        }
        return details
    }
}

/**
 * The listener type the error notifiers of this package take.
 */
typealias CollectionListener = CollectionLoader.CollectionListener
