/*
 * Binds a list of stories into collection card rows of a RecyclerView, showing the hero image, a
 * premium marker for subscription stories, a video marker and a bookmark toggle. onBindViewHolder
 * picks the hero image source and wires a row tap that pushes the story list onto StoryStack and
 * opens StoryPagerActivity at the tapped position. The inner view holder keeps a per-row
 * bookmarked flag that it reads from and writes to the bookmark table on the io scheduler. Icon
 * updates from that background work are posted back to the view, while a click changes the icon at
 * once.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import app.stories.StoryStack
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.ui.viewholder.RightImageViewHolder
import java.util.Calendar
import java.util.Date
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The same stories list backs both the row count and the list handed to the pager, and the click
 * listener is passed unchanged to every row's bind.
 */
class CollectionCardStoryAdapter(context: Context, private val stories: List<Story>?, private val metadata: AssociatedMetadata?, listner: View.OnClickListener) : RecyclerView.Adapter<CollectionCardStoryAdapter.CollectionCardViewHolder>() {

    /**
     * One URL builder is created per adapter from the stored CDN preference and shared by all
     * rows, so each bind resets its width and enabled flag before loading.
     */
    private val cdnImageLoader = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")).build()
    private val clickListener: View.OnClickListener = listner

    override fun getItemCount(): Int {
        // The item count is the length of the story list.
        return stories!!.size
    }

    override fun onBindViewHolder(viewHolder: CollectionCardViewHolder, position: Int) {
        // The position captured here becomes the pager's starting index when the row is tapped.
        viewHolder.mainContainer.setOnClickListener { view -> openStoryPager(viewHolder, position, view) }
        val story = stories!!.get(position)
        viewHolder.bind(story, metadata, clickListener)
        // The premium icon is shown only when access equals "subscription"; the holder's bind runs
        // the same check.
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            viewHolder.premiumIcon.visibility = View.VISIBLE
        } else {
            viewHolder.premiumIcon.visibility = View.GONE
        }

        // Every row requests images at width 500 from the shared builder.
        cdnImageLoader.setWidth(500).setEnabled(true)
        val dataModel = ImageSourceDataModel()
        val alternativeContent = story.alternative

        // The alternative home hero image takes precedence over the story's own hero image
        if (alternativeContent != null) {
            // If any level of this nullable chain is missing, the key is null, and isEmpty treats
            // null and an empty key alike, so control falls through to the story's own image.
            var heroImage: String? = alternativeContent.home?.default?.heroImage?.heroImageS3Key
            if (!TextUtils.isEmpty(heroImage)) {
                dataModel.sourceUrl = heroImage
                dataModel.metaData = alternativeContent.home?.default?.heroImage?.heroImageMetadata
                dataModel.enabled = cdnImageLoader.isEnabledFor(heroImage!!)
                AppUtils.loadCollectionImage(cdnImageLoader, dataModel, viewHolder.heroImageView)
                // Returning here ensures only one image load per bind, with the alternative image
                // taking precedence.
                return
            }
        }

        if (!TextUtils.isEmpty(story.heroImageS3Key)) {
            dataModel.setSourceUrl(story.heroImageS3Key)
            dataModel.setMetaData(story.heroImageMeta())
            dataModel.setEnabled(cdnImageLoader.isEnabledFor(story.heroImageS3Key!!))
            AppUtils.loadCollectionImage(cdnImageLoader, dataModel, viewHolder.heroImageView)
        } else {
            // When neither image key is present, the placeholder drawable is shown.
            viewHolder.heroImageView?.setActualImageResource(R.drawable.placeholder)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CollectionCardViewHolder {
        val row = LayoutInflater.from(viewGroup.context).inflate(R.layout.collection_card_story_item, viewGroup, false)
        return CollectionCardViewHolder(row)
    }

    private fun openStoryPager(collectionCardViewHolder: CollectionCardViewHolder, position: Int, view: View) {
        val context = collectionCardViewHolder.context
        val intent = Intent(context, StoryPagerActivity::class.java)
        val extras = Bundle()

        extras.putInt("spa_args_story_position", position)
        // The whole list is pushed, not just the tapped story, so the position extra indexes into
        // it and the pager can move between sibling stories.
        StoryStack.getStack().push(stories as ArrayList<Story>?)
        intent.putExtra("story_pager_activity_bundle", extras)
        context.startActivity(intent)
    }


    inner class CollectionCardViewHolder(itemView: View) : RightImageViewHolder(itemView) {
        val heroImageView = itemView.findViewById<SimpleDraweeView>(R.id.collection_card_story_iv_hero_icon)
        val mainContainer: ConstraintLayout = itemView.findViewById(R.id.collection_card_story_cv_main_container)
        val premiumIcon = itemView.findViewById<ImageView>(R.id.right_image_child_row_premium_start_icon)
        private val videoIcon = itemView.findViewById<ImageView>(R.id.right_image_child_row_iv_video)
        private val bookmarkIcon = itemView.findViewById<ImageView>(R.id.right_image_child_row_bookmark_icon)
        /**
         * This mirrors the database state for the bound story; it is written on io threads and
         * read when the icon is drawn or a click decides between add and remove.
         */
        private var bookmarked: Boolean = false
        private val disposables = CompositeDisposable()
        private var database: AppDatabase? = AppDatabase.getOrCreateDatabase(itemView.context)

        private fun isStoryBookmarked(story: Story?): Boolean {
            var bookmarkStory: BookmarkEntity? = null
            val storyId = story?.id()
            if (storyId != null) {
                // A bookmark found by story id counts as bookmarked; a null id or a null database
                // yields false.
                bookmarkStory = database?.getBookmarkDao()?.findBookmark(storyId)
            }
            return bookmarkStory != null
        }

        private fun checkBookmarkStatus(story: Story) {
            this.bookmarked = isStoryBookmarked(story)
            // This runs on an io thread, so the icon change is posted to the view's thread.
            bookmarkIcon.post { updateBookmarkIcon() }
        }

        private fun onBookmarkClicked(story: Story, view: View) {
            toggleBookmark(story)
        }

        private fun toggleBookmark(mItem: Story?) {
            val date = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
            val authorCount = mItem?.authors?.size!!
            // The first listed author is used when the authors list is non-empty, otherwise
            // authorName; for example, a story with two authors stores the first one's name.
            val userName: String = if (authorCount > 0) {
                mItem?.authors()?.get(0)?.name!!
            } else {
                mItem?.authorName!!
            }
            // The premium flag is stored in the entity as the string form of this boolean.
            val isPremium: Boolean = TextUtils.isEmpty(mItem?.access) == false && mItem?.access == "subscription"

            if (bookmarked) {

                // The icon flips immediately below, but bookmarked becomes false only after the
                // background delete finishes.
                Observable.fromCallable { removeBookmark(mItem!!, userName, date, isPremium) }
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected)
            } else {
                disposables.add(Observable.fromCallable { addBookmark(mItem!!, userName, date, isPremium) }
                        .subscribeOn(Schedulers.io())
                        .subscribe())
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
            }
        }


        /**
         * The delete is given an entity built from the same fields as an insert, using the story's
         * own hero key, so which row is removed is decided by the DAO.
         */
        private fun removeBookmark(mItem: Story, userName: String, date: Date, isPremium: Boolean) {
            database?.getBookmarkDao()?.deleteBookmarks(BookmarkEntity(
                    mItem.slug as String,
                    mItem.headline,
                    userName,
                    mItem.heroImageS3Key,
                    date,
                    mItem.id() as String,
                    isPremium.toString(),
                    "",
                    ""))
            bookmarked = false
        }

        private fun addBookmark(mItem: Story, userName: String, date: Date, isPremium: Boolean) {

            var imageKey: String? = mItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            // The alternative home hero key is stored when present, otherwise the story's own key,
            // matching the precedence used for the displayed image.
            imageKey = if(imageKey!=null) mItem.alternative?.home?.default?.heroImage?.heroImageS3Key else mItem.heroImageS3Key

            database?.getBookmarkDao()?.insertBookmarks(BookmarkEntity(
                    mItem.slug as String,
                    mItem.headline,
                    userName,
                    imageKey,
                    date,
                    mItem.id() as String,
                    isPremium.toString(),
                    "",
                    ""))
            // Set only after the insert call returns on the io thread.
            bookmarked = true
        }

        private fun updateBookmarkIcon() {
            // Any exception while setting the drawable is swallowed, which leaves the icon as it
            // was.
            try {
                if (bookmarked) {
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
                } else {
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected)
                }
            } catch (exception: Exception) {
                //ignore
            }

        }

        override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
            // The base holder binds the shared right-image row fields and the listener before the
            // card-specific parts.
            super.bind(collectionItem, metadata, listner)

            if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
                this.premiumIcon.visibility = View.VISIBLE
            } else {
                this.premiumIcon.visibility = View.GONE
            }
            // The bookmark state is read from the database off the main thread
            disposables.add(Observable.fromCallable { checkBookmarkStatus(collectionItem) }
                    .subscribeOn(Schedulers.io())
                    .subscribe())
            // Only stories whose template is "video" show the video marker.
            if (collectionItem.template == "video") {
                videoIcon?.visibility = View.VISIBLE

            } else {
                videoIcon?.visibility = View.GONE
            }
            // The listener is replaced on every bind, so a recycled row toggles the story it
            // currently shows.
            bookmarkIcon.setOnClickListener { view -> onBookmarkClicked(collectionItem, view) }

        }
    }
}
