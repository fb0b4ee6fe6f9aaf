/*
 * Fills one reusable RecyclerView story card with a headline, relative publish time, section name,
 * hero image, premium, live and video badges, a divider, and bookmark and share buttons. Views are
 * looked up once in init, and bind refills them and reattaches click listeners each time the
 * holder is given a story. Bookmark state is read from the local database on an IO thread and
 * posted back to the item view, where it is applied only if the holder still shows the same story.
 * Tapping bookmark flips the icon at once and writes an insert or delete in the background.
 * Tapping share waits 500 ms, opens the share helper and logs analytics events.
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
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import converters.DateConverter
import disposal.DisposableBag

class LeftImageStoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    private val context: Context

    /**
     * Story most recently passed to bind. The async bookmark lookup compares it by identity so
     * that a late result for an earlier story is dropped.
     */
    private var story: Story? = null
    private val heroImage: SimpleDraweeView
    private val mainContainer: ConstraintLayout
    private val storyContainer: ConstraintLayout
    private val titleView: TextView
    private val publishedView: TextView
    private val categoryView: TextView
    private val shareIcon: ImageView
    private val premiumIcon: ImageView
    private val videoIcon: ImageView?
    private val horizontalLine: TextView
    private var shareHelper: ShareHelper2? = null
    val liveGifView: ImageView
    val liveContainer: LinearLayout
    /**
     * Cached bookmark state for the bound story. It is set by the background lookup or by
     * toggleBookmark, and toggleBookmark reads it to choose between delete and insert.
     */
    private var isBookmarked: Boolean = false
    /**
     * Holds the lookup and insert subscriptions started from bind and toggleBookmark.
     */
    private val disposables = DisposableBag()

    private var database: AppDatabase? = null
    private val bookmarkIcon: ImageView?
    private val shareClickTarget: ImageView?

    private var imageUrlResolver: ImageUrlBuilder2


    init {

        context = v.context

        // Built once per holder from the CDN image name stored in preferences. bind sets its width
        // on every call, so it carries no per-story state between binds.
        imageUrlResolver = ImageUrlBuilder2(LocalPreferenceManager.getInstance(v.context).getString("SP_CDN_IMAGE_NAME")).build()
        heroImage = v.findViewById(R.id.left_image_story_iv_hero_icon)
        mainContainer = v.findViewById(R.id.left_image_cv_main_container)
        storyContainer = v.findViewById(R.id.left_image_story_cv_main_container)
        titleView = v.findViewById(R.id.left_image_new_story_title_tv)
        publishedView = v.findViewById(R.id.user_preference_story_last_published)
        categoryView = v.findViewById(R.id.left_image_story_category_tv)

        shareIcon = v.findViewById(R.id.left_image_story_share_icon)
        premiumIcon = v.findViewById(R.id.left_image_story_premium_icon)

        // Typed nullable and always reached through safe calls, so a layout without this view
        // leaves the video badge step doing nothing.
        videoIcon = v.findViewById(R.id.left_image_story_iv_video)
        liveContainer = v.findViewById(R.id.live_layout_container)
        horizontalLine = v.findViewById(R.id.tv_horizontal_line)
        liveGifView = v.findViewById(R.id.img_live_gif)
        bookmarkIcon = v.findViewById(R.id.left_image_story_bookmark_icon)
        // Resolves the same view id as shareIcon, so share taps go to that icon.
        shareClickTarget = v.findViewById(R.id.left_image_story_share_icon)

        // Database handle fetched once here and used by the bookmark lookup, insert and delete.
        database = AppDatabase.getOrCreateDatabase(v.context)
    }

    /**
     * The position is stored as the container's tag so one shared click listener can tell which
     * row was tapped. collectionSize is used only to hide the divider on the last row.
     */
    fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, clickListener: View.OnClickListener?, position: Int, slug: String, collectionSize: Int) {

        this.story = collectionItem
        shareHelper = ShareHelper2(context, collectionItem)
        storyContainer.tag = position
        storyContainer.setOnClickListener(clickListener)

        // Prefers the alternative home headline when it is non-empty. A null or "" value falls
        // back to the story's own headline.
        var headLine = collectionItem.alternative?.home?.default?.headline
        if (headLine != null && headLine.length > 0) {
            titleView.text = headLine
        } else {
            titleView.text = collectionItem.headline
        }
        // lastPublishedAt is asserted non-null, so a story without it throws here. Otherwise the
        // value is formatted as relative time.
        publishedView.text = AppUtils().timeAgo(collectionItem.lastPublishedAt!!, publishedView.context)
        // The premium badge shows only when access is exactly "subscription". Any other or empty
        // value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        // The live badge needs a non-empty template that is also a live-blog template. Every other
        // case hides it, so a recycled card never keeps a stale badge.
        if (!TextUtils.isEmpty(collectionItem.template())) {
            if (collectionItem.isLiveBlogTemplate()) {
                liveContainer.visibility = View.VISIBLE
                liveContainer.getContext().runOnUiThread {
                    Glide.with(liveContainer.getContext()).asGif().load(R.drawable.live)
                            .into(liveGifView)
                }
            } else {
                liveContainer.visibility = View.GONE
            }

        } else {
            liveContainer.visibility = View.GONE
        }
        // Shows the first section's display name. An empty or null list clears the text so that a
        // reused holder drops the previous story's section.
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0) {
            categoryView.text = collectionItem.sections[0]!!.displayName
        } else {
            categoryView.text = ""
        }
        // For example, with collectionSize 10, position 9 hides the divider and positions 0 to 8
        // show it.
        if (position == collectionSize - 1) {
            AppUtils.setVisibility(horizontalLine, View.GONE)
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }
        // Requests 500-wide images from the resolver before either branch below uses it.
        imageUrlResolver.setWidth(500).setEnabled(true)

        var sourceDataModel = ImageSourceDataModel()

        // Prefer the alternative home hero image, then the story's own hero image
        if (collectionItem!!.alternative != null && !TextUtils.isEmpty(collectionItem!!.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            // The S3 key is passed as the source together with its metadata. isEnabledFor decides,
            // per key, whether the resolver's URL handling applies.
            sourceDataModel.sourceUrl = collectionItem!!.alternative?.home?.default?.heroImage?.heroImageS3Key
            sourceDataModel.metaData = collectionItem!!.alternative?.home?.default?.heroImage?.heroImageMetadata
            sourceDataModel.isEnabled = imageUrlResolver.isEnabledFor(collectionItem!!.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlResolver, sourceDataModel, heroImage)

        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            sourceDataModel.metaData = collectionItem.heroImageMeta()
            sourceDataModel.isEnabled = imageUrlResolver.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlResolver, sourceDataModel, heroImage)

        } else {
            // With neither image key present, the placeholder replaces whatever image a recycled
            // view was last showing.
            heroImage.setActualImageResource(R.drawable.placeholder)
        }
        if (collectionItem.sections != null && collectionItem.sections!!.size > 0) {
            categoryView.text = collectionItem.sections[0]!!.displayName
        }
        // Look up the bookmark state off the main thread
        disposables.add(Observable.fromCallable {
            val bookmarked = isStoryBookmarked(collectionItem)
            // Posting hands the result back to the main thread. If the holder was rebound to
            // another story during a fast scroll before the lookup finished, the identity check
            // discards the result.
            itemView.post {
                if (story === collectionItem) {
                    isBookmarked = bookmarked
                    updateBookmarkIcon()
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe())
        // The video badge shows only when template equals "video".
        if (collectionItem.template == "video") {
            videoIcon?.setVisibility(View.VISIBLE)
        } else {
            videoIcon?.setVisibility(View.GONE)
        }
        // Listeners are replaced on every bind, so each lambda captures the story currently shown
        // in this card.
        bookmarkIcon!!.setOnClickListener(View.OnClickListener { toggleBookmark(collectionItem) })
        shareClickTarget!!.setOnClickListener(View.OnClickListener { v ->
            UiDispatcher.instance.schedule({
                shareOnOthers()
            }, 500)
        })

    }


    /**
     * Returns true only when findById returns a row for the story's id. A null story, id or
     * database yields false. bind calls this on an IO thread.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        return story?.id()?.let {
            database?.bookmarkDao()?.findById(it)
        } != null
    }

    /**
     * Sends two events, one through trackEvent with the story id and one through AnalyticsTracker
     * with the article id added to the same bundle. It does nothing when no story is bound.
     */
    private fun sendShareEvent(medium: String) {
        if (story != null) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", medium)
            context.trackEvent(TrackingSource.EVENT, "[NewsArticle] ", bundle, story?.id()!!)
            bundle.putString(AppConstants.articleIdKey, story!!.id)
            AnalyticsTracker.getInstance().logEvent("TapShare", bundle)
        }
    }

    /**
     * Builds the bookmark row from the story. The author is the first author, then authorName,
     * then "". The premium flag is stored as the string "true" or "false".
     */
    private fun toggleBookmark(story: Story) {
        val currentDate = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        val authorName = if (story.authors!!.size > 0) {
            story.authors()!![0]!!.name
        } else if (story.authorName != null && story.authorName!!.length > 0) {
            story.authorName
        } else {
            ""
        }
        val isPremiumStory = if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            true
        } else {
            false
        }

        // The cached flag picks delete or insert. The icon and flag change right away without
        // waiting for the background write to finish.
        if (isBookmarked) {
            Observable
                    .fromCallable {
                        // The row passed to delete is built from the same fields as an insert,
                        // with the current time as its date.
                        database?.bookmarkDao()?.delete(BookmarkEntity(
                                story.slug as String,
                                story.headline,
                                authorName,
                                story.heroImageS3Key,
                                currentDate,
                                story.id() as String,
                                isPremiumStory.toString(),
                                "",
                                ""
                        ))
                        Unit
                    }.subscribeOn(Schedulers.io())
                    .subscribe()
            isBookmarked = false
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            disposables.add(
                    Observable.fromCallable {
                        // Uses the same image order as bind: the alternative home hero key first,
                        // then the story's own key.
                        val image = if (story.alternative?.home?.default?.heroImage?.heroImageS3Key != null) story.alternative?.home?.default?.heroImage?.heroImageS3Key else story.heroImageS3Key
                        database?.bookmarkDao()?.insert(BookmarkEntity(
                                story.slug as String,
                                story.headline,
                                authorName,
                                image,
                                currentDate,
                                story.id() as String,
                                isPremiumStory.toString(),
                                "",
                                ""
                        ))
                        Unit
                    }.subscribeOn(Schedulers.io())
                            .subscribe())
            // A toast appears only when a bookmark is added, never when one is removed.
            AppUtils.showToast("Added to My Bookmarks", context)
            isBookmarked = true
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Any exception here, including a null bookmarkIcon, is caught and ignored, so the async
     * lookup callback cannot crash the list.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {
            // failures while updating the icon are ignored
        }
    }


    /**
     * Opens the share helper built in bind, then logs the share with the medium "Others".
     */
    private fun shareOnOthers() {
        shareHelper?.shareText()
        sendShareEvent("Others")
    }

}
