/*
 * Declares the Retrofit GET calls for the publisher config and its menu groups, each returning a
 * Flowable of the parsed body.
 */
package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.models.config.menugroups.MenuGroups

import retrofit2.http.GET
import retrofit2.http.Headers

import io.reactivex.Flowable

interface PublisherConfigServiceApi {

    @GET("/api/v1/config")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getPublisherConfig(): Flowable<PublisherConfig>


    /**
     * Parsed into MenuGroups, separately from the main config call above.
     */
    @GET("/api/v1/menu-groups")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getMenuGroupsResponse(): Flowable<MenuGroups>
}
