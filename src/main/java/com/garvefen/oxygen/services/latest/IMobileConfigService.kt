package com.garvefen.oxygen.services.latest

import com.garvefen.oxygen.models.config.menugroups.MenuGroup
import com.garvefen.oxygen.models.latest.config.ConfigModel

import fp.GET
import fp.Headers

import qk.f_2

/**
 * Menu groups and app config come from separate endpoints, and neither takes parameters.
 */
interface IMobileConfigService {

    @GET("/v1/mobile/menu-groups")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getMenuGroupsResponse(): f_2<MenuGroup>

    @GET("/v1/mobile/config")
    fun getMobileConfig(): f_2<ConfigModel>
}
