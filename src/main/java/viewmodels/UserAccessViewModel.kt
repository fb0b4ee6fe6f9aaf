package viewmodels

import analytics.AppConstants
import android.content.Context
import androidx.lifecycle.ViewModel
import app.data.remote.AccountService
import com.garvefen.oxygen.models.StoryPayWallPingBackRequest
import com.garvefen.oxygen.models.UserAccessModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Asks whether the user may open a collection, such as a magazine issue.
 */
class UserAccessViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * [authCode] names the user, by mobile number or email.
     */
    fun getCollectionAccess(authCode: String?, collectionId: String?, context: Context): Single<UserAccessModel> =
        AccountService.getInstance(disposables).getAudioCollectionAccessInfo(
            authCode, collectionId, AccountService.platform, AppConstants.getAndroidId(context)
        )

    /**
     * Sends the story IDs in [request] for [userId].
     */
    fun fetchUserAccess(userId: String?, request: StoryPayWallPingBackRequest, context: Context): Single<UserAccessModel> =
        AccountService.getInstance(disposables).getUserStoryAccess(
            userId, request, AccountService.platform, AppConstants.getAndroidId(context)
        )

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
