/*
 * Mapping step that starts a menu groups request as a side effect and returns the given config
 * unchanged. Results go to MenuGroupsSuccessHandler and errors go to MenuGroupsErrorHandler.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.services.PublisherConfigServiceApi

class PublisherConfigHandler(
  private val api: PublisherConfigServiceApi,
  private val activity: MainActivity
): (PublisherConfig) -> PublisherConfig {
  override fun invoke(configIn: PublisherConfig): PublisherConfig {
    api.getMenuGroupsResponse().subscribe({MenuGroupsSuccessHandler(activity).invoke(it) },{MenuGroupsErrorHandler.invoke(it)})
    return configIn
  }
}
