/*
 * Fills one feed row from a Story and handles that row's bookmark and share buttons. bind sets the
 * headline, premium badge, live animation, section name, hero image, divider, video icon and click
 * listeners. It also looks up the bookmark state on the RxJava io scheduler and applies the result
 * on the main thread. A bookmark tap flips the bookmarked flag and the icon at once, then inserts
 * or deletes the database row on the io scheduler. A share tap waits 500 ms, shares the text
 * through ShareHelper2 and logs analytics. The bookmark and share paths rely on story and
 * shareAction, which only bind sets.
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
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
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
import io.reactivex.schedulers.Schedulers

/**
 * Holds one row's views, looked up once in init. The story, shareAction and bookmarked fields
 * change on every bind.
 */
class StoryForYouViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val headlineView: TextView
    private val categoryView: TextView
    /**
     * Nullable. bind dereferences it with !! when it has an image key to load, and uses ?. only
     * for the placeholder case.
     */
    private val heroImage: SimpleDraweeView?
    private val premiumIcon: ImageView
    private val videoIcon: ImageView?
    private var story: Story? = null
    /**
     * Built once per holder in init and reused by every bind, which sets its width before using
     * it.
     */
    private val imageUrlBuilder: ImageUrlBuilder2
    private val liveLayout: LinearLayout
    private val liveGif: ImageView
    private val horizontalLine: TextView
    private val containerLayout: ConstraintLayout
    private val mainContainer:ConstraintLayout
    private val bookmarkIcon: ImageView?
    private val shareIcon: ImageView?
    private val context: Context
    /**
     * Collects the bind lookups and add-bookmark writes; removal writes are not added here.
     */
    private val disposables = CompositeDisposable()
    /**
     * May be null. Every DAO call goes through ?., so with no database a lookup reports not
     * bookmarked and writes are skipped.
     */
    private var database: AppDatabase? = AppDatabase.getOrCreateDatabase(view.context)
    private var shareAction: ShareHelper2? = null
    /**
     * Mirrors whether a bookmark row exists for the current story's id(). The bind lookup sets it,
     * and toggleBookmark flips it.
     */
    private var bookmarked = false

    init {
        headlineView = view.findViewById(R.id.story_item_for_you_title_tv)
        heroImage = view.findViewById(R.id.story_item_for_you_iv_hero_icon)
        categoryView = view.findViewById(R.id.story_item_for_category_tv)
        liveLayout = view.findViewById(R.id.live_layout_container)
        liveGif = view.findViewById(R.id.img_live_gif)
        premiumIcon = view.findViewById(R.id.story_item_for_you_premium_start_icon)
        videoIcon = view.findViewById(R.id.story_item_for_you_child_row_iv_video)
        horizontalLine = view.findViewById(R.id.tv_horizontal_line)
        containerLayout = view.findViewById(R.id.story_item_for_you_cv_container)
        mainContainer = view.findViewById(R.id.story_item_for_you_cv_main_container)
        bookmarkIcon = view.findViewById(R.id.story_item_for_you_bookmark_icon)
        shareIcon = view.findViewById(R.id.story_item_for_you_share_icon)
        context = view.context

        // The CDN image name stored in preferences configures the shared URL builder.
        val prefs = LocalPreferenceManager.getInstance(view.context)
        val cdnName = prefs.getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnName).build()
    }

    /**
     * One Bundle is reused. trackEvent gets action and ShareMedium under "[NewsArticle] ", then
     * the article id is added and the same bundle goes to Firebase as "TapShare". Only the
     * Firebase event carries the id. currentStory.id() must be non-null because of the !!.
     */
    private fun trackShare(ShareMedium: String) {
        story?.let { currentStory ->
            run {
                val b = Bundle()
                b.putString("action", "TapShare")
                b.putString("ShareMedium", ShareMedium)
                trackEvent(this@StoryForYouViewHolder.context, TrackType.EVENT, "[NewsArticle] ", b, currentStory.id()!!)
                val articleId = currentStory.id

                b.putString(
                    AppConstants.getArticleIdKey(),
                    articleId
                )
                AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", b)
            }

    }
    }

    /**
     * Runs inside the io callable from toggleBookmark. The casts of slug and id() to String throw
     * inside that callable if either is null. The entity stores the story's own hero key.
     */
    private fun removeBookmark(story: Story, authorName: String, date: Date, isPremiumStory: Boolean) {
        val bookmarkDao = database?.bookmarkDao()
        bookmarkDao?.deleteBookmarks(BookmarkEntity(story.slug as String, story.headline, authorName, story.heroImageS3Key, date,
            story.id() as String, isPremiumStory.toString(), "", ""))
    }

    /**
     * Runs on the io scheduler. The premium flag is stored as the string "true" or "false", and
     * the last two entity fields are empty strings.
     */
    private fun addBookmark(story: Story, authorName: String, date: Date, isPremiumStory: Boolean) {
        // The alternative home hero image is used when every link down to heroImageS3Key is
        // non-null and the key is non-empty. Otherwise the story's own key is stored.
        val heroImageKey = if (story.alternative != null
            && story.alternative.home != null
            && story.alternative.home.default != null
            && story.alternative.home.default.heroImage != null
            && !TextUtils.isEmpty(story.alternative.home.default.heroImage.heroImageS3Key)) {
            story.alternative.home.default.heroImage.heroImageS3Key
        } else {
            story.heroImageS3Key
        }
        val bookmarkDao = database?.bookmarkDao()
        bookmarkDao?.insertBookmarks(BookmarkEntity(story.slug as String, story.headline, authorName, heroImageKey, date, story.id() as String,
            isPremiumStory.toString(), "", ""))
    }

    /**
     * Forwards the tap to toggleBookmark. The tapped view is not read.
     */
    private fun onBookmarkClick(story: Story, view: View) {
        toggleBookmark(story)
    }

    /**
     * Defers sharing by 500 ms on UiDispatcher, so the tap listener returns right away.
     */
    private fun onShareClick(view: View) {
        val shareToOthersTask = Runnable {
            shareToOthers()
        }
        UiDispatcher.schedule(shareToOthersTask, 500)
    }

    /**
     * Before any bind, shareAction is null, so nothing is shared and trackShare finds no story.
     */
    private fun shareToOthers() {
        shareAction?.shareText()
        trackShare("Others")
    }

    /**
     * Builds the same author, time and premium values for either insert or delete. Example: no
     * authors and an authorName of "A" gives "A". An access of "subscription" gives true, while
     * null or "" gives false.
     */
    private fun toggleBookmark(story: Story) {
        val authorName = when {
            // The first author's name wins, then authorName, then "".
            (story.authors?.size ?: 0) > 0 -> story.authors()?.get(0)?.name!!
            TextUtils.isEmpty(story.authorName).not() -> story.authorName!!
            else -> ""
        }
        // The timestamp is the moment of the tap, converted through DateConverter.
        val date = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        val isPremiumStory: Boolean = TextUtils.isEmpty(story.access)
            .not() && story.access == "subscription"
        if (bookmarked) {
            // The icon below and the bookmarked flag change as soon as this work is scheduled,
            // so a second tap sees the new state.
            bookmarked = false
            Observable.fromCallable {
                removeBookmark(story, authorName, date, isPremiumStory) }
                .subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            // Same as removal: the flag, toast and icon change right away.
            bookmarked = true
            disposables.add(Observable.fromCallable {
                    addBookmark(story, authorName, date, isPremiumStory)
                }
                .subscribeOn(Schedulers.io()).subscribe())
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Any exception thrown while setting the drawable is swallowed, leaving the icon unchanged.
     */
    private fun updateBookmarkIcon() {
        try {
            if (bookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            }else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        }catch (exception: Exception) {

        }
    }

    /**
     * Makes a synchronous DAO call, so bind calls it inside an io callable. It returns false when
     * id() is null or there is no database.
     */
    private fun isBookmarked(story: Story) : Boolean{
        val bookmarkId = story.id()
        val bookmarkDao = database?.bookmarkDao()
        val bookmarkedEntity = if (bookmarkId != null) bookmarkDao?.getBookmark(bookmarkId) else null
        return bookmarkedEntity != null
    }

    /**
     * Unlike bind, this runs the lookup on whichever thread calls it.
     */
    private fun loadBookmarkState(story: Story) {
        bookmarked = isBookmarked(story)
        updateBookmarkIcon()
    }

    /**
     * position and size drive the container tag and the divider. associatedMetadata and slug are
     * not read.
     */
    fun bind(
        collectionItem: Story,
        associatedMetadata: AssociatedMetadata?,
        clickListener: View.OnClickListener?,
        position: Int,
        slug: String,
        size : Int) {
        story = collectionItem
        shareAction = ShareHelper2(context, collectionItem)
        // The tag lets one shared clickListener tell which adapter position was tapped.
        mainContainer.tag = position
        mainContainer.setOnClickListener(clickListener)

        // A non-empty alternative home headline overrides the story's own headline.
        if (collectionItem.alternative?.home?.default != null && !collectionItem.alternative.home.default.headline.isNullOrEmpty()) {
            headlineView.text = collectionItem.alternative.home.default.headline
        } else {
            headlineView.text = collectionItem.headline
        }

        if (TextUtils.isEmpty(collectionItem.access).not() && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        // The live indicator and its animated drawable appear only when template() is non-empty
        // and isLiveBlogTemplate() is true.
        if (TextUtils.isEmpty(collectionItem.template()).not()) {
            if (collectionItem.isLiveBlogTemplate()) {
                liveLayout.visibility = View.VISIBLE
                Glide.with(liveLayout.context).asGif().load(R.drawable.live).into(liveGif)
            } else {
                liveLayout.visibility = View.GONE
            }
        } else {
            liveLayout.visibility = View.GONE
        }

        // The first section's display name is shown. With no sections the text is cleared so a
        // recycled row keeps no old label.
        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        } else {
            categoryView.text = ""
        }

        // Width 720 is set before any isEnabledFor call below uses the builder.
        imageUrlBuilder.setWidth(720)
            .withLoading(false).build()

        // The first non-empty key wins. Example: an empty alternative key and a story key of "k"
        // loads "k" with heroImageMeta(). With no key at all, the placeholder drawable is shown.
        val data = ImageSourceDataModel()
        if (collectionItem.alternative != null && collectionItem.alternative.home != null &&
            collectionItem.alternative.home.default != null &&
            collectionItem.alternative.home.default.heroImage != null &&
            collectionItem.alternative.home.default.heroImage.heroImageS3Key != null &&
            !TextUtils.isEmpty(collectionItem.alternative.home.default.heroImage.heroImageS3Key)) {
            data.sourceUrl = collectionItem.alternative.home.default.heroImage.heroImageS3Key
            data.metaData = collectionItem.alternative.home.default.heroImage.heroImageMetadata
            data.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.alternative.home.default.heroImage.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, data, heroImage!!)
        } else if (collectionItem.heroImageS3Key != null && !TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            data.sourceUrl = collectionItem.heroImageS3Key
            data.metaData = collectionItem.heroImageMeta()
            data.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, data, heroImage!!)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }

        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections[0].displayName
        }

        // Hides the divider under the last row. Example: size 5 hides it only at position 4.
        if (position == size-1) {
            logdExt("Story for you  ====" + position+" ==== "+size)
            AppUtils.setVisibility(horizontalLine, View.GONE);
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }

        // Bookmark lookup hits the database, so it runs off the main thread
        disposables.add(Observable.fromCallable {
            isBookmarked(collectionItem)
        }
            .subscribeOn(Schedulers.io()).subscribe { result ->
                itemView.post {
                    // A recycled holder may be rebound before the lookup finishes. The identity
                    // check drops results for a story this holder no longer shows.
                    if (story === collectionItem) {
                        bookmarked = result
                        updateBookmarkIcon()
                    }
                }
            })

        // Only a template exactly equal to "video" shows the icon.
        if (collectionItem.template == "video"){
            videoIcon?.visibility = View.VISIBLE
        }else{
            videoIcon?.visibility = View.GONE
        }

        // Listeners are replaced on every bind so they capture the current item. The !! requires
        // both icons to exist in the layout.
        bookmarkIcon!!.setOnClickListener{
            onBookmarkClick(collectionItem, it)
        }

        shareIcon!!.setOnClickListener {
            onShareClick(it)
        }
    }
}
