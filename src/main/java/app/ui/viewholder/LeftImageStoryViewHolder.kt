/*
 * Binds one story into a left-image list row: title, premium and video badges, section name, hero
 * image, bookmark state and share action, with a background colour set by the collection theme.
 * bind is the entry point and must run before any click handler; it stores the story, builds a
 * ShareHelper2 and wires listeners that call toggleBookmark and shareStory. The bookmark flag
 * lives in isBookmarked, which is filled by a background DAO query started in bind and flipped by
 * toggleBookmark. Database writes and the lookup run on the RxJava I/O scheduler, while icon
 * changes happen on the view's thread.
 */
package app.ui.viewholder

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import converters.DateConverter
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

/**
 * One holder is reused across rows, so every view it touches is reset in bind for the current
 * story.
 */
class LeftImageStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var shareHelper: ShareHelper2? = null
    private var heroImage: SimpleDraweeView?
    private var mainContainer: ConstraintLayout
    private var storyContainer: ConstraintLayout
    private var titleView: TextView
    private var categoryView: TextView
    private var shareIcon: ImageView
    private var premiumIcon: ImageView
    private var videoIcon: ImageView?
    private var bookmarkIcon: ImageView?
    private var moreShareIcon: ImageView?
    private val cdnImageBuilder: ImageUrlBuilder2
    private val context: Context
    /**
     * Can be null; every DAO call goes through safe calls, so a null database means no read or
     * write and the story counts as not bookmarked.
     */
    private var database: AppDatabase?
    private val disposables = CompositeDisposable()
    private var story: Story? = null
    /**
     * Written by the I/O callable in bind and by toggleBookmark; updateBookmarkIcon reads it to
     * pick the icon.
     */
    private var isBookmarked = false


    init {
        heroImage = view.findViewById(R.id.left_image_new_story_iv_hero_icon) as SimpleDraweeView?
        mainContainer = view.findViewById(R.id.cv_main_container) as ConstraintLayout
        storyContainer = view.findViewById(R.id.left_image_new_story_cv_main_container) as ConstraintLayout
        titleView = view.findViewById(R.id.left_image_new_story_title_tv_title) as TextView
        categoryView = view.findViewById(R.id.left_image_new_story_category_tv) as TextView
        shareIcon = view.findViewById(R.id.left_image_new_story_share_icon) as ImageView
        premiumIcon = view.findViewById(R.id.left_image_new_story_premium_start_icon) as ImageView
        videoIcon = view.findViewById(R.id.right_image_child_row_iv_video) as ImageView?
        bookmarkIcon = view.findViewById(R.id.left_image_new_story_bookmark_icon) as ImageView?
        moreShareIcon = view.findViewById(R.id.left_image_new_story_share_icon) as ImageView?
        cdnImageBuilder = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build();
        context = view.context
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    /**
     * Does nothing when no story has been bound.
     */
    private fun shareStory(shareType: String) {
        if (story != null) {
            val eventProperties = Bundle()
            eventProperties.putString("action", "TapShare")
            eventProperties.putString("ShareMedium", shareType)
            trackEvent(context, TrackingSource.EVENT, "[NewsArticle] ", eventProperties, story?.id()!!)
            // The article id is put into the bundle only after trackEvent has been called; the
            // Firebase "TapShare" event gets action, ShareMedium and the article id.
            eventProperties.putString(AppConstants.articleIdKey,
                    story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", eventProperties)
        }
    }


    private fun updateBookmarkIcon() {
        // Any exception from setting the image is swallowed, so a failure leaves the old icon in
        // place.
        try {
            if(!isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Returns true only when the DAO finds a row for the story id; a null story, a null id or no
     * DAO give false.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        var mBookmark: BookmarkEntity? = null
        if (story != null && story.id() != null) {
            val bookmarkDao = database?.bookmarkDao()
            if (bookmarkDao != null) {
                mBookmark = bookmarkDao.getBookmark(story.id())
            }
        }
        return mBookmark != null
    }


    /**
     * Flips the stored bookmark for the story. A remove deletes an entity built from the same
     * fields as an add, and an add inserts it.
     */
    private fun toggleBookmark(story: Story) {
        val dateHelper = DateConverter()
        // The current time becomes the bookmark date.
        val currentDate = dateHelper.toDate(Calendar.getInstance().timeInMillis) as Date
        var authorName = ""
        // The first listed author wins, else story.authorName. A null name becomes an empty
        // string.
        if (!story.authors.isNullOrEmpty())
            authorName = story.authors()[0].name ?: ""
        else
            authorName = story.authorName ?: ""
        var isPremium = false
        // Access "subscription" gives isPremium true, which is stored as the string "true"; any
        // other or empty access gives "false".
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            isPremium = true
        }
        // The icon and isBookmarked are switched at once on the calling thread, before the
        // background DAO call runs.
        if (isBookmarked) {
            isBookmarked = false
            // This delete uses story.heroImageS3Key, while the insert below prefers the
            // alternative home hero key.
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(
                        BookmarkEntity(story.slug as String,
                                story.headline,
                                authorName,
                                story.heroImageS3Key,
                                currentDate,
                                story.id() as String,
                                isPremium.toString(),
                                "",
                                ""))
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            isBookmarked = true
            Observable.fromCallable {
                var heroIcon : String?
                if(story.alternative?.home?.default?.heroImage?.heroImageS3Key != null){
                    heroIcon = story.alternative?.home?.default?.heroImage?.heroImageS3Key
                } else {
                    heroIcon = story.heroImageS3Key
                }
                database?.bookmarkDao()?.insert(
                        BookmarkEntity(story.slug as String,
                                story.headline,
                                authorName,
                                heroIcon,
                                currentDate,
                                story.id() as String,
                                isPremium.toString(),
                                "",
                                ""))
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()
            // The toast is shown only when a bookmark is added, not when one is removed.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }



    public fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        // Disposes the lookup subscription left by an earlier bind before this story starts a new
        // one.
        disposables.clear()
        story = collectionItem
        shareHelper = ShareHelper2(context, collectionItem)
        storyContainer.setOnClickListener(listner)
        // The adapter position is kept as a tag so the shared click listener can tell which row
        // was tapped.
        storyContainer.setTag(adapterPosition)

        // Title
        val headline = collectionItem.alternative?.home?.default?.headline
        // An empty or missing alternative home headline falls back to the story headline.
        if (headline != null && headline.length > 0) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }

        if (!TextUtils.isEmpty(collectionItem.access) &&
                collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        // Only the first section's display name is shown; with no sections the category text keeps
        // whatever it held before.
        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        }

        // Image
        cdnImageBuilder.setWidth(500).setFit(true)
        val imageModel = ImageSourceDataModel()
        // The alternative home hero image comes first, then the story hero image, then the
        // placeholder drawable when both keys are empty.
        if (collectionItem.alternative != null && !TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            imageModel.sourceUrl = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            imageModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            // isEnabled comes from cdnImageBuilder.isEnabledFor for the same key that is loaded.
            imageModel.isEnabled = cdnImageBuilder.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(cdnImageBuilder, imageModel, heroImage!!)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            imageModel.sourceUrl = collectionItem.heroImageS3Key
            imageModel.metaData = collectionItem.heroImageMeta()
            imageModel.isEnabled = cdnImageBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(cdnImageBuilder, imageModel, heroImage!!)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }

        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        }

        // Bookmark
        disposables.add(Observable.fromCallable {
            // The DAO lookup runs on the I/O scheduler, so the bookmark icon reflects the stored state
            // only after the query finishes, not when bind returns.
            isBookmarked = isStoryBookmarked(collectionItem)
            // post moves the icon update onto the view's thread after the background query has set
            // isBookmarked.
            bookmarkIcon?.post { updateBookmarkIcon() }
        }.subscribeOn(Schedulers.io()).subscribe())

        // Only the "video" template shows the video badge.
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }

        // The listener captures this bind's story, so a tap bookmarks the row's current item.
        bookmarkIcon!!.setOnClickListener { toggleBookmark(collectionItem) }
        moreShareIcon!!.setOnClickListener {
            // The share sheet and its analytics event run later through UiDispatcher, with 500
            // passed as the delay.
            UiDispatcher.getInstance().schedule({
                shareHelper?.shareText()
                shareStory("Others")
            }, 500)
        }

        // A null metadata or a null theme makes the comparison false, so the row gets the
        // vip_page_bg_color background; only "dark" selects colorAccent.
        if (metadata?.getAssociatedMetadataTheme().equals("dark")) {
            mainContainer.setBackgroundColor(ContextCompat.getColor(mainContainer.context, R.color.colorAccent))
        } else {
            mainContainer.setBackgroundColor(ContextCompat.getColor(mainContainer.context, R.color.vip_page_bg_color))
        }
    }

}
