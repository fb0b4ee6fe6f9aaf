/*
 * On a success callback, builds a JSON object with a fixed action, the shared username and an
 * exist flag, then hands it to the main activity's login handling and shows a long toast asking
 * the user to wait. The response text itself is never read; only the callback's arrival matters.
 */
package app.home

import android.widget.Toast
import com.google.gson.JsonObject
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.MainActivity
import fragments.HomeFragment
import kotlin.jvm.internal.Ref

private class LoginSuccessHandler(
    private val username: Ref.ObjectRef<String>,
    private val home: HomeFragment
) : (String) -> Unit {
    override fun invoke(response: String) { onLoginVerified(response) }
    fun onLoginVerified(response: String) {
        logdExt("success")
        val jsonObject = JsonObject()
        jsonObject.addProperty("action", "verified_account_login")
        // The reference is read when the callback fires, so it picks up any value stored after
        // this handler was created.
        jsonObject.addProperty("username", username.element)
        jsonObject.addProperty("exist", true)
        val mainActivity = home.activity as MainActivity
        mainActivity.handleLoginResponse(jsonObject, isFromSplash = false, isFromDrawer = false, isFromExoPlayer = true)
        Toast.makeText(
            home.activity,
            "Please wait for login",
            Toast.LENGTH_LONG
        ).show()
    }
}
