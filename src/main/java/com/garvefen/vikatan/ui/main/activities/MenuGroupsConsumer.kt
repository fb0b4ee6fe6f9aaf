/*
 * Logs the fetched menu groups and, when they are non-null, stores them as Gson JSON under the
 * SP_LAYOUT preference of the given splash activity. A null result is only logged, so an earlier
 * stored layout stays in place.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import com.google.gson.Gson
import com.garvefen.oxygen.models.config.menugroups.MenuGroups
import com.garvefen.oxygen.utils.widgets.logdExt

internal class MenuGroupsConsumer(private val activity: SplashActivity) 
    : (MenuGroups?) -> Unit {
    override fun invoke(menuGroups: MenuGroups?) {
        logdExt("Mobile Menu Group :$menuGroups")
        if (menuGroups != null) {
            val jsonString = Gson().toJson(menuGroups)
            AppUtils.putStringPref(activity, "SP_LAYOUT", jsonString as String)
        }
    }

}
