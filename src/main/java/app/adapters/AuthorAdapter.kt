/*
 * Shows an author's page as a story list whose first row is a profile card. Row 0 always gets the
 * profile view type and is bound from the Author passed in, not from the list data. Every other
 * row falls back to GeneralStoryListAdapter. The avatar request is built while view holders are
 * created and is read later during binding, so binding depends on creation having run first.
 * Tapping a story card copies the list without its first entry and opens StoryPagerActivity
 * through StoryStack.
 */
package app.adapters

import analytics.HomeNavigator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import app.stories.StoryStack
import app.viewholder.AuthorBioViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class AuthorAdapter(mAuthorModel: Author, callbacks: HomeNavigator?) : GeneralStoryListAdapter(false, callbacks, null) {

    /**
     * Both image fields stay null when the author has no avatarUrl, and bindItem then shows the
     * placeholder drawable instead of a URL.
     */
    private var imageSource: ImageSourceDataModel? = null
    private var imageRequest: ImageUrlBuilder2? = null
    private val author: Author = mAuthorModel

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Runs on every view holder creation and rebuilds a 100×100 circular request each time,
        // using the CDN prefix stored in preferences.
        if (!TextUtils.isEmpty(author.avatarUrl)) {
            val imagePrefix: String = LocalPreferenceManager.getInstance(parent.context).getString("SP_CDN_IMAGE_NAME")
            imageRequest = ImageUrlBuilder2(imagePrefix).withDefaults().setWidth(100).setHeight(100).circle(true)

            imageSource = ImageSourceDataModel()
            // An S3 key takes priority over the plain URL. Only the URL branch records the URL as
            // caption and asks the builder whether it is enabled for that URL.
            if (!TextUtils.isEmpty(author.avatarS3Key)) {
                imageSource?.sourceUrl = author.avatarS3Key
            } else if (!TextUtils.isEmpty(author.avatarUrl)) {
                imageSource?.caption = author.avatarUrl
                imageSource?.isEnabled = imageRequest?.isEnabledFor(author.avatarUrl!!)!!
            }
        }
        if (viewType == ListingViewType.AUTHOR_PROFILE_ITEM.ordinal) {
            return ListingViewType.AUTHOR_PROFILE_ITEM.createViewHolder(parent)
        } else
            return super.onCreateViewHolder(parent, viewType)

    }

    override fun getItemViewType(position: Int): Int {

        // Position 0 is reserved for the profile card whatever the list holds at that index.
        if (position == 0) {
            return ListingViewType.AUTHOR_PROFILE_ITEM.ordinal;
        } else {
            return super.getItemViewType(position)
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: Story, position: Int) {

        // The profile holder ignores data and position, and every value shown comes from author.
        if (holder is AuthorBioViewHolder) {
            if (!TextUtils.isEmpty(author.bio)) {
                holder.profileView.visibility = View.VISIBLE
                holder.profileView.text = Html.fromHtml(author.bio)
            } else {
                holder.profileView.visibility = View.GONE
            }
            holder.authorNameView.text = author.name
            // A non-null request means imageSource was set alongside it in onCreateViewHolder, so
            // buildUrl receives that model.
            if (imageRequest != null) {
                val url: String? = imageRequest?.buildUrl(imageSource!!)
                holder.avatarView.setImageURI(url)
            } else {
                holder.avatarView.setActualImageResource(R.drawable.placeholder)
            }

            if (!TextUtils.isEmpty(author.twitterHandle)) {
                holder.twitterFollowView.visibility = View.VISIBLE
                // The click schedules a browser intent on UiDispatcher with the handle as the path
                // on twitter.com, started from the button's own context.
                holder.twitterFollowView.setOnClickListener {
                    UiDispatcher.getInstance().schedule({
                        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/${author.twitterHandle}"))
                        holder.twitterFollowView.getContext().startActivity(intent)
                    })
                }
            } else {
                holder.twitterFollowView.visibility = View.GONE
            }


        } else {
            super.bindItem(holder, data, position)
        }

    }

    override fun onClick(view: View?) {
        UiDispatcher.getInstance().schedule({
            if (view == null) return@schedule
            // The tag holds the adapter position of the tapped card.
            val position: Int = view.tag as Int

            when (view.id) {
                R.id.right_image_child_item_cv_main_container -> {
                    // The copy drops element 0, which sits at the profile row's position, so the
                    // pager index is position minus one. For example, a tap on adapter row 3 opens
                    // pager index 2, which in the shortened copy is the same story.
                    val items: ArrayList<Story> = items.clone() as ArrayList<Story>
                    items.removeAt(0)
                    val context: Context = view.context
                    val intent: Intent = Intent(context, StoryPagerActivity::class.java)
                    var bundle = Bundle()
                    bundle.putInt("spa_args_story_position", position - 1)
                    // The story list travels through StoryStack, and only the position travels in
                    // the intent's bundle.
                    StoryStack.getStack().push(items);
                    intent.putExtra("story_pager_activity_bundle", bundle)
                    context.startActivity(intent)


                }
            }
        })
    }

}
