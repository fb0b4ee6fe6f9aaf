/*
 * RecyclerView view holder that renders one numbered story row of a top-five list, with its title,
 * section label, premium and live markers, hero image, and bookmark and share controls. The
 * constructor looks up every view once and opens the database and an image URL builder. `bind`
 * must run each time the holder is reused, because it resets every view and re-attaches click
 * handlers for the new story. `currentStory`, `isBookmarked` and `taskRunner` link the background
 * bookmark lookup and the click handlers to the story bound last. Database reads and writes run on
 * the io scheduler, while icon changes happen on the main thread.
 */
package app.readmore

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class TopFiveViewHolder(view: View) : RecyclerView.ViewHolder(view){
    private var imageUrlBuilder: ImageUrlBuilder2
    private var heroIcon : SimpleDraweeView
    private var containerLayout : ConstraintLayout
    private var cardContainer:CardView
    private var mainContainer: ConstraintLayout
    private var titleText : TextView
    private var categoryText : TextView
    private var premiumStartIcon: ImageView
    private var videoIcon: ImageView?
    private var liveLayoutContainer: LinearLayout
    private var liveGifImage: ImageView
    private var horizontalLine: TextView
    private var storyCountText: TextView
    private var bookmarkIcon: ImageView
    private var shareIcon: ImageView
    /**
     * Set from the background lookup in `bind` and flipped by `toggleBookmark`; until a new lookup
     * finishes it still holds the previous story's value.
     */
    private var isBookmarked: Boolean = false
    private var shareHelper: ShareHelper2? = null
    /**
     * The story from the latest `bind`. The lookup callback compares against it by identity to
     * drop results meant for a story this recycled holder no longer shows.
     */
    private var currentStory: Story? = null
    private var appContext: Context
    /**
     * Holds the bookmark lookup subscription; `bind` clears it first, so a pending lookup for the
     * earlier story is disposed before a new one is added.
     */
    private val taskRunner = CompositeDisposable()
    private var database: AppDatabase? = null
    private var tileContainer: ConstraintLayout
    private var gradientView:View?

    init {
        // The CDN name is read from preferences once per holder, so a later change takes effect
        // only in holders created afterwards.
        val prefManager = LocalPreferenceManager.getInstance(view.context)
        val cdnName = prefManager.getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnName).build()
        heroIcon = itemView.findViewById(R.id.top_five_story_item_iv_hero_icon) as SimpleDraweeView
        containerLayout = itemView.findViewById(R.id.top_five_story_item_cv_container) as ConstraintLayout
        cardContainer =  itemView.findViewById(R.id.top_five_story_item_card_container) as CardView
        mainContainer = itemView.findViewById(R.id.top_five_story_item_main_container) as ConstraintLayout
        titleText = itemView.findViewById(R.id.top_five_story_item_title_tv) as TextView
        categoryText = itemView.findViewById(R.id.top_five_story_item_category_tv) as TextView
        premiumStartIcon = itemView.findViewById(R.id.top_five_story_item_premium_start_icon) as ImageView
        // Cast to a nullable type so a layout without this view leaves the field null; `bind`
        // touches it only through safe calls, as with `gradientView`.
        videoIcon = itemView.findViewById(R.id.top_five_story_item_child_row_iv_video) as ImageView?
        liveLayoutContainer = itemView.findViewById(R.id.live_layout_container) as LinearLayout
        liveGifImage= itemView.findViewById(R.id.img_live_gif) as ImageView
        horizontalLine = itemView.findViewById(R.id.tv_horizontal_line) as TextView
        storyCountText = itemView.findViewById(R.id.top_five_story_count) as TextView
        bookmarkIcon = itemView.findViewById(R.id.top_five_story_item_bookmark_icon) as ImageView
        shareIcon = itemView.findViewById(R.id.top_five_story_item_share_icon) as ImageView
        appContext = view.context!!
        database = AppDatabase.getOrCreateDatabase(view.context)
        tileContainer  = itemView.findViewById(R.id.top_five_story_item_tile_container) as ConstraintLayout
        gradientView  = itemView.findViewById(R.id.gradient_view)
    }

    /**
     * Does nothing when no story is bound. The same bundle goes first to `trackEvent` and then,
     * with the article id added, to the Firebase event.
     */
    private fun trackShare(shareMedium: String) {
        if (currentStory != null) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", shareMedium)
            appContext.trackEvent(
                TrackingSource.EVENT,
                "[NewsArticle] ",
                bundle,
                currentStory?.id()!!
            )
            bundle.putString(AppConstants.articleIdKey, currentStory!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    /**
     * Updates the flag and icon at once, then writes to the database on the io scheduler without
     * waiting for the result. The author is the first entry's name when `authors` is non-empty,
     * otherwise `authorName`, otherwise the empty string.
     */
    private fun toggleBookmark(story: Story) {
        val bookMarkDAO = database?.bookmarkDao()
        val dateConverter = DateConverter()
        val currentCalendar = Calendar.getInstance()
        val date = dateConverter.toDate(currentCalendar.timeInMillis) as Date
        var author: String? = ""

        if ((story.authors?.size ?: 0) > 0) {
            author = story.authors()?.get(0)?.name!!
        } else if (story.authorName != null) {
            author = story.authorName
        }

        // True only for an access value of exactly "subscription"; it is stored in the entity as
        // the text "true" or "false".
        val isSubscription = !TextUtils.isEmpty(story.access) && story.access == "subscription"

        // Removing gives no toast, and only adding shows "Added to My Bookmarks".
        if (isBookmarked) {
            isBookmarked = false
            Observable.fromCallable{
                bookMarkDAO?.delete(BookmarkEntity(story.slug as String, story.headline, author, story.heroImageS3Key, date, story.id() as String, isSubscription.toString(),"",""))
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            isBookmarked = true
            Observable.fromCallable{
                // As in `bind`, the home alternative's hero image key wins when it is non-empty.
                val heroImageS3Key =
                    if (!TextUtils.isEmpty(story.alternative?.home?.default?.heroImage?.heroImageS3Key)) story.alternative?.home?.default?.heroImage?.heroImageS3Key else story.heroImageS3Key
                bookMarkDAO?.insert(BookmarkEntity(story.slug as String, story.headline, author, heroImageS3Key, date, story.id() as String, isSubscription.toString(),"",""))
            }.subscribeOn(Schedulers.io()).subscribe()
            AppUtils.showToast("Added to My Bookmarks", appContext)
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

        /**
         * Every clickable container gets the row position as its tag and the same listener, so one
         * shared listener can tell which row was tapped from the view it receives.
         */
        fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener?, position:Int, slug:String, totalSize: Int){
        logdExt("Top Five story ====" + collectionItem.headline + " ")
        currentStory = collectionItem
        shareHelper = ShareHelper2(appContext, collectionItem)
        containerLayout.tag = position
        mainContainer.tag = position
        heroIcon.tag = position
        titleText.tag = position
        cardContainer.tag = position
        categoryText.tag = position
        tileContainer.tag = position
        cardContainer.setOnClickListener(listener)
        containerLayout.setOnClickListener(listener)
        mainContainer.setOnClickListener(listener)
        categoryText.setOnClickListener(listener)
        tileContainer.setOnClickListener(listener)
        titleText.setOnClickListener(listener)
        // The badge is 1-based: position 0 shows "1".
        storyCountText.text = (position + 1).toString()
        gradientView?.setBackgroundResource((R.drawable.ic_gradient_square))

        // Title
        val headline = collectionItem.alternative?.home?.default?.headline
        // The home alternative's headline is used when it is non-empty; otherwise the story's own
        // headline is shown.
        if (headline != null && headline.isNotEmpty()) {
            titleText.text = headline
        } else {
            titleText.text = collectionItem.headline
        }

        val isSubscription = !TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription"

        if (isSubscription) {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        // The live badge and its animated GIF appear only when the template is non-empty and
        // `isLiveBlogTemplate()` is true; every other case hides the container.
        if (!TextUtils.isEmpty(collectionItem.template())) {
            if(collectionItem.isLiveBlogTemplate()){
                liveLayoutContainer.visibility = View.VISIBLE
                Glide.with(liveLayoutContainer.context)
                    .asGif()
                    .load(R.drawable.live)
                    .into(liveGifImage)
            }else{
                liveLayoutContainer.visibility = View.GONE
            }
        } else {
            liveLayoutContainer.visibility = View.GONE
        }

        val story = collectionItem
        val sectionMeta = collectionItem.sections
        // When there are no sections, the category text is cleared.
        if (sectionMeta != null && sectionMeta.size > 0 ) {
            categoryText.text = collectionItem.sections[0].displayName
        } else {
            categoryText.text = ""
        }

        // hide the divider after the last item
        if (position == totalSize -1) {
            logdExt("Top Five Story  ====" + position + " ==== " + totalSize)
            AppUtils.setVisibility(horizontalLine, View.GONE)
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }

        // Timeout and retry are set again on each bind, on the builder that all images of this
        // holder share.
        imageUrlBuilder.setTimeout(500).setRetry(true)

        // Image source order: the home alternative's hero key, then the story's own hero key, then
        // the placeholder drawable when both are empty. Each chosen key is also checked with
        // `isEnabledFor` before loading.
        val imageSourceDataModel = ImageSourceDataModel()
        if (!TextUtils.isEmpty(story.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            imageSourceDataModel.sourceUrl =story.alternative?.home?.default?.heroImage?.heroImageS3Key
            imageSourceDataModel.metaData = story.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(
                imageUrlBuilder,
                imageSourceDataModel,
                heroIcon
            )
        } else if(!TextUtils.isEmpty(story.heroImageS3Key)){
            imageSourceDataModel.sourceUrl =story.heroImageS3Key
            imageSourceDataModel.metaData = story.heroImageMeta()
            imageSourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(story.heroImageS3Key!!)
            AppUtils.loadCollectionImage(
                imageUrlBuilder,
                imageSourceDataModel,
                heroIcon
            )
        } else{
            heroIcon.setActualImageResource(R.drawable.placeholder)
        }

        // Check weather the current story has been bookmarked
        taskRunner.clear()
        taskRunner.add(Observable.fromCallable {
            // The bookmark lookup runs on the io scheduler, and the icon is set from its result
            // on the main thread while this story is still the one shown.
            val bookmarked = isStoryBookmarked(collectionItem)
            // `post` runs the update on the main thread. The identity check skips it if the holder
            // was rebound to another story while the query ran.
            bookmarkIcon.post {
                if (currentStory === collectionItem) {
                    isBookmarked = bookmarked
                    updateBookmarkIcon()
                }
            }
        }.subscribeOn(Schedulers.io()).subscribe())

        // Only a template of exactly "video" shows the video icon.
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }
        // The click handlers are replaced on each bind and capture this bind's story, so a tap
        // acts on the row currently shown.
        bookmarkIcon.setOnClickListener {
            toggleBookmark(collectionItem)
        }

            shareIcon.setOnClickListener{
                    // Sharing runs 500 ms after the tap, and the medium is always logged as
                    // "Others" whatever target the user picks.
                    UiDispatcher.schedule(Runnable {
                        shareHelper?.shareText()
                        trackShare("Others")
                    }, 500)
            }
        }

    /**
     * Any exception from setting the drawable is swallowed, leaving the icon as it was.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (exe: Exception){

        }

    }

    /**
     * Called on the io scheduler from `bind`. Returns false when the story, its id, the database
     * or the DAO is null, and true only when `findById` returns a row.
     */
    private fun isStoryBookmarked(story: Story?): Boolean {
        var bookmark: BookmarkEntity? = null
        if (story != null && story.id() != null) {
            bookmark = database?.bookmarkDao()?.findById(story.id()!!)
        }
        return bookmark != null
    }
}
