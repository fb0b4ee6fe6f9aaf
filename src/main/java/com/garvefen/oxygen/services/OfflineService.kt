/*
 * Fetches story lists from a remote API and passes each story to a StoryListener on the main
 * thread. A companion object holds the single OfflineService, the API proxy, the caller's
 * CompositeDisposable and the one active list subscription. Each list method disposes the previous
 * list subscription before starting its own, so only the latest list request keeps running. Every
 * new subscription goes into the current CompositeDisposable, so the caller can clear them all.
 * Stories are also appended to storyList once a caller has set that list.
 */
package com.garvefen.oxygen.services

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OfflineService {
    companion object {

        /**
         * Replaced on every getInstance call, so subscriptions go into the disposable passed last;
         * while it is null, nothing is added.
         */
        var mCompositeDisposable:CompositeDisposable? = null
        /**
         * Created once in the companion init from the Retrofit client, before any method can use
         * it.
         */
        private var mOfflineApiService: OfflineApiService
        var mCollectionData= MutableLiveData<List<Story>>()
        private var offlineServiceInstance:OfflineService?=null
        /**
         * Shared by all three list methods, so starting any list cancels whichever one is still
         * running.
         */
        private var mObserver: Disposable? = null
        /**
         * Never created here; it stays null, and additions are ignored until a caller assigns a
         * list.
         */
        var storyList:ArrayList<Story>?=null
        private var storyResponse=MutableLiveData<SlugStory>()

        /**
         * Synchronized so that concurrent first calls create only one instance. Every call still
         * replaces mCompositeDisposable with the caller's one.
         */
        @Synchronized
        fun getInstance(compositeDisposable: CompositeDisposable):OfflineService{
            if(offlineServiceInstance==null)
                offlineServiceInstance= OfflineService()
            mCompositeDisposable= compositeDisposable
            return offlineServiceInstance as OfflineService
        }

        init {
            mOfflineApiService=RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
        }

    }
    /**
     * The methods here call only notifyChange, once per story, and notifyError, on a failed
     * request.
     */
    interface StoryListener{
        fun notifyChange(story: Story)
        fun notifyError(throwable: Throwable)
        fun notifyComplete()
    }
    /**
     * Requests one page of a collection at offset page*pageSize (page 2 with pageSize 10 gives
     * offset 20). Items whose story has no slug are skipped. The returned LiveData is always the
     * shared storyResponse object.
     */
    fun getLatestArticle(collectionSlug: String,page:Int,from:Int,pageSize:Int,storyListener:StoryListener):LiveData<SlugStory>{
        if(mObserver!=null)
            mObserver!!.dispose()
        // retry(3) sits after flatMapSingle, so it re-runs the whole request, collection call
        // included, up to three more times before the error handler sees the failure; stories
        // already sent may be sent again.
        mObserver=mOfflineApiService.getCollectionApiService(collectionSlug,pageSize,
            page*pageSize,"id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata").flatMap {
            Flowable.fromIterable(it.items?.filter { item -> item.story?.slug != null })
        }.flatMapSingle {
            // Items without a story or slug were filtered out above.
            logdExt("slug: ${it.story?.slug!!}")
            // Starts a separate subscription that reports the story. The detail Single on the next
            // line only feeds flatMapSingle, and its result is dropped.
            getSlugStory(it.story?.slug!!,storyListener)
            mOfflineApiService.getStoryDetailBySlug(it.story?.slug!!)
        }.subscribeOn(Schedulers.io()).retry(3).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // emitted items are not used; stories reach the listener directly
        }, {
            logdExt("error")
            storyListener.notifyError(it)
        })
        mCompositeDisposable?.add(mObserver!!)
        return storyResponse
    }

    /**
     * This subscription is separate from mObserver, so disposing a list does not cancel it; only
     * clearing the CompositeDisposable does.
     */
    @SuppressLint("CheckResult")
    fun getSlugStory(slug:String, storyListener:StoryListener){
        mCompositeDisposable?.add(mOfflineApiService.getStoryDetailBySlug(slug).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The result already arrives on the main thread, so posting runs the callback after
            // this handler returns, while storyList gets the story at once.
            Handler(Looper.getMainLooper()).post {
                logdExt("Success ${it.story.id}")
                storyListener.notifyChange(it.story)
            }
            storyList?.add(it.story)
        },
            {
                // errors are passed to the listener
                storyListener.notifyError(it)
            }))
    }

    /**
     * Lists free stories with latest-published and ignores the collection slug. A story passes
     * only when access is null or empty, and the listener hears of it before its detail is
     * fetched.
     */
    fun getFreeArticleFromAdvancedSearch(collectionSlug: String,page:Int,from:Int,pageSize:Int,storyListener:StoryListener):LiveData<SlugStory>{
        if(mObserver!=null)
            mObserver!!.dispose()
        // Here retry(3) sits before flatMap, so only the list request is retried as a whole; each
        // detail request has its own retry(3).
        mObserver=mOfflineApiService.getFreeStoriesList(pageSize,
            page*pageSize,"story","id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata","latest-published").retry(3).flatMap {
            Flowable.fromIterable(it.stories)
        }.filter {
           it.access.isNullOrEmpty()
        }.flatMapSingle {
            logdExt("slug: ${it.slug!!}")
            // flatMapSingle runs on an IO thread, so the listener call is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                logdExt("Success ${it.id}")
                storyListener.notifyChange(it)
            }
            storyList?.add(it)
            mOfflineApiService.getStoryDetailBySlug(it.slug!!).retry(3)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // emitted items are not used; stories reach the listener directly
        }, {
            logdExt("error")
            storyListener.notifyError(it)
        })
        mCompositeDisposable?.add(mObserver!!)
        return storyResponse
    }

    /**
     * Same flow as the overload above, but it calls getFreeStoriesAfterPublishAt with
     * publishedAfter where that overload passes latest-published.
     */
    fun getFreeArticleFromAdvancedSearch(collectionSlug: String,page:Int,from:Int,publishedAfter:String,pageSize:Int,storyListener:StoryListener):LiveData<SlugStory>{
        if(mObserver!=null)
            mObserver!!.dispose()
        mObserver=mOfflineApiService.getFreeStoriesAfterPublishAt(pageSize,
            page*pageSize,"story","id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata",publishedAfter).retry(3).flatMap {
            Flowable.fromIterable(it.stories)
        }.filter {
            it.access.isNullOrEmpty()
        }.flatMapSingle {
            logdExt("slug: ${it.slug!!}")
            Handler(Looper.getMainLooper()).post {
                logdExt("Success ${it.id}")
                storyListener.notifyChange(it)
            }
            storyList?.add(it)
            // The empty onNext handler drops the detail result. A detail failure that outlasts its
            // three retries ends the whole list and reaches notifyError.
            mOfflineApiService.getStoryDetailBySlug(it.slug!!).retry(3)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // emitted items are not used; stories reach the listener directly
        }, {
            logdExt("error")
            storyListener.notifyError(it)
        })
        mCompositeDisposable?.add(mObserver!!)
        return storyResponse
    }
}
