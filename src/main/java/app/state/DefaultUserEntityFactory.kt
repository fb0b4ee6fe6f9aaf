package app.state

import com.garvefen.vikatan.ui.main.models.UserDetail

/**
 * The user that request parameters are built for: the one held in RequestParams.
 */
object DefaultUserEntityFactory {

    @JvmStatic
    val userDetail: UserDetail
        get() = RequestParams.userDetail
}
