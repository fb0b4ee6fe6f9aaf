/*
 * Binds one Story into a list row: title, premium badge, live-blog GIF, video badge, divider, hero
 * image, share and bookmark controls. bind first stores the story in `story`, then reads its
 * bookmark state from the app database on an io thread. It posts the result back to the UI thread
 * only while the row still shows that same story. Tapping the bookmark icon runs toggleBookmark,
 * which swaps the icon at once and leaves saveOrRemoveBookmark to insert or delete a
 * BookmarkEntity on the io scheduler. `story` and `isBookmarked` are volatile because io threads
 * and the main thread both read and write them.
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

import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.dialogs.ImageUrlBuilder2
import converters.DateConverter
import org.jetbrains.anko.runOnUiThread
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackType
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
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserPreferenceStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built once in init from a stored preference and reused for every bind; bind re-applies the
     * fade duration and enabled flag each time before loading an image.
     */
    private var imageUrlResolver: ImageUrlBuilder2
    private val heroImage: SimpleDraweeView
    private val mainContainer: ConstraintLayout
    private val imageContainer: ConstraintLayout
    private var titleView: TextView
    private val shareIcon: ImageView
    private var shareHelper: ShareHelper2? = null
    private val videoIcon: ImageView?
    private val bookmarkIcon: ImageView?
    private val premiumStartIcon: ImageView
    private val context: Context
    private val liveLayoutContainer: LinearLayout
    private val horizontalLine: TextView

    private val liveGifIcon: ImageView
    /**
     * Compared by identity in the asynchronous callbacks, so a result that arrives after the row
     * was rebound to a different story is dropped.
     */
    @Volatile
    private var story: Story? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the latest lookup subscription so the next bind can remove it from
     * compositeDisposable, which also disposes it, before starting a new lookup.
     */
    private var bookmarkLookup: Disposable? = null
    /**
     * Every use goes through safe calls, so with a null database no reads or writes happen and
     * isStoryBookmarked returns false.
     */
    private var database: AppDatabase?
    @Volatile
    private var isBookmarked: Boolean = false

    init {
        context = view.context
        imageUrlResolver = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()
        this.heroImage = view.findViewById<View>(R.id.user_preference_story_first_item_iv_hero_icon) as SimpleDraweeView
        this.mainContainer = view.findViewById<View>(R.id.user_preference_story_first_item_cv_main_container) as ConstraintLayout
        this.imageContainer = view.findViewById<View>(R.id.user_preference_story_first_item_image_container) as ConstraintLayout
        this.titleView = view.findViewById<View>(R.id.user_preference_story_first_item_title) as TextView
        this.shareIcon = view.findViewById(R.id.user_preference_story_first_item_share_icon)
        this.premiumStartIcon = view.findViewById<View>(R.id.user_preference_story_first_item_premium_start_icon) as ImageView
        this.videoIcon = view.findViewById<View>(R.id.user_preference_story_first_item_iv_video) as ImageView?
        this.bookmarkIcon = view.findViewById(R.id.user_preference_story_first_item_bookmark_icon)
        this.liveLayoutContainer = view.findViewById(R.id.live_layout_container)
        this.horizontalLine = view.findViewById(R.id.tv_horizontal_line)
        this.liveGifIcon = view.findViewById<View>(R.id.img_live_gif) as ImageView
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    private fun isStoryBookmarked(collectionItem: Story?): Boolean {

        // Runs a blocking DAO query, so it is only called inside fromCallable on the io scheduler;
        // a null id, null DAO or missing row all yield false, any found bookmark yields true.
        return collectionItem?.id()?.let { database?.bookmarkDao()?.getBookmark(it) }?.let { true }
                ?: run { false }

    }

    /**
     * Does nothing when no story is bound; the article id is put into the bundle only after
     * trackEvent is called, then the Firebase event is logged with it.
     */
    private fun shareStory(type: String) {
        if (null != story) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", type)
            trackEvent(context, TrackType.EVENT, "[NewsArticle] ",
                    bundle, story?.id()!!)
            bundle.putString(AppConstants.articleIdKey, story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, clickListener: View.OnClickListener?, position: Int, slug: String, itemCount: Int) {


        this.story = collectionItem

        // The position tag lets one shared clickListener tell which row was tapped.
        imageContainer.tag = position
        mainContainer.tag = position
        videoIcon?.tag = position

        imageContainer.setOnClickListener(clickListener)
        mainContainer.setOnClickListener(clickListener)
        videoIcon?.setOnClickListener(clickListener)

        // The home alternative's headline wins when non-empty; a null or empty value falls back to
        // the story's own headline.
        var titleViewValue = collectionItem.alternative?.home?.default?.headline
        logdExt("=== Home story === ${story?.id} == =${titleViewValue}")
        if (titleViewValue != null && titleViewValue.isNotEmpty()) {
            titleView.text = (titleViewValue)
        } else {
            titleView.text = (collectionItem.headline)
        }

        // Only an access value of exactly "subscription" shows the premium badge; null, empty or
        // any other value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(collectionItem.template())) {
            if (collectionItem.isLiveBlogTemplate()) {
                liveLayoutContainer.visibility = View.VISIBLE
                // Glide loads the animated live GIF into liveGifIcon on the UI thread; non-live or
                // template-less stories hide the whole container instead.
                liveLayoutContainer.context.runOnUiThread {
                    Glide.with(liveLayoutContainer.context)
                            .asGif()
                            .load(R.drawable.live).into(liveGifIcon)
                }
            } else {
                liveLayoutContainer.visibility = View.GONE
            }
        } else {
            liveLayoutContainer.visibility = View.GONE
        }

        // Hides the divider on the last row only: with itemCount 5, position 4 hides it and
        // positions 0 to 3 show it.
        if (position == itemCount - 1) {
            AppUtils.showView(horizontalLine, View.GONE)
        } else {
            AppUtils.showView(horizontalLine, View.VISIBLE)
        }

        imageUrlResolver.fadeDuration(500).setEnabled(true)
        val imageUrl = ImageSourceDataModel().also {
            // the home alternative's hero image wins; otherwise the story's own one, else a placeholder
            val storyAlt = collectionItem.alternative
            if (storyAlt != null && !TextUtils.isEmpty(storyAlt.home?.default?.heroImage?.heroImageS3Key)) {
                it.sourceUrl = storyAlt.home?.default?.heroImage?.heroImageS3Key
                it.metaData = (storyAlt.home?.default?.heroImage?.heroImageMetadata)
                val url = imageUrlResolver.isEnabledFor(storyAlt.home?.default?.heroImage?.heroImageS3Key.orEmpty())
                it.isEnabled = url
                AppUtils.loadCollectionImage(imageUrlResolver, it, heroImage)

            } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
                it.sourceUrl = (collectionItem.heroImageS3Key)
                it.metaData = (collectionItem.heroImageMeta())
                val url = imageUrlResolver.isEnabledFor(collectionItem.heroImageS3Key.orEmpty())
                it.isEnabled = url
                AppUtils.loadCollectionImage(imageUrlResolver, it, heroImage)
            } else {
                heroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }

        // Dropping the previous row's lookup keeps an older query from finishing after this one
        // and overwriting the icon.
        bookmarkLookup?.let { compositeDisposable.remove(it) }
        val disposable = Observable
                .fromCallable {
                    isStoryBookmarked(collectionItem)
                }
                .subscribeOn(Schedulers.io())
                .subscribe { bookmarked ->
                    context.runOnUiThread {
                        // Example: row bound to story A, then recycled to story B before A's
                        // lookup returns; `story` is now B, so A's result is ignored and B's own
                        // lookup sets the icon.
                        if (story === collectionItem) {
                            isBookmarked = bookmarked
                            updateBookmarkIcon()
                        }
                    }
                }
        bookmarkLookup = disposable
        compositeDisposable.add(disposable)

        // Only a template of exactly "video" shows the video badge.
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }
        // The listener captures this bind's story, so a tap bookmarks the story currently shown.
        bookmarkIcon?.setOnClickListener {
            toggleBookmark(collectionItem)
        }

        shareIcon.setOnClickListener {
            shareHelper?.shareText()
            shareStory("Others")
        }

        // Rebuilt on every bind from the story just stored; the share listener above reads
        // shareHelper at click time, so it uses this instance.
        shareHelper = story?.let {
            ShareHelper2(context, it)
        }
        bookmarkIcon?.setOnClickListener {
            toggleBookmark(collectionItem)
        }
    }

    /**
     * Expose the live indicator views to code outside the holder.
     */
    fun getLiveLayoutContainer(): LinearLayout {
        return liveLayoutContainer
    }

    private fun toggleBookmark(collectionItem: Story) {
        // The timestamp is taken at tap time, not when the io write later runs.
        val currentDate = DateConverter().convert(Calendar.getInstance().timeInMillis) as Date
        val nowUtc = currentDate
        var authorName: String = ""

        // Author is the first listed author's name if the authors list is non-empty, otherwise
        // authorName if set, otherwise an empty string.
        if ((collectionItem.authors?.size ?: 0) > 0) {
            authorName = collectionItem.authors()?.get(0)?.getName()!!
        } else {
            if (!(collectionItem.authorName.isNullOrEmpty())) {
                authorName = collectionItem.authorName!!
            }
        }
        var isPremiumStory = false
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            isPremiumStory = true
        }
        // Decides from the cached flag; the icon changes immediately, but isBookmarked itself is
        // updated only after the DAO call finishes on the io thread.
        if (isBookmarked) {
            //remove bookmark story
            Observable
                    .fromCallable {
                        saveOrRemoveBookmark(false, collectionItem, authorName, nowUtc, isPremiumStory)
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe()

            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_1)
        } else {
            //add bookmark story
            compositeDisposable.add(Observable
                    .fromCallable {
                        saveOrRemoveBookmark(true, collectionItem, authorName, nowUtc, isPremiumStory)
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe())

            // The toast is shown only when adding, not when removing.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
        }
    }

    /**
     * Runs on an io thread; the date, author and premium flag come from toggleBookmark so this
     * method does no UI work.
     */
    private fun saveOrRemoveBookmark(save: Boolean, updatedStory: Story, authorName: String, nowUtc: Date, isPremiumStory: Boolean) {
        // saving prefers the home alternative's hero image, removing uses the story's own one
        val heroImageS3Key = if (save) {
            // Example: a non-empty home hero key is saved; an empty or missing one falls back to
            // the story's own key.
            updatedStory.alternative?.home?.default?.heroImage?.heroImageS3Key?.takeIf { it.isNotEmpty() }
                    ?: updatedStory.heroImageS3Key
        } else {
            updatedStory.heroImageS3Key
        }
        // Premium flag is stored as the string "true" or "false".
        val bookmarkEntity = BookmarkEntity(
                updatedStory.slug as String,
                updatedStory.headline,
                authorName,
                heroImageS3Key,
                nowUtc,
                updatedStory.id() as String,
                isPremiumStory.toString(),
                "",
                ""
        )

        if (save) {
            database?.let {
                it.bookmarkDao()?.insert(bookmarkEntity)
            }
            // Updates the flag only if this row still shows the story that was bookmarked, so a
            // recycled row keeps its own state.
            if (story === updatedStory) isBookmarked = true

        } else {
            database?.let {
                it.bookmarkDao()?.delete(bookmarkEntity)
            }
            if (story === updatedStory) isBookmarked = false
        }
    }


    /**
     * Called on the UI thread from the bookmark lookup result; any exception while setting the
     * image is swallowed.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_1)
            }
        } catch (e: Exception) {
        }

    }

    fun getLiveGifIcon(): ImageView {
        return liveGifIcon
    }
}
