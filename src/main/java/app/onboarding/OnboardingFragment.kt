package app.onboarding

import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok
import com.garvefen.vikatan.ui.main.models.UserDetail
import analytics.AnalyticsTracker
import com.google.gson.JsonObject

class OnboardingFragment() {
     /**
      * Sets the user type from the response segments, then hands detail to the fragment.
      */
     class UserAccessCallback(
         private val detail: UserDetail?,
         private val fragment: OnboardingFragment,
     ) : Function1<JsonObject, Unit> {
        override fun invoke(response: JsonObject) {

            try {
                // Any result other than REQUIRE_LOGIN also sets the user type; REQUIRE_LOGIN
                // leaves detail unchanged.
                if (response.get("result").asString.equals("ALLOW_ACCESS")) {
                    val segment = response.getAsJsonArray("segments")
                    // skip only when segments are present but empty
                    if(segment?.size() != 0){
                        // Also reached when segments is null, because null != 0, so
                        // getSubscriptionCode can receive null.
                        detail?.setUserType(AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                        logdExt("===userType:"+AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                    }

                } else {
                    if (response.get("result").asString.equals("REQUIRE_LOGIN")) {

                    } else {
                        val segment = response.getAsJsonArray("segments")
                        // skip only when segments are present but empty
                        if(segment?.size() != 0){
                            detail?.setUserType(AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                            logdExt("===userType:"+AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                        }
                    }
                }
                // Runs only when nothing above threw; on any exception handleAccessError runs
                // instead.
                fragment.onUserDetailReady(detail)
            } catch (e: NullPointerException) {
                fragment.handleAccessError()
                logdExt("error from  evolok Event Api info === $e")
            } catch (e: Exception) {

                logdExt("error from  evolok Event Api info === $e")
                fragment.handleAccessError()
            }
        }
    }

    /**
     * Discards the response.
     */
    object NoOpCallback : Function1<JsonObject, Unit> {
        override fun invoke(response: JsonObject) {
        }
    }
    /**
     * Discards the error.
     */
    object ErrorEvolokToken : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable) {
        }
    }

    /**
     * Each TypeToken subclass keeps its type argument at runtime for Gson deserialization.
     */
    class ErrorResponseToken() : TypeToken<ErrorResponseEvolok>()

    class SegmentToken() : TypeToken<JsonObject>()

    class SegmentTokenA() : TypeToken<JsonObject>()

    class SegmentTokenB() : TypeToken<JsonObject>()

    class ErrorEvolokTokenG() : TypeToken<ErrorResponseEvolok>()

    class ResponseTokenL() : TypeToken<JsonObject>()

    class ResponseTokenO() : TypeToken<JsonObject>()

    class ErrorEvolokTokenP() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenT() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenV() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenZ() : TypeToken<ErrorResponseEvolok>()
}
