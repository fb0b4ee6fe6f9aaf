/*
 * Returns a paywall callback that routes the model to onPaywallUpdate for articles and to
 * onPaywallModel otherwise. If either throws, it logs the error and falls back to the locked view,
 * with the loader and story list hidden and the subscribe actions shown.
 */
package app.ui.fragments

import android.view.View
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel

internal fun PaywallResponseHandler(
    isArticle: Boolean,
    detail: StoryDetailFragment
) = { paywallResponseModel: PaywallResponseModel ->
    try {

        if (isArticle) {
            detail.onPaywallUpdate(paywallResponseModel)
        } else {
            detail.onPaywallModel(paywallResponseModel)
        }


    } catch (e: Exception) {
        logdExt("error from  evolok Event Api info === $e")
        detail.loaderView?.hide()
        detail.getStoryRecycler()?.visibility = View.GONE
        detail.actionsLayout?.visibility = View.VISIBLE
        detail.subscribeButton?.visibility = View.VISIBLE
    }
}
