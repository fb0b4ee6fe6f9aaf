/*
 * Declares two parameterless Retrofit GET endpoints for app configuration, one for menu groups and
 * one for the general mobile config, and each emits its parsed model as a Flowable.
 */
package com.garvefen.oxygen.services.latest

import com.garvefen.oxygen.models.config.menugroups.MenuGroup
import com.garvefen.oxygen.models.latest.config.ConfigModel

import retrofit2.http.GET
import retrofit2.http.Headers

import io.reactivex.Flowable

interface IMobileConfigService {

    @GET("/v1/mobile/menu-groups")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getMenuGroupsResponse(): Flowable<MenuGroup>

    @GET("/v1/mobile/config")
    fun getMobileConfig(): Flowable<ConfigModel>
}
