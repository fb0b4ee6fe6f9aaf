/*
 * Stores a non-null MenuGroups as its Gson JSON string in the SP_LAYOUT preference; a null value
 * is only logged and leaves the stored preference unchanged.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import com.garvefen.oxygen.models.config.menugroups.MenuGroups
import com.garvefen.oxygen.utils.widgets.logdExt
import com.google.gson.Gson

class MenuGroupsSuccessHandler (private val activity: MainActivity): (MenuGroups?) -> Unit {
  override fun invoke(menuGroups: MenuGroups?) {
    logdExt("Mobile Menu Group :$menuGroups")
    if (menuGroups != null) {
      val menuGroupsString = Gson().toJson(menuGroups)
      AppUtils.putStringPref(activity, "SP_LAYOUT", menuGroupsString)
    }
    }
}
