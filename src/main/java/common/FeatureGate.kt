package common

import com.facebook.internal.Utility

object FeatureGate {

    /**
     * True when the user has restricted data processing through the Facebook SDK's data
     * processing options; reports must not be sent then.
     */
    @JvmStatic
    fun isRestricted(): Boolean = Utility.isDataProcessingRestricted
}
