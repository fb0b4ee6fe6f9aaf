package com.garvefen.oxygen.services

import app.collection.CollectionResponse2
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class BreakingNewsService private constructor() {

    private val breakingNewsApi: BreakingNewsApi by lazy {
        RetrofitApiClient.getRetrofitApiClient().create(BreakingNewsApi::class.java)
    }

    /**
     * The magazines shown in the home screen header. Nothing is sent until the caller subscribes.
     */
    fun getHomeWarpperApiService(): Single<CollectionResponse2> {
        return breakingNewsApi.getHomeWarpperApiService()
    }

    companion object {
        private val instance = BreakingNewsService()

        /**
         * Every caller shares the one service. The calls return unsubscribed streams, so the
         * caller's [compositeDisposable] stays in charge of whatever it subscribes.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(compositeDisposable: CompositeDisposable): BreakingNewsService = instance
    }
}
