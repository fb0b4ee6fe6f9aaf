/*
 * Lists notifications as either home alerts or story alerts, choosing the layout by whether the
 * Story has a slug. getItemViewType, bindItem and onClick all read mNotificationList at the given
 * position rather than the item passed in. Taps first check connectivity. They then open
 * MainActivity, optionally with a deep link cut out of the notification text, or open the single
 * story in StoryPagerActivity via StoryStack.
 */
package app.adapters

import analytics.HomeNavigator
import analytics.isNetworkAvailable
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import app.stories.StoryStack
import app.ui.viewholder.NotificationViewHolder
import app.ui.viewholder.NotificationViewHolder2
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import java.net.URLDecoder

class NotificationAdapter(private var mNotificationList: ArrayList<Story>, private val callbacks: HomeNavigator?) : BaseListAdapter<Story, RecyclerView.ViewHolder>(),
        View.OnClickListener {

    companion object {
        const val HOME_NOTIFICATION_VH: Int = 0
        const val STORY_NOTIFICATION_VH: Int = 1
    }

    override fun getItemViewType(position: Int): Int {
        val model: Story = mNotificationList[position]
        // A non-empty slug gives the story type (1), and a null or empty slug gives the home type
        // (0). bindItem repeats the same test, so its casts match the holder created for that
        // type.
        return if (!TextUtils.isEmpty(model.slug)) {
            STORY_NOTIFICATION_VH

        } else {
            HOME_NOTIFICATION_VH
        }
    }

    override fun onClick(view: View?) {

        // An offline tap shows a toast and returns before anything is scheduled. A null view skips
        // the check and is dropped inside the scheduled block.
        if (view != null) {
            val context = view.context
            if (context != null && !isNetworkAvailable(context)) {
                Toast.makeText(view.context, view.context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                return
            }
        }
        UiDispatcher.getInstance().schedule({
            if (view == null) return@schedule
            val id: Int = view.getId()
            val position: Int = (view.tag) as Int
            when (id) {

                R.id.home_notification_vh_main_container -> {
                    val context = view.context
                    val intent = Intent(context, MainActivity::class.java)
                    // The deep link is the part of authorName from its first "https" onward,
                    // percent-decoded as UTF-8, so any leading words are cut off. It is sent as
                    // ACTION_VIEW data to MainActivity.
                    if (!TextUtils.isEmpty(mNotificationList[position].authorName) && mNotificationList[position].authorName.indexOf("https") >= 0) {
                        val urlString: String = mNotificationList[position].authorName.substring(mNotificationList[position].authorName.indexOf("https"))
                        intent.data = Uri.parse(URLDecoder.decode(urlString, "UTF-8"))
                        intent.action = Intent.ACTION_VIEW
                        context.startActivity(intent)
                    } else {
                        // Without an "https" in the text, MainActivity is started with no data.
                        context.startActivity(intent)
                    }

                }
                R.id.story_notification_vh_main_container -> {
                    val context: Context = view.context
                    val intent: Intent = Intent(context, StoryPagerActivity::class.java)
                    // The bundle stays empty, so no story position is passed, and the pushed list
                    // holds only the tapped story.
                    var bundle: Bundle = Bundle()
                    val storyList = ArrayList<Story>()
                    storyList.add(mNotificationList[position])
                    StoryStack.getStack().push(storyList);
                    intent.putExtra("story_pager_activity_bundle", bundle)
                    context.startActivity(intent)


                }
            }
        })

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than 0 gets the story notification layout.
        return when (viewType) {
            HOME_NOTIFICATION_VH -> {
                ListingViewType.HOME_NOTIFICATION_VIEW_HOLDER.createViewHolder(parent)
            }
            else -> {
                ListingViewType.STORY_NOTIFICATION_VIEW_HOLDER.createViewHolder(parent)
            }
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: Story, position: Int) {
        // data is not used; the story is re-read from mNotificationList at the same position.
        val story: Story = mNotificationList[position]

        if (!TextUtils.isEmpty(story.slug)) {
            (holder as NotificationViewHolder2).bind(story, this)

        } else {
            (holder as NotificationViewHolder).bind(story, this)
        }
    }


}
