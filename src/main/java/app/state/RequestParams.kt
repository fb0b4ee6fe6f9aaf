package app.state

import com.garvefen.oxygen.analytics.models.InstallationDetails
import com.garvefen.vikatan.ui.main.models.UserDetail

// App-wide holder for installation details and the current user detail
object RequestParams {
    var installationDetails: InstallationDetails? = null

    var userDetail: UserDetail = UserDetail()

    // Callers also reach the holder and its values in the Java singleton's form.
    @get:JvmName("instanceValue") val instance get() = this
    fun getInstance() = this
    @JvmName("userDetailOf") fun getUserDetail() = userDetail
    @JvmName("assignUserDetail") fun setUserDetail(detail: UserDetail) { userDetail = detail }
    @JvmName("installationDetailsOf") fun getInstallationDetails() = installationDetails
    @JvmName("assignInstallationDetails") fun setInstallationDetails(details: InstallationDetails?) { installationDetails = details }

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
