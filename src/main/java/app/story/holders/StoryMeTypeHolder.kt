/*
 * Builds the comment-and-share footer of a story and keeps its comment button label up to date.
 * Without a network connection the constructor hides the whole item. Otherwise it parses stored
 * API keys from preferences, labels the button from the stored comment count and wires the click.
 * A click opens CommentsActivity with the story as JSON for a logged-in user, and otherwise calls
 * the listener's onRefresh. bindStory binds the share widget and relabels the button, and resize
 * lets page JavaScript set the web view's height.
 */
package app.story.holders

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StoryListener
import analytics.AppUtils
import analytics.isNetworkAvailable
import app.state.UiDispatcher
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.CommentsActivity
import com.garvefen.vikatan.ui.main.models.VuukleApiKeys
import com.garvefen.vikatan.utils.widgets.SocialShareWidget
import com.google.gson.Gson

class StoryMeTypeHolder(itemView: View,
                        private val story: Story?,
                        private val showComments: Boolean,
                        onParentItemClickListener: StoryListener) : RecyclerView.ViewHolder(itemView) {
    /**
     * Also handed to the share widget in bindStory and used for the not-logged-in path of a
     * comment click.
     */
    private var listener: StoryListener? = onParentItemClickListener
    private val tag = StoryMeTypeHolder::class.java.simpleName
    private val userAgent = "Mozilla/5.0 Google"
    private val resources: Resources = itemView.resources
    private val context: Context = itemView.context
    private var container: LinearLayout? = null
    private var commentButton: TextView? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var shareWidget: SocialShareWidget? = null
    private var vuukleKeys: ArrayList<VuukleApiKeys>? = null

    init {
        container = itemView.findViewById(R.id.widget_template_item_ll_main_container)
        commentButton = itemView.findViewById(R.id.webview_layout_btn_comment)
        webView = itemView.findViewById(R.id.widget_template_item_wv_view)
        progressBar = itemView.findViewById(R.id.widget_template_item_pb_progress_bar)
        shareWidget = itemView.findViewById(R.id.bottom_social_share_widget)

        // Network state is checked only once, at creation; without a connection no keys are read
        // and no click handler is set.
        if (isNetworkAvailable(itemView.context)) {
            itemView.visibility = View.VISIBLE
            val vuukleStr = AppUtils.getStringPref(itemView.context, "vuukle_keys")

            if (!TextUtils.isEmpty(vuukleStr))
                // Parsed only when the "vuukle_keys" preference is non-empty, so vuukleKeys stays
                // null otherwise.
                vuukleKeys = Gson().fromJson(vuukleStr, VuukleKeysTypeToken().type)

            val commentcount = AppUtils.getStringPref(itemView.context, "story_comment_count")
            // A count of "12" shows "View Comments (12)"; an empty count or "0" shows the post
            // prompt instead.
            if (!TextUtils.isEmpty(commentcount) && commentcount != "0") {
                commentButton?.text = "View Comments ($commentcount)"
            } else
                commentButton?.text = "Post a Comment "

            commentButton?.setOnClickListener { view ->
                onCommentClick(this@StoryMeTypeHolder, itemView, view)
            }
        } else
            itemView.visibility = View.GONE
    }

    private fun onCommentClick(viewholder: StoryMeTypeHolder, itemView: View,
                               view: View) {
        // Only logged-in users reach the comments screen.
        if (GarveFen.getInstance().isUserLoggedIn())
            UiDispatcher.schedule {
                launchComments(itemView, viewholder)
            }
        else {
            viewholder.listener?.onRefresh()
        }
    }

    private fun launchComments(itemView: View, viewholder: StoryMeTypeHolder) {
        val intent = Intent(itemView.context, CommentsActivity::class.java)
        intent.putExtra("page_title", "Comments")
        if (viewholder.story != null)
            // The story goes as a Gson JSON string under "comment_story" and is left out when the
            // story is null.
            intent.putExtra("comment_story", Gson().toJson(viewholder.story).toString())

        itemView.context.startActivity(intent)
    }

    fun bindStory(mStory: Story) {
        shareWidget?.bind(mStory, "", listener, false, true)

        // The count is re-read from preferences at each bind, so the label follows the latest
        // stored value rather than the one seen at creation.
        val commentcount = AppUtils.getStringPref(context, "story_comment_count")
        if (!TextUtils.isEmpty(commentcount) && commentcount != "0") {
            commentButton?.text = "View a Comments ($commentcount)"
        } else
            commentButton?.text = "Post a Comment "
    }

    /**
     * JavascriptInterface exposes this method to page scripts once the object is registered with a
     * WebView.
     */
    @JavascriptInterface
    fun resize(height: Float) {
        if (itemView.context != null) {
            // The width is the full screen width and the height is converted from
            // density-independent units, e.g. 250 at density 3 gives 750 px.
            webView?.layoutParams = RelativeLayout.LayoutParams(itemView.context!!.resources.displayMetrics.widthPixels,
                    (height * itemView.context!!.resources.displayMetrics.density).toInt())
        }
    }

    /**
     * Subclassing TypeToken keeps the generic ArrayList<VuukleApiKeys> type, which Gson needs for
     * parsing because the type argument is erased at runtime.
     */
    class VuukleKeysTypeToken internal constructor() : TypeToken<ArrayList<VuukleApiKeys>>()
}
