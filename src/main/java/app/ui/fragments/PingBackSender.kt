/*
 * Returns a callback that asks the user-access view model about the given story IDs for the
 * current user. The request runs on an IO thread and delivers its result on the main thread. On
 * success it records a bulk ping-back flag and sends the widget's ping-back. On failure it shows
 * the paywall container and message instead. The subscription is added to the fragment's
 * disposables.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import com.garvefen.oxygen.models.StoryPayWallPingBackRequest
import com.garvefen.oxygen.utils.widgets.logdExt
import analytics.AppUtils
import app.state.RequestParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal fun PingBackSender(
    storyIdsList: ArrayList<String>,
    detail: StoryDetailFragment,
    widgetName: String
): (Unit) -> Unit = { _ ->
    val requestParams = StoryPayWallPingBackRequest()
    requestParams.storyIds = storyIdsList
    detail.disposables.add(
        detail.mUserAccessViewModel.fetchUserAccess(
            RequestParams.getInstance().getUserDetail().getUserId(),
            requestParams,
            detail.requireContext()!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                AppUtils.putBooleanPref(
                    detail.context as Context, "sp_is_bulk_ping_back_sent", true
                )

                // The result can arrive after the fragment is detached, and requireActivity would
                // then throw, so the ping-back is sent only while the fragment is added.
                if (detail.isAdded) {

                    detail.requireActivity().runOnUiThread {
                        detail.sendPingBackOf(widgetName)
                    }
                }
            }, {

                detail.payWallMainContainer.setVisibility(View.VISIBLE)
                detail.refreshViewOf()
                detail.onPaywallMessage(widgetName)
                logdExt("===displayPaywallEvent:1729")
            })
    )
}
