/*
 * Fills one read-more row from a Story: headline, premium, live and video markers, hero image
 * source and bookmark state. bind clears any pending lookup, records the current story and queries
 * the bookmark DAO on the io scheduler. It applies the result on the UI thread only if the holder
 * still shows that same story. A bookmark tap goes to toggleBookmark, which inserts or deletes a
 * BookmarkEntity in the background and flips the icon at once. A share tap runs after a 500 ms
 * delay through UiDispatcher and is then tracked; isBookmarked is written from both the UI thread
 * and background callables.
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
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import org.jetbrains.anko.runOnUiThread
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class ReadMoreStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built once per holder from the "SP_CDN_IMAGE_NAME" preference value; bind then sets width
     * and caching on this same builder each time it runs.
     */
    private val imageUrlBuilder: ImageUrlBuilder2 = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(view.context).getString(
            "SP_CDN_IMAGE_NAME"
        )
    ).build()
    private val heroImage = view.findViewById<SimpleDraweeView>(R.id.read_more_story_left_image_iv_hero_icon)
    private val mainContainer: ConstraintLayout = view.findViewById(R.id.read_more_story_left_image_cv_main_container)
    private val containerLayout: ConstraintLayout = view.findViewById(R.id.read_more_story_left_image_cv_main_container)
    private val titleText: TextView = view.findViewById(R.id.read_more_story_left_image_title_tv)
    private val publishedTimeText: TextView = view.findViewById(R.id.read_more_story_last_published_time)
    private val categoryText: TextView = view.findViewById(R.id.read_more_story_left_image_category_tv)
    private val premiumIcon: ImageView = view.findViewById(R.id.read_more_story_left_item_premium_start_icon)
    /**
     * Nullable because the layout may lack this id, so every use goes through ?.
     */
    private val videoIcon: ImageView? = view.findViewById(R.id.read_more_story_child_row_iv_video)
    val liveContainer: LinearLayout = view.findViewById(R.id.live_layout_container)
    val liveGifView: ImageView = view.findViewById(R.id.img_live_gif)

    private val bookmarkIcon = view.findViewById<ImageView>(R.id.read_more_story_left_image_bookmark_icon)
    private val shareIcon = view.findViewById<ImageView>(R.id.read_more_story_left_image_share_icon)
    private val context: Context = view.context
    /**
     * Decides whether the next bookmark tap deletes or inserts; set by the lookup result in bind
     * and by the callables in toggleBookmark.
     */
    private var isBookmarked: Boolean = false
    private var shareHelper: ShareHelper2? = null
    /**
     * The item last passed to bind; compared by identity to drop stale lookup results and read by
     * trackShare.
     */
    private var story: Story? = null
    /**
     * Holds only bind's bookmark lookup; the subscriptions made in toggleBookmark are not added
     * here.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var database = AppDatabase.getOrCreateDatabase(view.context)

    /**
     * Rows are tagged with their position so one shared listener can tell which row was tapped.
     */
    fun bind(collectionItem: Story, listener: View.OnClickListener?, position: Int, slug: String) {
        // Disposing the previous lookup stops a recycled holder from receiving a result for the
        // story it showed before.
        disposables.clear()
        story = collectionItem
        shareHelper = ShareHelper2(context, collectionItem)
        containerLayout.tag = position
        heroImage.tag = position
        titleText.tag = position
        containerLayout.setOnClickListener(listener)
        titleText.setOnClickListener(listener)
        heroImage.setOnClickListener(listener)
        // The home alternative headline wins; a null or empty one falls back to the story's own
        // headline.
        val headline = collectionItem.alternative?.home?.default?.headline
        if (!headline.isNullOrEmpty()) {
            titleText.text = headline
        } else {
            titleText.text = collectionItem.headline
        }
        // Premium is shown only when access is exactly "subscription".
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        // The live marker needs both a non-empty template() and isLiveBlogTemplate; every other
        // case hides it.
        if (!TextUtils.isEmpty(collectionItem.template())) {
            if (collectionItem.isLiveBlogTemplate) {
                liveContainer.visibility = View.VISIBLE
                liveContainer.context.runOnUiThread {
                    Glide.with(liveContainer.context).asGif().load(R.drawable.live).into(liveGifView)
                }
            } else {
                liveContainer.visibility = View.GONE
            }
        } else {
            liveContainer.visibility = View.GONE
        }
        // The category text is filled, but the view is hidden just below whatever the sections
        // hold.
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0) {
            categoryText.text = collectionItem.sections!!.get(0).displayName
        }
        categoryText.visibility = View.GONE

        imageUrlBuilder.setWidth(500).setCacheEnabled(true)
        val model = ImageSourceDataModel()
        // Image source order: the home alternative key, else the story's own key, else the
        // placeholder drawable.
        if (!TextUtils.isEmpty(
                collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            )
        ) {
            model.sourceUrl =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            model.metaData =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            model.isEnabled = imageUrlBuilder.isEnabledFor(
                collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!
            )
            AppUtils.loadCollectionImage(imageUrlBuilder, model, heroImage)
        } else {
            if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
                model.sourceUrl = collectionItem.heroImageS3Key
                model.metaData = collectionItem.heroImageMeta()
                model.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
                AppUtils.loadCollectionImage(imageUrlBuilder, model, heroImage)
            } else {
                heroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0) {
            categoryText.text = collectionItem.sections!!.get(0).displayName
        }
        // The DAO query runs on the io scheduler, and the icon is then updated on the UI thread.
        disposables.add(
            Observable.fromCallable<Boolean>({ // Perform DB operation in background
                isStoryBookmarked(collectionItem)
            }).subscribeOn(Schedulers.io()).subscribe { result ->
                context.runOnUiThread {
                    // If the holder was rebound to story B before A's lookup returned, A !== B and
                    // the result is dropped, leaving B's own lookup to set the icon.
                    if (story === collectionItem) {
                        isBookmarked = result
                        updateBookmarkIcon()
                    }
                }
            }
        )
        // The video icon appears only when template equals "video" exactly.
        val mediaType = collectionItem.template
        if (mediaType == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }
        // The listeners capture this bind's item, so a tap acts on the story that was shown when
        // it was bound.
        bookmarkIcon.setOnClickListener { toggleBookmark(collectionItem) }
        shareIcon.setOnClickListener({
            UiDispatcher.schedule(Runnable {
                shareHelper?.shareText()
                trackShare("Others")
            }, 500)
        })
    }


    /**
     * Returns true only when story, its id, the database and the DAO are all non-null and
     * getBookmark returns a row; any null along the way yields false.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        var existingBookmark: BookmarkEntity? = null
        if (story != null) {
            val storyId = story.id()
            if (storyId != null) {
                if (database != null && database?.bookmarkDao() != null) {
                    existingBookmark = database?.bookmarkDao()?.getBookmark(storyId)
                }
            }
        }
        return existingBookmark != null
    }

    /**
     * The same bundle is first sent to trackEvent, then gets the article id added and goes to
     * Firebase as "TapShare". The Firebase event therefore carries action, ShareMedium and the
     * article id.
     */
    private fun trackShare(shareMedium: String) {
        if (story != null) {
            val eventBundle = Bundle()
            eventBundle.putString("action", "TapShare")
            eventBundle.putString("ShareMedium", shareMedium)
            trackEvent(
                context,
                TrackingSource.EVENT,
                "[NewsArticle] ",
                eventBundle,
                story?.id()!!
            )
            eventBundle.putString(AppConstants.articleIdKey, story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent(
                "TapShare",
                eventBundle
            )
        }
    }

    private fun toggleBookmark(story: Story) {
        // The current time in millis, converted through DateConverter, becomes the bookmark's
        // timestamp.
        val timeStamp = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        // The author is the first entry of authors if there is one, else a non-empty authorName,
        // else "".
        var authorName = ""
        if (story.authors.size > 0) {
            authorName = story.authors().get(0).name
        } else {
            if (!story.authorName.isNullOrEmpty()) {
                authorName = story.authorName
            }
        }
        val isPremiumStory =
            (!TextUtils.isEmpty(story.access)
                    && story.access == "subscription")
        // Branches on the cached flag; the icon and toast change immediately, while isBookmarked
        // flips only after the DAO call finishes on the io thread.
        if (isBookmarked) {
            // The delete entity uses story.heroImageS3Key as its image, while the insert below
            // prefers the home alternative key; any match on delete depends on the DAO.
            Observable.fromCallable<Unit>({
                if (database != null) {
                    if (database?.bookmarkDao() != null) {
                        database?.bookmarkDao()?.delete(
                            BookmarkEntity(
                                story.slug as String,
                                story.headline,
                                authorName,
                                story.heroImageS3Key,
                                timeStamp,
                                story.id() as String,
                                isPremiumStory.toString(),
                                "", ""
                            )
                        )
                    }
                }
                // Set inside the background callable after the delete call, not on the UI thread.
                isBookmarked = false
            }).subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            Observable.fromCallable<Unit>({
                if (database != null) {
                    if (database?.bookmarkDao() != null) {
                        // This mirrors the displayed image: the home alternative key, falling back
                        // to the story's key only when the alternative is null or empty.
                        var imgUrl =
                            story.alternative?.home?.default?.heroImage?.heroImageS3Key
                        if (imgUrl.isNullOrEmpty()) {
                            imgUrl = story.heroImageS3Key
                        }
                        database?.bookmarkDao()?.insert(
                            BookmarkEntity(
                                story.slug as String,
                                story.headline,
                                authorName,
                                imgUrl,
                                timeStamp,
                                story.id() as String,
                                isPremiumStory.toString(),
                                "", ""
                            )
                        )
                    }
                }
                isBookmarked = true
            }).subscribeOn(Schedulers.io()).subscribe()
            // The toast is shown only when adding; removal changes the icon alone.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Redraws the icon from isBookmarked; any exception while setting the resource is swallowed.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (ignored: Exception) {
        }
    }
}
