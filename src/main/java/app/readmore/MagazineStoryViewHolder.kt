/*
 * Binds one story row of a magazine list: the title, the premium, live and video badges, the
 * divider, the hero image, and the bookmark and share actions. bind fills the views and tags them
 * with the row position for the shared click listener. It then reads the bookmark table on an io
 * thread and applies the result only if the holder still shows the same story. toggleBookmark
 * flips isBookmarked and the icon at once, and inserts or deletes the row on a background
 * scheduler. shareHelper is rebuilt on each bind, so a share tap uses the story bound last.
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
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import converters.DateConverter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

/**
 * A holder is reused across rows, so currentStory marks which story it shows now, and async
 * results check it before touching the views.
 */
class MagazineStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    /**
     * Holds the pending bookmark lookup; bind clears it so that a lookup from an earlier bind is
     * disposed before a new one starts.
     */
    private val disposables = CompositeDisposable()
    private var database: AppDatabase? = AppDatabase.getInstance(context)
    /**
     * Built once per holder, then set to width 500 with fit on every bind before an image loads.
     */
    private val imageRequestBuilder = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")).build()
    private val heroImageView = view.findViewById<SimpleDraweeView>(R.id.magazine_inner_story_first_item_iv_hero_icon)
    private val mainContainer: ConstraintLayout = view.findViewById(R.id.magazine_inner_story_first_item_cv_main_container)
    private val imageContainer: ConstraintLayout = view.findViewById(R.id.magazine_inner_story_first_item_image_container)
    private val titleView: TextView = view.findViewById(R.id.magazine_inner_story_first_item_title)
    private val shareIcon: ImageView = view.findViewById(R.id.magazine_inner_story_first_item_share_icon)
    private val premiumIcon: ImageView = view.findViewById(R.id.magazine_inner_story_first_item_premium_start_icon)
    private val videoIcon = view.findViewById<ImageView>(R.id.magazine_inner_story_first_item_iv_video)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.magazine_inner_story_first_item_bookmark_icon)
    private val liveLayout: LinearLayout = view.findViewById(R.id.live_layout_container)
    private val horizontalLine: TextView = view.findViewById(R.id.tv_horizontal_line)

    private var shareHelper: ShareHelper2? = null
    private var currentStory: Story? = null
    /**
     * Bookmark state for currentStory, written by the background lookup and by toggleBookmark;
     * toggleBookmark reads it to choose delete or insert.
     */
    private var isBookmarked: Boolean = false

    fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener?,
        position: Int,
        slug: String,
        itemCount: Int
    ){

        this.currentStory = collectionItem
        // These tags carry the adapter position so the shared listener can tell which row was
        // tapped.
        imageContainer.tag = position
        mainContainer.tag = position
        videoIcon.tag = position

        imageContainer.setOnClickListener(listener)
        mainContainer.setOnClickListener(listener)
        videoIcon.setOnClickListener(listener)

        // The home alternative's headline wins; when it is null or empty the story's own headline
        // is shown.
        val headline=collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()
        logdExt("=== Home story === "+currentStory?.id+" == ="+headline)
        titleView.text = if(headline.isNullOrEmpty()) collectionItem.headline else headline
        // The isEmpty check makes a null or empty access hide the badge; only the exact value
        // "subscription" shows it.
        premiumIcon.visibility = if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access.equals("subscription"))
            View.VISIBLE
        else
            View.GONE
        liveLayout.visibility = if (!TextUtils.isEmpty(collectionItem.template()) && collectionItem.isLiveBlogTemplate())
            View.VISIBLE
        else
            View.GONE

        // Only the last row drops the divider: with itemCount 5, position 4 hides it and positions
        // 0 to 3 show it.
        if (position == itemCount-1)AppUtils.setVisibility(horizontalLine,View.GONE) else AppUtils.setVisibility(horizontalLine,View.VISIBLE)

        imageRequestBuilder.setWidth(500).setFit(true)
        val imageModel = ImageSourceDataModel()
        // Prefer the home alternative's hero image, then the story's own one
        val heroImageS3Key=collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()
        if(!TextUtils.isEmpty(heroImageS3Key)) {
            imageModel.sourceUrl = heroImageS3Key
            imageModel.setMetaData(collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageMetadata())
            // The non-null assertion holds because isEmpty returned false just above.
            imageModel.isEnabled = imageRequestBuilder.isEnabledFor(heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageRequestBuilder, imageModel,heroImageView)
        }else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            imageModel.sourceUrl = collectionItem.heroImageS3Key
            imageModel.setMetaData(collectionItem.heroImageMeta())
            imageModel.isEnabled = imageRequestBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageRequestBuilder, imageModel,heroImageView)
        } else {
            // With neither hero key present, the placeholder drawable is shown.
            heroImageView?.setActualImageResource(R.drawable.placeholder)
        }

        disposables.clear()
        // The query runs on an io thread, and its result is posted back to the view's thread
        // through bookmarkIcon.post.
        disposables.add(Observable.fromCallable {
            isStoryBookmarked(collectionItem)
        }.subscribeOn(Schedulers.io()).subscribe { bookmarked ->
            bookmarkIcon.post {
                // The holder may have been rebound to another story before the lookup finished;
                // the identity check drops that stale result.
                if (currentStory === collectionItem) {
                    isBookmarked = bookmarked
                    updateBookmarkIcon()
                }
            }
        })

        // equals on a null template gives false, so the video icon is hidden.
        if(collectionItem.template.equals("video")){
            videoIcon?.visibility=View.VISIBLE
        }else{
            videoIcon?.visibility=View.GONE
        }

        bookmarkIcon.setOnClickListener {
            toggleBookmark(collectionItem)
        }

        shareIcon.setOnClickListener {
            // The share and its tracking run after a 500 ms delay through UiDispatcher.
            UiDispatcher.schedule({
                shareHelper?.shareText()
                trackShare("Others")
            }, 500L)
        }
        // The click reads shareHelper only when tapped, so it shares whatever story was bound
        // last.
        shareHelper = currentStory?.let { ShareHelper2(context, it) }

        bookmarkIcon.setOnClickListener {
            toggleBookmark(collectionItem)
        }
    }

    /**
     * Maps isBookmarked to the selected or the unselected drawable.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        }catch (e : java.lang.Exception){

        }
    }

    /**
     * True when findById returns a row for the story id; a null story, id or database gives false.
     * It is called inside fromCallable, so it runs off the main thread.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        val bookmark =
            story?.id()?.let { database?.bookmarkDao()?.findById(it) }
        return bookmark != null
    }


    /**
     * Does nothing when no story is bound. The article id is added to the bundle only after
     * trackEvent is called, just before the Firebase TapShare event.
     */
    private fun trackShare(medium: String) {
        if (currentStory != null) {
            val attribution = Bundle()
            attribution.putString("action", "TapShare")
            attribution.putString("ShareMedium", medium)
            trackEvent(
                context,
                TrackingSource.EVENT,
                "[NewsArticle] ",
                attribution,
                currentStory?.id()!!
            )

            attribution.putString(AppConstants.getArticleIdKey(), currentStory!!.id)

            AnalyticsTracker.getInstance()
                .logFirebaseEvent("TapShare", attribution)
        }

    }
    /**
     * The icon and isBookmarked are switched right away, while the database work runs in the
     * background.
     */
    private fun toggleBookmark(story: Story) {
        // The current time, stored as the bookmark's date.
        val currentDate = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
        val isPremiumStory = !TextUtils.isEmpty(story.access) && story.access.equals("subscription")
        // Uses the first author's name when the authors list is non-empty, otherwise authorName;
        // with no authors and a null authorName it is "".
        val authorName = if ((story.authors?.size ?: 0) > 0) story.authors()?.get(0)?.getName() ?: "" else story.authorName ?: ""

        // The entity built for delete stores the story's own hero key, while insert prefers the
        // home-alternative key.
        if (isBookmarked) {
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(
                    BookmarkEntity(
                        story.slug as String,
                        story.headline,
                        authorName,
                        story.heroImageS3Key,
                        currentDate,
                        story.id() as String,
                        isPremiumStory.toString(),
                        "",
                        ""
                    )
                )
                // Unit is returned because the safe-call chain can give null, and an RxJava 2
                // callable must not emit null.
                Unit
            }.subscribeOn(Schedulers.single()).subscribe()
            // State and icon change at once, without waiting for the delete to finish.
            isBookmarked = false
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            Observable.fromCallable {
                // The home-alternative hero key is stored when it is non-empty; otherwise the
                // story's own key is used.
                val heroImageS3Key=story.run { alternative }?.run { getHome() }?.run { getDefault() }?.run { getHeroImage() }?.run { getHeroImageS3Key() }?.takeIf { it.isNotEmpty() }?:story.heroImageS3Key
                database?.bookmarkDao()?.insert(
                    BookmarkEntity(
                    story.slug as String,
                    story.headline,
                    authorName,
                    heroImageS3Key,
                        currentDate,
                        story.id() as String,
                    isPremiumStory.toString(),
                    "",""
                    )
                )
                // As in the delete branch, Unit keeps the callable from emitting a null.
                Unit
            }.subscribeOn(Schedulers.single()).subscribe()
            isBookmarked = true
            // The toast is shown only when a bookmark is added, not when one is removed.
            AppUtils.showToast("Added to My Bookmarks",context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }
}
