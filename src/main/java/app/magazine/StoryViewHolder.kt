/*
 * Binds one magazine story to a card row and handles the row's taps. bind fills in the headline,
 * premium marker and hero image. It then reads the bookmark state from the database on an io
 * thread and posts the result back only if the holder still shows the same story. The bookmark tap
 * goes through toggleBookmark, which writes a BookmarkEntity on an io thread and changes the icon
 * at once. The card tap pushes the stories from the tapped one onward onto StoryStack and starts
 * StoryPagerActivity. The bookmarked flag and currentStory are shared between these paths and are
 * written from both the io thread and the main thread.
 */
package app.magazine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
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
import analytics.isNetworkAvailable
import analytics.trackEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.stories.StoryStack
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class StoryViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Compared by identity in the posted lookup callback, so results for an earlier binding are
     * dropped.
     */
    private var currentStory: Story? = null

    /**
     * Holds only the bookmark lookup from bind, and is cleared at the start of each bind. The
     * writes in toggleBookmark are not added to it.
     */
    private val disposables = CompositeDisposable()
    private var shareHelper: ShareHelper2? = null
    private val heroImage = view.findViewById<SimpleDraweeView>(R.id.left_image_child_row_iv_hero_icon)
    private val cardContainer: CardView = view.findViewById(R.id.left_image_child_row_cv_main_container)
    private val premiumIcon = view.findViewById<ImageView>(R.id.left_image_child_row_premium_start_icon)
    private val titleText = view.findViewById<TextView>(R.id.tv_magazine_title_content)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.right_image_child_row_bookmark_icon)
    private val shareIcon = view.findViewById<ImageView>(R.id.right_image_child_row_share_icon)
    private var storyList: ArrayList<Story>? = null
    private var database: AppDatabase? = AppDatabase.getOrCreateDatabase(view.context)
    /**
     * Chooses between delete and insert in toggleBookmark. It is set by the lookup posted from
     * bind and by the io callables in toggleBookmark.
     */
    private var bookmarked = false
    private val context: Context
    /**
     * When true, the card opens even without a network connection, and collection access is then
     * forced to true.
     */
    private var hasLocalCopy = false
    private var hasCollectionAccess = false
    /**
     * Built once per holder from a stored preference string; width and retry are set on it again
     * in every bind.
     */
    private var imageRequest: ImageUrlBuilder2 = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(
            view.context
        ).getString("SP_CDN_IMAGE_NAME")
    ).build()

    init {
        context = view.context!!
    }

    /**
     * Any exception from setting the drawable is swallowed, so the icon may just keep its previous
     * image.
     */
    private fun updateBookmarkIcon() {
        try {
            if (bookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the index of the first entry whose id equals the story's non-null id. If there is no
     * match, the id is null or the list is null or empty, it returns 0. Example: ids [a, b, c]
     * with story b gives 1. An empty list gives size -1, so the range 0..-1 is empty.
     */
    private fun findStoryIndex(story: Story?, list: ArrayList<Story>?): Int {
        val size = list?.size?.minus(1) ?: 0
        for (i in 0..size) {
            if (story?.id != null && story.id == list?.get(i)?.id) {
                return i
            }
        }
        return 0
    }

    /**
     * Synchronous DAO lookup by id, so it is only called inside the io callable in bind.
     */
    private fun isBookmarked(story: Story?): Boolean {
        val bookMarkedInfo = story?.id()?.let { database?.bookmarkDao()?.findById(it) }
        return bookMarkedInfo != null
    }

    /**
     * Sends two events built from one bundle. trackEvent gets action and medium, and the Firebase
     * "TapShare" event also gets the article id under the key from AppConstants.
     */
    private fun trackShare(shareMedium: String?) {
        if (currentStory != null) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", shareMedium)
            trackEvent(
                context,
                TrackingSource.EVENT,
                "[NewsArticle] ",
                bundle,
                currentStory?.id()!!
            )
            val key = AppConstants.getArticleIdKey()
            val value = currentStory!!.id
            bundle.putString(key, value)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    internal fun bind(
        story: Story?,
        hasLocalCopy: Boolean,
        magazineId: Int,
        entityId: String?,
        hasCollectionAccess: Boolean,
        stories: ArrayList<Story>?
    ) {
        // Set first so that any lookup result still pending from the previous story fails the
        // identity check.
        currentStory = story;
        disposables.clear()
        shareHelper = if (story != null) ShareHelper2(context, story) else null
        this.hasLocalCopy = hasLocalCopy
        this.hasCollectionAccess = hasCollectionAccess
        storyList = stories
        // Records the adapter position at bind time; it is not refreshed if the item moves without
        // a rebind.
        cardContainer.tag = adapterPosition
        // An alternative home headline wins when it is non-empty; otherwise the story's own
        // headline is shown, which may be null.
        val headLine = story?.alternative?.home?.default?.headline
        if (!headLine.isNullOrEmpty())
        {
            titleText.text = headLine
        }
        else
        {
            titleText.text = story?.headline
        }

        // The premium marker appears only when access is exactly "subscription"; any other or
        // empty value hides it.
        if (!TextUtils.isEmpty(story?.access) && story?.access.equals("subscription")) {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        imageRequest.setWidth(500).setRetry(true)
        // A fresh model per bind, so source, metadata and enabled state never carry over from a
        // recycled row.
        var model = ImageSourceDataModel()
        // Image source order: alternative home hero key, then the story's hero key, then the
        // placeholder. Loading is enabled only when isEnabledFor accepts the key.
        val alternativeHeroKey = story?.alternative?.home?.default?.heroImage?.heroImageS3Key
        val heroKey = story?.heroImageS3Key
        if (!alternativeHeroKey.isNullOrEmpty()) {
            model.setSourceUrl(alternativeHeroKey)
            model.setMetaData(story?.alternative?.home?.default?.heroImage?.heroImageMetadata)
            model.setEnabled(imageRequest.isEnabledFor(alternativeHeroKey))
            AppUtils.loadCollectionImage(imageRequest, model, this.heroImage)
        } else if (!heroKey.isNullOrEmpty()) {
            model.setSourceUrl(heroKey)
            model.setMetaData(story?.heroImageMeta())
            model.setEnabled(imageRequest.isEnabledFor(heroKey))
            AppUtils.loadCollectionImage(imageRequest, model, this.heroImage)
        } else {
            this.heroImage?.setActualImageResource(R.drawable.placeholder)
        }

        // Look up the stored bookmark state in the background, then refresh the icon
        disposables.add(Observable.fromCallable {
            // Read the current DB state, then update our in-memory flag and the icon on the UI thread
            if (story != null) isBookmarked(story) else false
        }
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                itemView.post {
                    // Guards against a lookup that emitted before clear() and whose runnable was
                    // already posted. Example: the row shows story A, is rebound to B, then A's
                    // result arrives and is ignored.
                    if (currentStory === story) {
                        bookmarked = result
                        updateBookmarkIcon()
                    }
                }
            })

        // Uses the story captured by this bind; a null story makes the tap do nothing.
        bookmarkIcon.setOnClickListener { v: View ->
            if (story != null) {
                toggleBookmark(story)
            }
        }
        // Hands the share and the tracking call, which reports the medium as "Others", to
        // UiDispatcher.schedule with 500L.
        shareIcon.setOnClickListener { v: View ->
            UiDispatcher.schedule(
                {
                    shareHelper?.shareText();
                    trackShare("Others")
                },
                500L
            )
        }
        cardContainer.setOnClickListener { v: View ->
            UiDispatcher.schedule({
                // The offline toast appears only when there is no local copy and no network; a
                // local copy opens even offline.
                if (!hasLocalCopy && !isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Slices the list from the tapped story to the end. Example: 5 stories with
                    // the tapped one at index 2 gives subList(2, 5), three stories, with the
                    // tapped one first. That is why the position extra is 0. If the id is not
                    // found, the whole list is used.
                    val storyPosition = findStoryIndex(currentStory, storyList)
                    val size = storyList?.size
                    val stories = size?.let { storyList?.subList(storyPosition, it) }?.toArrayList()

                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val position = 0

                    if (hasLocalCopy) {
                        // Overwrites the holder's field, so access stays true until the next bind
                        // resets it.
                        this.hasCollectionAccess = true
                    }

                    val extras = Bundle()
                    extras.putInt("spa_args_story_position", position)
                    // The story list travels through StoryStack rather than the extras, and it is
                    // pushed before the activity is started. A null storyList pushes null.
                    StoryStack.getInstance().push(stories)
                    extras.putInt("spa_args_magazine_id", magazineId)
                    extras.putString("spa_args_entity_id", entityId)
                    extras.putBoolean("spa_args_collection_access", this.hasCollectionAccess)
                    extras.putString("spa_args_page_from", "magazine_way")
                    intent.putExtra("story_pager_activity_bundle", extras)
                    context.startActivity(intent)
                }
            })
        }
    }

    /**
     * The icon changes right away, but the bookmarked flag flips only when the io callable runs. A
     * second tap before then still sees the old flag.
     */
    private fun toggleBookmark(story: Story) {

        var currentDate = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
        // Uses the first author's name when the authors list is non-empty; otherwise it falls back
        // to authorName or "".
        val authorName = if ((story.authors?.size ?: 0) > 0) {
            story.authors()?.get(0)?.name!!
        } else {
            story.authorName ?: ""
        }
        // Stored in the entity as the string "true" only for access "subscription", and "false"
        // otherwise.
        var isPremiumStory = false
        if (TextUtils.isEmpty(story.access)) {
            isPremiumStory = false
        } else if (story.access.equals("subscription")) {
            isPremiumStory = true
        }

        if (bookmarked) {
            Observable.fromCallable {
                // The delete entity uses the story's own hero key, while insert prefers the
                // alternative key.
                database?.bookmarkDao()?.delete(
                    BookmarkEntity(
                        story.slug!!,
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
                bookmarked = false
            }.subscribeOn(Schedulers.io())
                .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            Observable.fromCallable {
                // Takes the alternative key whenever it is non-null, even if empty, unlike bind,
                // which skips empty keys.
                val heroImageS3Key =
                    if (story.alternative?.home?.default?.heroImage?.heroImageS3Key != null)
                        story.alternative?.home?.default?.heroImage?.heroImageS3Key
                    else
                        story.heroImageS3Key
                database?.bookmarkDao()?.insert(
                    BookmarkEntity(
                        story.slug!!,
                        story.headline,
                        authorName,
                        heroImageS3Key,
                        currentDate,
                        story.id() as String,
                        isPremiumStory.toString(),
                        "",
                        ""
                    )
                )
                bookmarked = true
            }.subscribeOn(Schedulers.io())
                .subscribe()
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Copies into a new ArrayList, so the pushed list is not a subList view backed by storyList.
     */
    fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)

}
