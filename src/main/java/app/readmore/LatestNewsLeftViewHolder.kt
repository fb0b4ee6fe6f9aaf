/*
 * Shows one story as a row in a RecyclerView list: headline, publish time, category, premium,
 * video and live markers, hero image, and bookmark and share buttons. The init block finds every
 * view once, and bind fills them for each position the holder is reused for. bind prefers the
 * story's home alternative headline and hero image over the default ones. It also starts a
 * background database lookup whose result updates the bookmark icon on the UI thread. A bookmark
 * tap flips isBookmarked and the icon at once, while the database write runs on the io scheduler.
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
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class LatestNewsLeftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built in init from the CDN image name kept in local preferences, then given a 500 ms fade
     * and progressive loading on every bind.
     */
    private val imageUrlBuilder: ImageUrlBuilder2
    private val heroImageView: SimpleDraweeView?
    private val imageContainer: ConstraintLayout
    private val mainContainer: ConstraintLayout
    private val titleView: TextView
    private val publishedTimeView: TextView
    private val categoryView: TextView
    private val premiumIcon: ImageView
    private val videoIcon: ImageView?
    private val liveContainer: LinearLayout
    private val horizontalLine: TextView
    private val liveGifView: ImageView
    private val bookmarkIcon: ImageView?
    private val shareIcon: ImageView?
    private var isBookmarked = false
    /**
     * The story most recently passed to bind; the lookup callback compares against it by identity
     * to drop results for an earlier story.
     */
    private var story: Story? = null
    private var shareHandler: ShareHelper2? = null
    private val context: Context
    private val disposables = CompositeDisposable()
    /**
     * Kept so the next bind can dispose an unfinished lookup for the previous story before
     * starting its own.
     */
    private var bookmarkLookup: Disposable? = null
    private var database: AppDatabase?
    private val tileContainer: ConstraintLayout

    /**
     * Exposes the live badge container and its GIF view to callers outside the holder.
     */
    fun getLiveContainer(): LinearLayout {
        return liveContainer
    }

    fun getLiveGifView(): ImageView {
        return liveGifView
    }

    /**
     * Blocking DAO query by story id, so bind runs it only on the io scheduler; returns false when
     * the id or the database is null.
     */
    private fun isStoryBookmarked(story: Story): Boolean {
        val bookmark = story.id()?.let { database?.bookmarkDao()?.getBookmark(it) }
        return bookmark != null
    }

    /**
     * Logs a share twice: a tracker event under the NewsArticle prefix and a Firebase event named
     * TapShare. Both use the same bundle.
     */
    private fun trackShare(shareMedium: String?) {
        val story = story ?: return

        val bundle = Bundle()
        bundle.putString("action", "TapShare")
        bundle.putString("ShareMedium", shareMedium)
        context.trackEvent(
            TrackingSource.EVENT,
            "[NewsArticle] ",
            bundle,
            story.id()!!
        )
        // The article id key is put into the bundle only after the first event call and before the
        // Firebase call.
        bundle.putString(AppConstants.articleIdKey, story.id)
        AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
    }

    private fun toggleBookmark(story: Story) {
        val currentDate =
            DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date

        var userName = ""

        // Author name comes from the first entry in authors, then from authorName, else an empty
        // string; a null authors list throws here.
        val authorSize = story.authors!!.size
        userName = if (authorSize > 0) {
            story.authors()!![0].getName()!!
        } else {
            if (story.authorName == null || story.authorName!!.isEmpty()) {
                ""
            } else {
                story.authorName!!
            }
        }
        // Premium only when access is exactly "subscription"; it is stored in the entity as the
        // string "true" or "false".
        var isPremium = false
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            isPremium = true
        }
        // The icon, toast and isBookmarked change at once, while the database write runs in the
        // background callable. That flag decides whether the next tap adds or removes.
        if (isBookmarked) {
            //remove from bookmarks
            isBookmarked = false
            // The delete subscription is not added to disposables; the entity is built from the
            // same fields used for insert, except that the image is always the story's own hero
            // key.
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(
                    BookmarkEntity(
                        story.slug as String, story.headline, userName,
                        story.heroImageS3Key,
                        currentDate,
                        story.id() as String, isPremium.toString(), "", ""
                    )
                )
                // Unit is returned so the callable never yields null, which RxJava's fromCallable
                // does not allow.
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            //Adding to bookmarks.
            isBookmarked = true
            disposables.add(Observable.fromCallable {
                // The home alternative hero key is preferred for the stored image, with the
                // story's own key as the fallback.
                var heroImage = story.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageS3Key
                if (heroImage == null) {
                    heroImage = story.heroImageS3Key
                }
                database?.bookmarkDao()?.insert(
                    BookmarkEntity(
                        story.slug as String, story.headline, userName,
                        heroImage,
                        currentDate,
                        story.id() as String, isPremium.toString(), "", ""
                    )
                )
                Unit
            }.subscribeOn(Schedulers.io()).subscribe())
            // The toast is shown only when a bookmark is added, not when it is removed.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)

        }
    }

    /**
     * This is called on the UI thread once the lookup in bind finishes. Any exception thrown while setting the
     * image is caught and dropped.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Parameter i is the adapter position, stored as the tag on every clickable view so the shared
     * listener can tell rows apart. storyCount decides whether the divider is hidden, and
     * outerslug is compared with the app_latest_news string to decide whether time and category
     * show.
     */
    fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener?,
        i: Int,
        outerslug: String,
        storyCount: Int
    ) {
        story = collectionItem
        shareHandler =
            collectionItem?.let { ShareHelper2(this.context, it) }
        mainContainer.tag = i
        heroImageView!!.tag = i
        titleView.tag = i
        tileContainer.tag = i
        mainContainer.setOnClickListener(listener)
        titleView.setOnClickListener(listener)
        heroImageView.setOnClickListener(listener)
        tileContainer.setOnClickListener(listener)
        // Uses the home alternative headline when it is non-empty, else the story headline.
        if (collectionItem.alternative?.getHome()?.getDefault()
                ?.getHeadline().isNullOrEmpty().not()
        ) {
            titleView.setText(
                collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()
            )
        } else {
            titleView.setText(collectionItem.headline)
        }

        // The relative time is set only for a positive lastPublishedAt on the latest-news list; a
        // null lastPublishedAt throws.
        if (collectionItem.lastPublishedAt!! > 0 && outerslug.isNotEmpty() && outerslug == publishedTimeView.context.getString(
                R.string.app_latest_news
            )
        ) {
            publishedTimeView.text =
                AppUtils().timeAgoShort(collectionItem.lastPublishedAt!!, publishedTimeView.context)
        }
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        val storyTemplate = collectionItem.template()
        logdExt("=====storyTemplate$storyTemplate")
        if (!TextUtils.isEmpty(storyTemplate)) {
            // Live blogs swap the publish time for the live badge and load an animated GIF into it
            // through Glide; any other template, or an empty one, shows the time.
            if (collectionItem.isLiveBlogTemplate()) {
                publishedTimeView.visibility = View.GONE
                liveContainer.visibility = View.VISIBLE
                liveContainer.context.runOnUiThread {
                    Glide.with(liveContainer.getContext()).asGif().load(R.drawable.live)
                        .into(liveGifView)
                }

            } else {
                publishedTimeView.visibility = View.VISIBLE
                liveContainer.visibility = View.GONE
            }

        } else {
            publishedTimeView.visibility = View.VISIBLE
            liveContainer.visibility = View.GONE
        }


        // The divider is hidden under the last row only, e.g. with storyCount 5, position 4 hides
        // it and positions 0 to 3 show it.
        if (i == storyCount - 1) {
            AppUtils.setVisibility(
                horizontalLine,
                View.GONE
            )
        } else {
            AppUtils.setVisibility(
                horizontalLine,
                View.VISIBLE
            )
        }


        // The category label takes the display name of the first section when one exists.
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0
        ) {
            categoryView.text =
                collectionItem.sections!![0].getDisplayName()
        }
        if (outerslug.isNotEmpty() && outerslug == publishedTimeView.context.getString(
                R.string.app_latest_news
            )
        ) {
            categoryView.visibility = View.VISIBLE
        } else {
            categoryView.visibility = View.GONE
        }
        imageUrlBuilder.fadeDuration(500).setProgressive(true)
        val imageSource = ImageSourceDataModel()
        // Image choice is the home alternative hero key, then the story's hero key, then the
        // placeholder drawable.
        val heroImage =
            collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageS3Key
        if (!heroImage.isNullOrEmpty()) {
            imageSource.sourceUrl = heroImage
            imageSource.metaData =
                collectionItem.alternative?.getHome()?.getDefault()
                    ?.getHeroImage()?.heroImageMetadata
            // The key is non-null here because this branch checked it as non-empty.
            imageSource.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.alternative?.getHome()?.getDefault()
                ?.getHeroImage()?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, imageSource, heroImageView)
        } else {
            if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
                imageSource.sourceUrl = collectionItem.heroImageS3Key
                imageSource.metaData =
                    collectionItem.heroImageMeta()
                imageSource.isEnabled =
                    imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
                AppUtils.loadCollectionImage(
                    imageUrlBuilder,
                    imageSource,
                    heroImageView
                )
            } else {
                heroImageView?.setActualImageResource(R.drawable.placeholder)
            }
        }
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0
        ) {
            categoryView.text =
                collectionItem.sections!![0].getDisplayName()
        }

        // The holder can be rebound before a lookup finishes, so the old one is disposed and the
        // callback also checks that story still refers to this item before touching the icon.
        bookmarkLookup?.dispose()
        bookmarkLookup = Observable.fromCallable {
            isStoryBookmarked(collectionItem)
        }.subscribeOn(Schedulers.io()).subscribe { bookmarked ->
            context.runOnUiThread {
                if (story === collectionItem) {
                    isBookmarked = bookmarked
                    updateBookmarkIcon()
                }
            }
        }

        // The video marker shows only when the template field equals "video".
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }

        // The listener captures this bind's story, so a tap acts on the story shown at that
        // moment.
        bookmarkIcon!!.setOnClickListener { view -> toggleBookmark(collectionItem) }

        shareIcon!!.setOnClickListener {
            // Share runs 500 ms after the tap; shareHandler and story are read when it runs, so
            // they reflect whatever bind set last.
            UiDispatcher.schedule({
                shareHandler?.shareText()
                trackShare("Others")
            }, 500L)
        }

    }

    init {
        // The CDN name is read from preferences once per holder, so a later change is not seen by
        // holders already created.
        val cdnName = LocalPreferenceManager.getInstance(view.context)
            .getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnName).build()
        heroImageView = view.findViewById(R.id.latest_news_story_left_image_iv_hero_icon)
        imageContainer = view.findViewById(R.id.latest_news_story_left_image_cv_main_container)
        mainContainer = view.findViewById(R.id.latest_news_story_left_cv_main_container)
        titleView = view.findViewById(R.id.latest_news_story_left_image_title_tv)
        publishedTimeView = view.findViewById(R.id.latest_news_last_published_time)
        categoryView = view.findViewById(R.id.latest_news_story_left_image_category_tv)
        premiumIcon = view.findViewById(R.id.latest_news_story_left_item_premium_start_icon)
        videoIcon = view.findViewById(R.id.latest_news_story_left_item_iv_video)
        liveContainer = view.findViewById(R.id.live_layout_container)
        horizontalLine = view.findViewById(R.id.tv_horizontal_line)
        liveGifView = view.findViewById(R.id.img_live_gif)
        bookmarkIcon = view.findViewById(R.id.latest_news_story_left_image_bookmark_icon)
        shareIcon = view.findViewById(R.id.latest_news_story_left_image_share_icon)
        // Throws if the view has no context.
        context = view.getContext()!!
        // Database handle used by the bookmark lookup and by writes on the io scheduler.
        database = AppDatabase.getInstance(view.context)
        tileContainer = view.findViewById(R.id.latest_news_story_left_image_tile_container)
    }
}
