/*
 * Loads an author's stories page by page as LiveData through an AuthorProfileService created on
 * first use and then reused. Each loadAuthorStories call replaces authorStories with a new
 * LiveData, so callers must read and observe the property again after each call.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.services.AuthorProfileService
import com.garvefen.vikatan.GarveFen

class AuthorProfileViewModel(private val mAuthorId: String, application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    var authorStories: LiveData<List<Story>>? = null
        private set
    private var authorProfileService: AuthorProfileService? = null

    // Fetch one page of the author's stories; the offset is page * size.
    fun loadAuthorStories(page: Int, size: Int, errorHandler: ErrorHandler) {
        if (authorProfileService == null) {
            authorProfileService = AuthorProfileService()
        }
        // For example, page 3 with size 20 requests offset 60 and 20 items; authorStories stays
        // null until the first call.
        authorStories =
            authorProfileService?.getAuthorProfileStoriesResponse(
                mAuthorId,
                page * size,
                size,
                errorHandler
            )
    }



    class AuthorProfileViewModelFactory(
        private val mApplication: Application,
        private val mAuthorId: String
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores mApplication and modelClass; the view model gets GarveFen.instance from its
            // default argument, and the unchecked cast fails at the caller if another class was
            // asked for.
            return AuthorProfileViewModel(mAuthorId) as T
        }
    }
}
