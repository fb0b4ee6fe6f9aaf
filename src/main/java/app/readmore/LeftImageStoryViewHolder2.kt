/*
 * Fills one story row that has its image on the left. It sets the headline, category, premium,
 * live and video badges, the hero image and the divider, and wires the row click, bookmark and
 * share actions. bind is the entry point: it records the story, makes a share helper for it and
 * starts a background bookmark lookup, whose result is applied on the view only while the holder
 * still shows that story. The bookmarked flag is shared by that lookup, by toggleBookmark, which
 * reads it to choose between adding and removing, and by the IO-thread database writes, which flip
 * it when they finish.
 */
package app.readmore

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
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
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.runOnUiThread
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable

class LeftImageStoryViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built once in init from the CDN image name stored in preferences; bind sets width 500 and
     * enables it before every image load.
     */
    private var imageUrlBuilder: ImageUrlBuilder2
    private val heroImage: SimpleDraweeView?
    private val mainContainer: ConstraintLayout
    private val storyContainer: ConstraintLayout
    private var titleText: TextView
    private var categoryText: TextView
    private val shareIcon: ImageView
    private val premiumIcon: ImageView
    private val videoIcon: ImageView?
    val liveContainer: LinearLayout
    private val horizontalLine: TextView
    val liveGif: ImageView
    /**
     * The story from the most recent bind. loadBookmarkStatus compares against it by identity to
     * drop stale lookup results, and trackShare reads it for the article id.
     */
    private var story: Story? = null
    /**
     * Recreated on each bind, so a share always uses the story currently shown.
     */
    private var shareHelper: ShareHelper2? = null
    private val bookmarkIcon: ImageView?
    private val shareButton: ImageView?
    private val context: Context
    /**
     * Holds the bookmark lookup and bookmark add subscriptions.
     */
    private val disposables = CompositeDisposable()
    /**
     * Every access is null-safe, so without a database lookups report "not bookmarked" and writes
     * do nothing.
     */
    private var database: AppDatabase?
    private var bookmarked = false

    /**
     * Bookmark click handler set in bind; it acts on the article captured when the listener was
     * attached.
     */
    private fun onBookmarkClick(article: Story, view: View?) {
        toggleBookmark(article)
    }

    /**
     * A null article, a null id or a missing database all give false; otherwise the result is
     * whether the DAO finds a row for the id.
     */
    private fun isBookmarked(article: Story?): Boolean {
        var bookmarkEntity: BookmarkEntity? = null
        if (article != null) {
            val id = article.id()
            if (id != null) {
                bookmarkEntity = database?.bookmarkDao()?.getBookmarkById(id)
            }
        }
        return bookmarkEntity != null
    }

    /**
     * Runs on the IO scheduler. The query happens on that thread, and posting to itemView moves
     * the flag and icon update onto the view's thread. The identity check skips the update if the
     * holder was rebound to another story while the query ran, for example after scrolling.
     */
    private fun loadBookmarkStatus(article: Story) {
        val result = isBookmarked(article)
        itemView.post {
            if (story === article) {
                bookmarked = result
                updateBookmarkIcon()
            }
        }
    }

    /**
     * Picks add or remove from the current flag and changes the icon at once, while the database
     * write runs on IO. The flag flips only when the write completes, so a second tap before then
     * takes the same branch again.
     */
    private fun toggleBookmark(article: Story) {
        // Timestamp saved as the bookmark date.
        val currentDate =
            DateConverter().toDate(Calendar.getInstance().getTimeInMillis()) as Date
        val authorName: String
        // The first author's name wins, then authorName, then an empty string.
        if ((article.authors?.size ?: 0) > 0) {
            // When the first author is used, that author's name must be non-null because of the !!
            // here.
            authorName = article.authors()?.get(0)?.name!!
        } else if (!article.authorName.isNullOrEmpty()) {
            authorName = article.authorName!!
        } else {
            authorName = ""
        }
        // Premium only when access is exactly "subscription"; the entity stores this as the string
        // "true" or "false".
        val isPremium = !TextUtils.isEmpty(article.access) && article.access == "subscription"
        if (bookmarked) {
            Observable.fromCallable {
                removeBookmarkInDb(
                    article, authorName,
                    currentDate, isPremium
                )
            }
                .subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            disposables.add(
                Observable.fromCallable { addBookmarkInDb(article, authorName, currentDate, isPremium) }
                    .subscribeOn(Schedulers.io()).subscribe()
            )
            // Only adding shows a toast; removing changes the icon silently.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Runs on the IO thread. Slug and id are cast to String, so a null slug or id throws inside
     * the callable. This entity uses the top-level hero key, while addBookmarkInDb prefers the
     * home alternative key.
     */
    private fun removeBookmarkInDb(
        article: Story, authorName: String,
        currentDate: Date,
        isPremium: Boolean,
    ) {
        database?.bookmarkDao()?.deleteBookmarks(
            BookmarkEntity(
                article.slug as String, article.headline, authorName,
                article.heroImageS3Key, currentDate, article.id() as String,
                isPremium.toString(),
                "", ""
            )
        )
        bookmarked = false
    }

    private fun addBookmarkInDb(
        article: Story, authorName: String,
        currentDate: Date,
        isPremium: Boolean,
    ) {
        // Same image priority that bind uses: the home alternative hero key first, then the
        // story's own key.
        var heroImage = article.alternative?.home?.default?.heroImage?.heroImageS3Key
        if (heroImage == null) {
            heroImage = article.heroImageS3Key
        }
        database?.bookmarkDao()?.insertBookmarks(
            BookmarkEntity(
                article.slug as String, article.headline, authorName,
                heroImage, currentDate, article.id() as String,
                isPremium.toString(), "", ""
            )
        )
        // Set on the IO thread after the insert call returns.
        bookmarked = true
    }

    /**
     * Chooses the icon from the flag; any exception from setting the image is swallowed.
     */
    private fun updateBookmarkIcon() {
        try {
            if (bookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (ignored: Exception) {
        }
    }

    fun bind(
        article: Story,
        associatedMetadata: AssociatedMetadata?,
        onClickListener: View.OnClickListener?,
        position: Int,
        source: String,
        totalSize: Int,
        dataList: ArrayList<Story>,
    ) {
        story = article
        shareHelper = ShareHelper2(context, article)
        val second = dataList.get(1)
        var tagPosition = position
        // shift the tag position by one when the second item's slug is an https link
        val isNewsArticle = second?.slug?.startsWith("https") == true
        if (isNewsArticle) {
            tagPosition--
        }
        // The shared onClickListener reads this tag to know which row was tapped.
        storyContainer.tag = tagPosition
        // The layout must contain the video icon view, or the !! throws.
        videoIcon!!.tag = tagPosition
        storyContainer.setOnClickListener(onClickListener)
        // A non-empty home alternative headline takes precedence over the regular headline.
        val alternateHeadline = article.alternative?.home?.default?.headline
        if (!alternateHeadline.isNullOrEmpty()) {
            titleText.text = alternateHeadline
        } else {
            titleText.text = article.headline
        }
        if (!TextUtils.isEmpty(article.access) && article.access.equals("subscription")) {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(article.template())) {
            // A live-blog template shows the live container and has Glide play the bundled
            // animated GIF in liveGif.
            if (article.isLiveBlogTemplate()) {
                liveContainer.visibility = View.VISIBLE
                liveContainer.context.runOnUiThread {
                    Glide.with(liveContainer.context)
                        .asGif()
                        .load(R.drawable.live)
                        .into(liveGif)
                }
            } else {
                liveContainer.visibility = View.GONE
            }
        } else {
            liveContainer.visibility = View.GONE
        }
        // Hides the divider on the last row: with totalSize 10, only position 9 hides it.
        if (position == totalSize - 1) {
            AppUtils.setVisibility(horizontalLine, View.GONE)
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }
        if (!article.sections.isNullOrEmpty()) {
            categoryText.text = article.sections?.get(0)?.displayName
        }
        // The builder is shared across binds, so its width and enabled state are set again here
        // before each load.
        imageUrlBuilder.setWidth(500)
            .setEnabled(true)
        val imageSourceDataModel =
            ImageSourceDataModel()
        // Image choice: the home alternative key with its metadata; otherwise the story's own key
        // with its own metadata; otherwise the placeholder. Both load branches need the hero view
        // to be present.
        val heroKey = article.alternative?.home?.default?.heroImage?.heroImageS3Key
        if (!TextUtils.isEmpty(heroKey)) {
            imageSourceDataModel.setSourceUrl(heroKey)
            imageSourceDataModel.setMetaData(article.alternative?.home?.default?.heroImage?.heroImageMetadata)
            // Whether URL building applies is decided by the builder for this specific key.
            imageSourceDataModel.setEnabled(imageUrlBuilder.isEnabledFor(heroKey!!))
            AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, heroImage!!)
        } else {
            if (!TextUtils.isEmpty(article.heroImageS3Key)) {
                imageSourceDataModel.setSourceUrl(article.heroImageS3Key)
                imageSourceDataModel.setMetaData(article.heroImageMeta())
                val heroImageS3Key = article.heroImageS3Key
                imageSourceDataModel.setEnabled(imageUrlBuilder.isEnabledFor(heroImageS3Key))
                AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, heroImage!!)
            } else {
                heroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }

        //category
        if (!article.sections.isNullOrEmpty()) {
            val sections = article.sections
            categoryText.text = sections?.get(0)?.displayName
        } else {
            // Cleared explicitly so a recycled row does not keep the previous story's category.
            categoryText.text = ""
        }

        // The bookmark lookup queries the database, so it runs on the IO scheduler. The result is
        // posted to the view and applied only if this holder still shows the same story.
        disposables.add(
            Observable.fromCallable { this.loadBookmarkStatus(article) }
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
        // The video badge appears only when the template is exactly "video".
        if (article.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }

        // Listeners are replaced on every bind so they capture the current article.
        bookmarkIcon!!.setOnClickListener { view: View? ->
            this.onBookmarkClick(
                article, view
            )
        }
        shareButton!!.setOnClickListener { view: View? -> onShareOthersClick(view) }
    }

    private fun onShareOthersClick(view: View?) {
        // The share starts after a 500 ms delay scheduled through UiDispatcher.
        UiDispatcher.schedule(Runnable { this.dismissAndShare() }, 500L)
    }

    /**
     * Shares the story text, then records the share with the medium "Others".
     */
    private fun dismissAndShare() {
        shareHelper?.shareText()
        trackShare("Others")
    }

    /**
     * Does nothing if no story has been bound. The same bundle goes to two trackers, and the
     * article id is added to it only after trackEvent and before the Firebase log.
     */
    private fun trackShare(medium: String) {
        if (story != null) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", medium)
            trackEvent(
                context, TrackingSource.EVENT, "[NewsArticle] ",
                bundle, story?.id()!!
            )
            bundle.putString(
                AppConstants.articleIdKey,
                story!!.id
            )
            AnalyticsTracker.getInstance()
                .logFirebaseEvent("TapShare", bundle)
        }
    }

    /**
     * Views looked up with !! are required in the layout; the nullable ones are only dereferenced
     * later, in bind.
     */
    init {
        val cdnImageName = LocalPreferenceManager.getInstance(view.context)
            .getString("SP_CDN_IMAGE_NAME")
        val builder = ImageUrlBuilder2(cdnImageName)
        imageUrlBuilder = builder.build()
        heroImage = view.findViewById(R.id.new_home_left_image_story_iv_hero_icon)
        mainContainer = view.findViewById(R.id.new_home_left_image_cv_main_container)
        storyContainer = view.findViewById(R.id.new_home_left_image_story_cv_main_container)
        titleText = view.findViewById<TextView>(R.id.new_home_left_image_new_story_title_tv)!!
        categoryText = view.findViewById<TextView>(R.id.new_home_left_image_story_category_tv)!!
        shareIcon = view.findViewById<ImageView>(R.id.new_home_left_image_story_share_icon)!!
        premiumIcon = view.findViewById<ImageView>(R.id.new_home_left_item_premium_start_icon)!!
        videoIcon = view.findViewById(R.id.new_home_left_image_child_row_iv_video)
        liveContainer = view.findViewById(R.id.live_layout_container)
        horizontalLine = view.findViewById(R.id.tv_horizontal_line)
        liveGif = view.findViewById(R.id.img_live_gif)
        bookmarkIcon = view.findViewById(R.id.new_home_left_image_story_bookmark_icon)
        // Uses the same view id as shareIcon; the share click listener is attached through this
        // reference.
        shareButton = view.findViewById(R.id.new_home_left_image_story_share_icon)
        context = view.getContext()!!
        // Opened or reused here, then queried and written from IO-thread callables.
        database = AppDatabase.getOrCreateDatabase(view.getContext())
    }
}
