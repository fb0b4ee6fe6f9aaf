package auth

import app.state.RequestParams
import com.garvefen.vikatan.ui.main.models.UserDetail

/**
 * The signed-in user, as held in RequestParams.
 */
object UserManager {

    @JvmStatic
    fun getUserDetail(): UserDetail = RequestParams.userDetail
}
