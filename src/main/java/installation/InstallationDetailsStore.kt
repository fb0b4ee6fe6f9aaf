package installation

import app.state.RequestParams
import com.garvefen.oxygen.analytics.models.InstallationDetails

/**
 * Read access to the installation details that the application stores in [RequestParams] when it
 * starts.
 */
object InstallationDetailsStore {

    val installationDetails: InstallationDetails?
        get() = RequestParams.installationDetails
}
