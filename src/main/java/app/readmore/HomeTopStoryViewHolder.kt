/*
 * Binds one top-story row of a home collection list: it fills the headline, section label,
 * premium, live and video markers, divider and hero image from a Story, and wires taps on the
 * image, card and video icon to a caller's listener with the row position as tag. Bookmark state
 * lives in isBookmarked and comes from the local bookmark table. bind starts a background lookup
 * whose result is posted back to the main thread. A bookmark tap flips the flag, updates the icon
 * at once and writes or deletes the row on an io thread. A share tap opens the share text after a
 * scheduled delay and then logs the share.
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
import org.jetbrains.anko.runOnUiThread
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class HomeTopStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The hero view is declared nullable, but bind dereferences it with !! whenever a hero key
     * exists, so the layout must provide it.
     */
    private val ivTopHeroImage: SimpleDraweeView?
    private val cvMainContainer: ConstraintLayout
    private val cvImageContainer: ConstraintLayout
    private var title: TextView
    private var category: TextView
    private val shareIcon: ImageView
    private val premiumStartIcon: ImageView
    /**
     * bind uses !! on this view for its tag and listener, so the row layout must contain the video
     * icon.
     */
    private val ivVideoIcon: ImageView?
    private val bookmarkIcon: ImageView?
    private var shareDialog: ShareHelper2? = null
    /**
     * Holds the story last passed to bind; checkBookmarkAsync compares against it by reference.
     */
    private var story: Story? = null
    private val context: Context = view.context
    /**
     * Collects the subscriptions for bookmark lookups and bookmark saves started by this holder.
     */
    private val disposables = CompositeDisposable()
    private var database: AppDatabase? = null
    /**
     * Holds the cached bookmark state for the current story. The database lookup sets it after
     * bind, and toggleBookmark flips it at once and uses it to choose between delete and insert.
     */
    private var isBookmarked = false
    /**
     * Built once per holder from a stored preference string; bind sets its width and WebP flag
     * again on every call before loading the hero image.
     */
    private var cdnImageBuilder: ImageUrlBuilder2
    val tvLiveContainer: LinearLayout
    val liveGifView: ImageView
    private val horizontalLine: TextView



    /**
     * Looks up every child view once so that bind only sets values; the database handle is opened
     * through getOrCreateDatabase on the view's context.
     */
    init {
        val prefs = LocalPreferenceManager.getInstance(view.context)
        cdnImageBuilder =
            ImageUrlBuilder2(prefs.getString("SP_CDN_IMAGE_NAME")).build()
        ivTopHeroImage = itemView.findViewById(R.id.new_home_top_item_iv_hero_icon)
        cvMainContainer = itemView.findViewById(R.id.new_home_top_story_cv_main_container)
        cvImageContainer = itemView.findViewById(R.id.new_home_top_story_image_container)
        title = itemView.findViewById(R.id.new_home_top_story_title)
        category = itemView.findViewById(R.id.new_home_top_story_category_tv)
        shareIcon = itemView.findViewById(R.id.new_home_top_story_share_icon)
        premiumStartIcon = itemView.findViewById(R.id.new_home_top_item_premium_start_icon)
        ivVideoIcon = itemView.findViewById(R.id.new_home_top_item_iv_video)
        bookmarkIcon = itemView.findViewById(R.id.new_home_top_story_bookmark_icon)
        tvLiveContainer = itemView.findViewById(R.id.live_layout_container)
        liveGifView = itemView.findViewById(R.id.img_live_gif)
        horizontalLine= itemView.findViewById(R.id.tv_horizontal_line)
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    /**
     * Returns false for a null story or null id without touching the database; otherwise, any
     * bookmark row found for that id means bookmarked. It runs a query, and its only caller runs
     * inside the io-thread callable started by bind.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        val id = story?.id() ?: return false
        return database?.bookmarkDao()?.findById(id) != null
    }

    /**
     * Logs a share in two steps that reuse one Bundle: the app event gets action and medium, then
     * the article id is added and the same bundle, now with three keys, goes out as TapShare. It
     * does nothing when no story has been bound.
     */
    private fun shareStory(key: String) {
        if (story != null) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", key)
            trackEvent(
                context,
                TrackingSource.EVENT,
                "[NewsArticle] ",
                bundle,
                story?.id()!!
            )
            val articleIdKey = AppConstants.articleId
            bundle.putString(articleIdKey, story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    /**
     * position becomes the tag of the image container, card and video icon so the shared listener
     * can tell rows apart; collectionSize only hides the divider, e.g. with collectionSize 5 it is
     * hidden at position 4.
     */
    fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener?, position: Int,
             slug: String, collectionSize: Int) {
        story = collectionItem
        cvImageContainer.tag = position
        cvMainContainer.tag = position
        ivVideoIcon!!.tag = position
        cvImageContainer.setOnClickListener(listener)
        cvMainContainer.setOnClickListener(listener)
        ivVideoIcon!!.setOnClickListener(listener)

        val homeHeadline = collectionItem.alternative?.home?.default?.headline
        logdExt("=== Home story === " + story?.id + " == =" + homeHeadline)
        // A home-page headline override wins when it is non-empty; null or empty falls back to the
        // story's own headline.
        if (homeHeadline.isNullOrEmpty()) {
            title.text = collectionItem.headline
        } else {
            title.text = homeHeadline
        }
        // Only access exactly equal to subscription shows the premium star; null, empty or any
        // other value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        // The live badge is visible only for a non-empty template that is also a live-blog
        // template; every other case sets it to GONE, so a recycled row drops an earlier badge.
        if (!TextUtils.isEmpty(collectionItem.template())) {
            if(collectionItem.isLiveBlogTemplate){
                tvLiveContainer.visibility = View.VISIBLE
                // Glide loads the animated live drawable as a GIF into liveGifView, dispatched
                // through runOnUiThread on the container's context.
                tvLiveContainer.context.runOnUiThread {
                    Glide.with(tvLiveContainer.context).asGif().load(R.drawable.live)
                        .into(liveGifView)
                }
            }else
                tvLiveContainer.visibility = View.GONE
        }else
            tvLiveContainer.visibility = View.GONE

        // the last item of the collection has no divider
        if(position == collectionSize-1)
            (AppUtils.setVisibility(horizontalLine, View.GONE))
        else
            (AppUtils.setVisibility(horizontalLine, View.VISIBLE))


        // A new share helper is built on each bind so the share icon always refers to the story
        // now shown.
        shareDialog = ShareHelper2(context, collectionItem)
        val sections = collectionItem.sections
        if (sections != null && sections.size > 0) {
            category.text = collectionItem.sections[0].displayName
        }
        // Asks the image builder for 500-wide WebP images for the hero load below.
        cdnImageBuilder.setWidth(500).useWebp(true)
        val imageSourceDataModel = ImageSourceDataModel()

        // The hero image comes from the home-variant key first, then the story's own hero key,
        // then a bundled placeholder. For example, a story with no home variant but with a hero
        // key loads that key with heroImageMeta. isEnabledFor is checked for the chosen key and
        // stored on the model passed to loadCollectionImage.
        val homeVariantHeroImageKey = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key

        if (!TextUtils.isEmpty(homeVariantHeroImageKey)) {
            imageSourceDataModel.sourceUrl = homeVariantHeroImageKey
            imageSourceDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled = cdnImageBuilder.isEnabledFor(homeVariantHeroImageKey!!)
            AppUtils.loadCollectionImage(cdnImageBuilder, imageSourceDataModel, ivTopHeroImage!!)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            imageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageSourceDataModel.metaData = collectionItem.heroImageMeta()
            imageSourceDataModel.isEnabled = cdnImageBuilder.isEnabledFor(collectionItem.heroImageS3Key!!)
            AppUtils.loadCollectionImage(cdnImageBuilder, imageSourceDataModel, ivTopHeroImage!!)
        } else {
            ivTopHeroImage?.setActualImageResource(R.drawable.placeholder)
        }

        // Sets the label to empty when there are no sections, so a recycled row does not keep the
        // previous story's section.
        if (sections != null && sections.size > 0) {
            category.text = collectionItem.sections[0].getDisplayName()
        } else {
            category.text = ""
        }
        // The task is added to disposables. Its result is posted to the view, which sets
        // isBookmarked and refreshes the icon only if this holder still shows the same story.
        disposables.add(Observable.fromCallable {
            checkBookmarkAsync(
                this, collectionItem
            )
        }
            .subscribeOn(Schedulers.io()).subscribe())
        // The video icon shows only when the template is exactly video.
        if (collectionItem.template == "video") {
            ivVideoIcon?.visibility = View.VISIBLE
        } else {
            ivVideoIcon?.visibility = View.GONE
        }
        // Click handlers are attached again on each bind so they capture the current story.
        bookmarkIcon!!.setOnClickListener { v -> onBookmarkClick(collectionItem, this, v) }
        shareIcon.setOnClickListener {v ->  onShareClick(this, v)}
    }

    /**
     * Runs on an io thread, where the database answer is computed; itemView.post then moves the
     * state write and icon change to the main thread.
     */
    private fun checkBookmarkAsync(holder: HomeTopStoryViewHolder,story: Story) {
        val bookmarked = isStoryBookmarked(story)
        itemView.post {
            // This is a reference comparison, so a holder rebound to any other Story object
            // ignores this result.
            if (this.story === story) {
                isBookmarked = bookmarked
                updateBookmarkIcon()
            }
        }
    }

    private fun onBookmarkClick(story: Story, holder: HomeTopStoryViewHolder?, v: View) {
        holder!!.toggleBookmark(story)
    }

    // the share sheet opens after a short delay
    private fun onShareClick(holder: HomeTopStoryViewHolder, v: View) {
        UiDispatcher.instance.schedule({ shareToOthers(holder) }, 500)
    }

    /**
     * Opens the share text through the helper built in bind, then records the share with medium
     * Others.
     */
    private fun shareToOthers(holder: HomeTopStoryViewHolder) {
            holder.shareDialog?.shareText()
            holder.shareStory("Others")

    }

    /**
     * Builds the bookmark row's fields. The author is the first author's name when any exist, else
     * authorName, else an empty string. Premium is true only for subscription access, and the
     * current time becomes the bookmark date. The flag and icon change at once, while the database
     * write runs on an io thread without waiting for its result.
     */
    private fun toggleBookmark(updatedStory: Story) {
        val currentDate = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        var authorName = ""
        val authorsCount = updatedStory.authors?.size ?: 0
        if (authorsCount > 0) {
            authorName = updatedStory.authors()?.get(0)?.name!!
        } else if (!updatedStory.authorName.isNullOrEmpty()) {
            authorName = updatedStory.authorName!!
        }
        var isPremiumStory = false
        if (!TextUtils.isEmpty(updatedStory.access) && updatedStory.access == "subscription") {
            isPremiumStory = true
        }

        if (isBookmarked) {
            isBookmarked = false
            Observable.fromCallable {
                removeBookmark(
                    this,
                    updatedStory,
                    authorName,
                    currentDate,
                    isPremiumStory
                )
            }
                .subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            isBookmarked = true
            disposables.add(Observable.fromCallable {
                saveBookmark(
                    this,
                    updatedStory,
                    authorName,
                    currentDate,
                    isPremiumStory
                )
            }
                .subscribeOn(Schedulers.io()).subscribe())
            // Only adding shows a toast; removal just swaps the icon.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Deletes by building a full BookmarkEntity from the story with the story's own hero key. The
     * as String casts require the slug and id to be non-null Strings. Which fields the delete
     * matches on is left to the bookmark DAO.
     */
    private fun removeBookmark(holder: HomeTopStoryViewHolder, updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        holder.database?.bookmarkDao()?.delete(
            *arrayOf<BookmarkEntity>(
                BookmarkEntity(
                    updatedStory.slug as String,
                    updatedStory.headline,
                    authorName,
                    updatedStory.heroImageS3Key,
                    currentDate,
                    updatedStory.id() as String,
                    isPremiumStory.toString(),
                    "",
                    ""
                )
            )
        )
    }

    private fun saveBookmark(holder: HomeTopStoryViewHolder, updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        // Prefers the home-variant hero key when it is non-null and otherwise stores the story's
        // own hero key.
        val heroImage = updatedStory.alternative?.home?.default?.heroImage?.heroImageS3Key ?:updatedStory.heroImageS3Key
        holder.database?.bookmarkDao()?.insert(
            *arrayOf<BookmarkEntity>(
                BookmarkEntity(
                    updatedStory.slug as String,
                    updatedStory.headline,
                    authorName,
                    heroImage,
                    currentDate,
                    updatedStory.id() as String,
                    isPremiumStory.toString(),
                    "",
                    ""
                )
            )
        )
    }

    /**
     * Chooses the selected or unselected drawable from isBookmarked; any Exception thrown here,
     * including from a missing bookmark icon, is caught and ignored.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked)
                bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_selected)
            else
                bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } catch (e: java.lang.Exception) {

        }
    }
}
