package app.state

import com.garvefen.oxygen.analytics.models.InstallationDetails
import com.garvefen.vikatan.ui.main.models.UserDetail

/**
 * Reads and replaces the signed-in user and the installation details held in RequestParams.
 */
object UserSessionManager {

    @JvmStatic
    fun getUserDetail(): UserDetail = RequestParams.userDetail

    @JvmStatic
    fun setUserDetail(userDetail: UserDetail) {
        RequestParams.userDetail = userDetail
    }

    @JvmStatic
    fun getInstallationDetails(): InstallationDetails? = RequestParams.installationDetails
}
