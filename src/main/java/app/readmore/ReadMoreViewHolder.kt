/*
 * Fills one read-more list row from a Story: the headline, the premium, live and video badges, the
 * hero image, and the bookmark and share icons. Call bind for every row it shows. It clears
 * pending work, records currentStory and starts a bookmark lookup on an io thread. The lookup's
 * result is posted back to the row and applied only if the row still holds the same story object.
 * A bookmark tap flips isBookmarked and the icon at once and writes or deletes the BookmarkEntity
 * on an io thread, while a share tap waits 500 ms before sharing and logging.
 */
package app.readmore

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import io.reactivex.disposables.CompositeDisposable
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.state.UiDispatcher
import app.ui.runOnUiThread
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date

class ReadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Assigned in the init block from the CDN name stored in preferences; bind sets its width to
     * 500 and enables it before each hero image load.
     */
    private val imageUrlBuilder: ImageUrlBuilder2
    private val heroImageView = view.findViewById<SimpleDraweeView>(R.id.read_more_first_story_item_iv_hero_icon)
    private val firstStoryContainer: ConstraintLayout = view.findViewById(R.id.read_more_first_story_cv_main_container)
    private val storyContainer: ConstraintLayout = view.findViewById(R.id.read_more_story_cv_main_container)
    /**
     * The !! makes construction throw if the inflated layout lacks this view; premiumIcon below
     * behaves the same.
     */
    private val titleView: TextView = view.findViewById<TextView>(R.id.read_more_first_story_title)!!
    private val categoryView = view.findViewById<TextView>(R.id.read_more_first_story_category_tv)
    private val shareIcon = view.findViewById<ImageView>(R.id.read_more_first_story_share_icon)
    private val premiumIcon: ImageView = view.findViewById<ImageView>(R.id.read_more_story_first_item_premium_start_icon)!!
    private val videoIcon = view.findViewById<ImageView>(R.id.read_more_story_first_item_iv_video)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.read_more_first_story_bookmark_icon)
     /**
      * Not private, so code outside the holder can reach the live badge views.
      */
     val liveContainer: LinearLayout = view.findViewById(R.id.live_layout_container)
     val liveGifView: ImageView = view.findViewById(R.id.img_live_gif)


    private val context: Context = view.context
    private val disposables = CompositeDisposable()
    /**
     * Looked up once per holder; every bookmark read, insert and delete goes through it and is
     * skipped by ?. when it is null.
     */
    private var database: AppDatabase? = AppDatabase.getOrCreateDatabase(view.context)
    init {
        val preferenceManager = LocalPreferenceManager.getInstance(view.context)
        imageUrlBuilder = ImageUrlBuilder2(preferenceManager.getString("SP_CDN_IMAGE_NAME")).build()
    }

    /**
     * Set first thing in bind; refreshBookmarkState compares against it by identity to drop
     * results meant for a story the row no longer shows, and trackShare reads it.
     */
    private var currentStory: Story? = null
    private var shareHelper: ShareHelper2? = null
    /**
     * Mirrors whether a bookmark row exists for the bound story; the io lookup sets it, and
     * toggleBookmark flips it before its database write finishes.
     */
    private var isBookmarked: Boolean = false

    /**
     * Does a DAO lookup, so it runs on the io thread inside refreshBookmarkState; a story with a
     * null id counts as not bookmarked without touching the database.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        val storyId = story?.id() ?: return false
        val item: BookmarkEntity? = database?.bookmarkDao()?.getById(storyId)
        return item != null
    }

    /**
     * One Bundle feeds both calls, so the Firebase "TapShare" event also carries the article id
     * added after trackEvent; nothing is logged while currentStory is null, and a null story id
     * throws at the !!.
     */
    private fun trackShare(shareMedium: String) {
        currentStory?.let { story ->
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", shareMedium)
            trackEvent(context, TrackingSource.EVENT, "[NewsArticle] ", bundle, story.id()!!)
            val key: String = AppConstants.articleIdKey
            bundle.putString(key, story.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    /**
     * The row position goes into the tag of all three clickable views, and they share one
     * listener.
     */
    fun bind(collectionItem: Story, listener: View.OnClickListener?, position: Int, slug: String) {
        // Disposes any bookmark lookup still pending from this recycled holder's previous bind.
        disposables.clear()
        currentStory = collectionItem
        storyContainer.tag = position
        firstStoryContainer.tag = position
        titleView.tag = position
        storyContainer.setOnClickListener(listener)
        titleView.setOnClickListener(listener)
        firstStoryContainer.setOnClickListener(listener)

        var headline = collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()

        logdExt("=== Read More story === ${currentStory?.id} == =$headline")
        // A null or empty alternative headline falls back to the story's own headline, e.g. ""
        // shows collectionItem.headline.
        if (headline?.isNotEmpty() == true) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }


        // Only an access value exactly equal to "subscription" shows the premium icon; null, empty
        // or any other value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        // The live badge shows only when the template is non-empty and isLiveBlogTemplate is true;
        // every other case hides it.
        if(!TextUtils.isEmpty(collectionItem.template())){
            if(collectionItem.isLiveBlogTemplate){
                liveContainer.visibility = View.VISIBLE
                liveContainer.context.runOnUiThread {
                    Glide.with(liveContainer.context).asGif()
                        .load(R.drawable.live)
                        .into(liveGifView)
                }
            }
            else{
                liveContainer.visibility = View.GONE
            }
        }
        else{
            liveContainer.visibility = View.GONE
        }

        // Rebuilt on each bind, so the helper holds the story bound now.
        shareHelper = currentStory?.let { ShareHelper2(context, it) }

        val sections = collectionItem.sections
        if (sections != null && sections.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        }
        categoryView.visibility = View.GONE
        // Width and enabled state are set on the shared builder before either hero branch reads
        // it.
        imageUrlBuilder.setWidth(500).setEnabled(true)
        val mImageSourceDataModel = ImageSourceDataModel()
        val alternative = collectionItem.alternative
        // Prefer the alternative home hero image, then the story's own hero image, else a placeholder
        if (alternative != null && TextUtils.isEmpty(alternative.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()).not()) {
            mImageSourceDataModel.sourceUrl = alternative.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()
            mImageSourceDataModel.metaData = alternative.getHome()?.getDefault()?.getHeroImage()?.getHeroImageMetadata()
            // The !! cannot fail here, because the branch condition already checked this key is
            // non-empty.
            mImageSourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(alternative.home?.getDefault()?.getHeroImage()?.getHeroImageS3Key()!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, mImageSourceDataModel, heroImageView)
        } else if (TextUtils.isEmpty(collectionItem.heroImageS3Key).not()){
            mImageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            mImageSourceDataModel.metaData = collectionItem.heroImageMeta()
            mImageSourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, mImageSourceDataModel, heroImageView)
        } else {
            // Reached when both the alternative key and the story's own key are null or empty.
            heroImageView?.setActualImageResource(R.drawable.placeholder)
        }

        val sections1 = collectionItem.sections
        if (sections1 != null && sections1.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        }

        val holder = this
        // Runs the lookup on an io thread; the UI update happens later through itemView.post in
        // refreshBookmarkState.
        disposables.add(
            Observable.fromCallable { refreshBookmarkState(holder, collectionItem) }
                .subscribeOn(Schedulers.io())
                .subscribe())

        // Only a template equal to "video" shows the video icon.
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        }
        else {
            videoIcon?.visibility = View.GONE
        }
        // Listeners are set again on each bind and capture this bind's story, so a recycled row
        // toggles the story it shows now.
        bookmarkIcon.setOnClickListener { this.onBookmarkClicked(collectionItem, holder, it) }
        shareIcon.setOnClickListener { this.onShareClicked(holder, it) }

    }

    /**
     * Reads the database on the calling io thread, then posts to the view's thread; if the holder
     * was rebound to another story object before the post runs, the === check discards the stale
     * result.
     */
    private fun refreshBookmarkState(holder: ReadMoreViewHolder, story: Story) {
        val bookmarked = holder.isStoryBookmarked(story)
        holder.itemView.post {
            if (holder.currentStory === story) {
                holder.isBookmarked = bookmarked
                holder.updateBookmarkIcon()
            }
        }
    }

    private fun onBookmarkClicked(story: Story, holder: ReadMoreViewHolder, view: View) {
        holder.toggleBookmark(story)
    }

    /**
     * The runnable reads holder.shareHelper when it fires 500 ms later, so whatever story is bound
     * at that moment is the one shared.
     */
    private fun onShareClicked(holder: ReadMoreViewHolder, view: View) {
        UiDispatcher.instance.schedule(
            Runnable { holder.onShareDelayed(holder) },
            500L
        )
    }

    /**
     * Shares first, then logs the share with the medium "Others".
     */
    private fun onShareDelayed(holder: ReadMoreViewHolder) {
        holder.shareHelper?.shareText()
        holder.trackShare("Others")
    }

    /**
     * Author is the first author's name when the authors list is non-empty, else authorName, else
     * ""; access is stored as the text "true" or "false".
     */
    private fun toggleBookmark(story: Story) {
        val holder = this
        val date: Date = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        var author = ""
        if ((story.authors?.size ?: 0) > 0) {
            author = story.authors()?.get(0)?.name ?: ""
        } else if (!story.authorName.isNullOrEmpty()) {
            author = story.authorName
        }
        val access = !TextUtils.isEmpty(story.access) && story.access == "subscription"
        // The icon and isBookmarked change right away, so a second tap sees the new state.
        if (holder.isBookmarked) {
            holder.isBookmarked = false
            // The delete happens on an io thread after the flag and icon have already changed.
            Observable.fromCallable { deleteBookmark(holder, story, author, date, access) }
                .subscribeOn(Schedulers.io())
                .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            holder.isBookmarked = true
            Observable.fromCallable { insertBookmark(story, holder, author, date, access) }
                .subscribeOn(Schedulers.io())
                .subscribe()
            // The toast appears only when adding; removing shows none.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }


    /**
     * Runs on an io thread; the slug and id casts throw if either is null, and the entity carries
     * the story's own hero key, not the alternative one.
     */
    private fun deleteBookmark(
        holder: ReadMoreViewHolder,
        updatedStory: Story,
        author: String,
        date: Date,
        access: Boolean
    ) {
        holder.database?.bookmarkDao()?.delete(BookmarkEntity(
            updatedStory.slug as String,
            updatedStory.headline,
            author,
            updatedStory.heroImageS3Key,
            date,
            updatedStory.id() as String,
            access.toString(),"",""
        ))
    }

    private fun insertBookmark(
        updatedStory: Story,
        holder: ReadMoreViewHolder,
        author: String,
        date: Date,
        access: Boolean
    ) {
        // A null or empty alternative key falls back to the story's own key, as in bind.
        val heroImageS3Key = updatedStory.alternative?.home?.getDefault()?.getHeroImage()?.getHeroImageS3Key()
            ?.takeIf { it.isNotEmpty() } ?: updatedStory.heroImageS3Key

        // Runs on an io thread with the same fields as deleteBookmark, apart from the hero key
        // chosen above.
        holder.database?.bookmarkDao()?.insert(BookmarkEntity(
            updatedStory.slug as String,
            updatedStory.headline,
            author,
            heroImageS3Key,
            date,
            updatedStory.id() as String,
            access.toString(),"",""
        ))
    }

    /**
     * Called on the view's thread from refreshBookmarkState; any exception while setting the image
     * is caught and ignored.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e : Exception){}
    }
}
