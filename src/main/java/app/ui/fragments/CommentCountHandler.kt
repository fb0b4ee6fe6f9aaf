/*
 * Returns a callback that pushes a story's comment count from a JSON response into the detail
 * fragment. It saves the count as a preference before updating the views, and it catches and
 * prints any exception, so the callback never throws.
 */
package app.ui.fragments

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.garvefen.oxygen.utils.widgets.logdExt

internal fun CommentCountHandler(
    detail: StoryDetailFragment,
    app_id_key: String
) = { jsonObject: JsonObject ->
    try {
        logdExt("===commandvalue")
        if (jsonObject.get("data") != null) {

            // A missing key throws here, and the catch skips every later update; "12" shows the
            // row, while "" or "0" hides it.
            val countvalue = jsonObject.get("data").asJsonObject.get(app_id_key).asString
            logdExt("===countvlaue" + countvalue)

            AppUtils.putStringPref(
                detail.requireContext(), "story_comment_count", countvalue


            )
            detail.setCommentCountText(countvalue)
            if (!TextUtils.isEmpty(countvalue) && countvalue != "0") {
                detail.commentCountRow?.visibility = View.VISIBLE
                detail.commentCountView?.text = countvalue

            } else {
                detail.commentCountRow?.visibility = View.GONE
            }
            detail.getTextProvider()?.notifyDataSetChanged()


        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
