/*
 * Returns an error callback that logs the failure and, only for articles whose user type is not
 * "P", hides the loader and story list and shows the subscribe actions.
 */
package app.ui.fragments

import android.view.View
import app.state.RequestParams
import com.garvefen.oxygen.utils.widgets.logdExt

internal fun EvolokErrorHandler(
    isArticle: Boolean,
    detail: StoryDetailFragment
) = { error: Throwable ->
    logdExt("error from  evolok Event Api info === $error")
    if (isArticle) {
        if (RequestParams.getInstance().getUserDetail()!!.getUserType() != "P") {
            detail.loaderView?.hide()
            detail.getStoryRecycler()?.visibility = View.GONE
            detail.actionsLayout?.visibility = View.VISIBLE
            detail.subscribeButton?.visibility = View.VISIBLE
        }
    }
}
