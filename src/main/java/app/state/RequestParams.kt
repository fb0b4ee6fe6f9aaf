package app.state

import com.garvefen.oxygen.analytics.models.InstallationDetails
import com.garvefen.vikatan.ui.main.models.UserDetail

// App-wide holder for installation details and the current user detail
object RequestParams {
    var installationDetails: InstallationDetails? = null

    var userDetail: UserDetail = UserDetail()

    // Builds the shared query string of platform, device and user details
    fun buildQueryString(): String {
        // Throws NullPointerException when no user id is set, so a user detail must be assigned
        // first.
        val si = userDetail.userId!!
        val version = installationDetails?.appVersionName
        val deviceId = installationDetails?.deviceId
        val os = installationDetails?.osVersionCode
        val deviceType = installationDetails?.deviceType
        // Missing installation details appear as the literal text "null" in the query.
        return "&platform=Android&version=$version&deviceid=$deviceId&si=$si&os=$os&devicetype=$deviceType"
    }
}
