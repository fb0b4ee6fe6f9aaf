package session

import app.state.RequestParams
import com.garvefen.vikatan.ui.main.models.UserDetail

/**
 * The signed-in user, as held in RequestParams.
 */
object UserSession {

    @JvmStatic
    fun getUser(): UserDetail = RequestParams.userDetail
}
