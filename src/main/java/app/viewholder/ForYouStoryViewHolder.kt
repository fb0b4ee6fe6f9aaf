/*
 * Binds one story to a list row: its headline, hero image, premium badge, live-blog GIF, category
 * label, divider, and the bookmark, share and open actions. bind is the entry point; it resets the
 * holder's story, share helper and private copy of the list, and the click handlers read those
 * fields when tapped, so they act on the most recent bind. Bookmark state is read from the local
 * database on the io scheduler and applied through itemView.post, while taps write inserts and
 * deletes on the single scheduler. Opening a story replaces the StoryStack contents and passes the
 * story's index to the listener.
 */
package app.viewholder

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
import analytics.OnStoryClickListener
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import app.dialogs.ImageUrlBuilder2
import app.stories.StoryStack
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import converters.DateConverter
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.runOnUiThread
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable

class ForYouStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Room-style database handle used for every bookmark lookup, insert and delete; when it is
     * null, the safe calls skip all of them.
     */
    private var database: AppDatabase?
    private val context: Context
    /**
     * Built once per holder with the CDN name from preferences, then reconfigured at the start of
     * each bind.
     */
    private var imageUrlBuilder: ImageUrlBuilder2
    /**
     * The holder's own copy of the list, refilled on each bind, so later changes to the caller's
     * list do not affect it.
     */
    private var stories: ArrayList<Story>
    /**
     * Holds only the current bookmark lookup; bind clears it before adding a new one.
     */
    private var disposables = CompositeDisposable()
    private var shareHelper: ShareHelper2? = null
    private var story: Story? = null
    private var isSectionView: Boolean = false
    private var isBookmarked: Boolean = false
    /**
     * Set to true when a row in section view is opened; nothing here resets it.
     */
    private var clickedInSection: Boolean = false
    private var horizontalLine: TextView
    private val mainContainer: ConstraintLayout =
        view.findViewById(R.id.story_item_for_you_cv_main_container)
    private val titleText = view.findViewById<TextView>(R.id.story_item_for_you_title_tv)
    private val heroImageView =
        view.findViewById<SimpleDraweeView>(R.id.story_item_for_you_iv_hero_icon)
    private val premiumStartIcon =
        view.findViewById<ImageView>(R.id.story_item_for_you_premium_start_icon)
    private val categoryText: TextView = view.findViewById(R.id.story_item_for_category_tv)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.story_item_for_you_bookmark_icon)
    private val shareIcon = view.findViewById<ImageView>(R.id.story_item_for_you_share_icon)
    val liveContainer: LinearLayout = view.findViewById(R.id.live_layout_container)
    val liveGifIcon: ImageView = view.findViewById(R.id.img_live_gif)

    init {
        database = AppDatabase.getOrCreateDatabase(view.context)
        context = view.context
        imageUrlBuilder =
            ImageUrlBuilder2(
                LocalPreferenceManager.getInstance(view.context)
                    .getString("SP_CDN_IMAGE_NAME")
            ).build()
        stories = ArrayList()
        horizontalLine = view.findViewById(R.id.tv_horizontal_line)
    }

    /**
     * Must run on the main thread, because it writes views directly; the bookmark icon is updated
     * later and asynchronously.
     */
    fun bind(
        story: Story?,
        isSectionView: Boolean,
        sectionPosition: Int,
        storyType: String?,
        isSectionStory: Boolean,
        stories: List<Story?>?,
        recommendStoryCallBack: OnStoryClickListener,
        sectionCount: Int,
        position: Int
    ) {
        this.story = story
        this.shareHelper = if (story != null) ShareHelper2(context, story) else null
        this.isSectionView = isSectionView
        this.stories.clear()
        if (stories != null) {
            this.stories.addAll(stories as Collection<Story>)
        }

        // The tag holds the position at bind time, which can go stale if items move without a
        // rebind.
        mainContainer.tag = adapterPosition
       // The headline from the home alternative wins when it is non-empty; otherwise the story's
       // own headline is shown, which may be null.
       if (!story?.alternative?.home?.default?.headline.isNullOrEmpty() && story?.alternative?.home?.default?.headline?.isNotEmpty() == true){
           titleText.text = story?.alternative?.home?.default?.headline
       }else{
           titleText.text = story?.headline
       }


        // Only an access value of exactly "subscription" shows the premium badge; null, empty or
        // any other value hides it.
        if (!TextUtils.isEmpty(story?.access) && story?.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE

        } else {
            premiumStartIcon.visibility = View.GONE

        }

        // Sets a width of 500 and enables caching on the shared builder before each load.
        imageUrlBuilder.setWidth(500).setCacheEnabled(true)
        val imageSourceDataModel = ImageSourceDataModel()

        // The alternative home hero image takes precedence over the story's own hero image
        if (story?.alternative != null && !TextUtils.isEmpty(story.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            imageSourceDataModel.setSourceUrl(story.alternative?.home?.default?.heroImage?.heroImageS3Key)
            imageSourceDataModel.metaData = story.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled =
                imageUrlBuilder.isEnabledFor(story.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, heroImageView);
        } else if (!TextUtils.isEmpty(story?.heroImageS3Key)) {
            imageSourceDataModel.setSourceUrl(story?.heroImageS3Key)
            imageSourceDataModel.metaData = story?.heroImageMeta()
            imageSourceDataModel.isEnabled = story?.heroImageS3Key?.let {
                imageUrlBuilder.isEnabledFor(
                    it
                )
            } ?: false
            AppUtils.loadCollectionImage(imageUrlBuilder, imageSourceDataModel, heroImageView);

        } else {
            heroImageView?.setActualImageResource(R.drawable.placeholder)
        }

        // The bookmark lookup queries the database on the io scheduler. The icon is then set on
        // the main thread, only if this holder still shows the same story.
        disposables.clear()
        // The lambda captures this bind's story, so refreshBookmarkState can later compare it with
        // the holder's current story by identity.
        disposables.add(
            Observable.fromCallable { refreshBookmarkState(this, story) }
                .subscribeOn(Schedulers.io()).subscribe()
        )

        // The live GIF shows only when the story has a non-empty template and that template is a
        // live blog; in every other case the container is hidden.
        if (!TextUtils.isEmpty(story?.template())) {
            if (story?.isLiveBlogTemplate() == true) {
                liveContainer.visibility = View.VISIBLE
                liveContainer.context.runOnUiThread {
                    Glide.with(liveContainer.context)
                        .asGif()
                        .load(R.drawable.live)
                        .into(liveGifIcon)
                }
            } else {
                liveContainer.visibility = View.GONE
            }
        } else {
            liveContainer.visibility = View.GONE
        }
        // The label uses the first section's displayName; it is hidden when sections is null or
        // empty, or when that name is null.
        if (story?.sections != null) {
            if (story.sections!!.size > 0) {
                if (story.sections!![0].displayName != null) {
                    categoryText.text = story.sections!![0].displayName
                    categoryText.visibility = View.VISIBLE
                } else {
                    categoryText.visibility = View.GONE
                }
            } else {
                categoryText.visibility = View.GONE
            }
        } else {
            categoryText.visibility = View.GONE
        }

        // Hides the divider under the last row of a section; for example, with sectionCount 5,
        // only position 4 has no line.
        if (position == sectionCount - 1) {
            AppUtils.setVisibility(horizontalLine, View.GONE)
        } else {
            AppUtils.setVisibility(horizontalLine, View.VISIBLE)
        }


        // The listener captures this bind's story, so a recycled holder toggles the story it was
        // last bound to.
        bookmarkIcon.setOnClickListener {
            story?.let { st ->
                toggleBookmark(st) }
        }
        shareIcon.setOnClickListener {
            // Passes 500 as the delay to UiDispatcher before sharing, and shareToOthers reads
            // shareHelper when it runs.
            UiDispatcher.schedule({
                shareToOthers(this)
            }, 500)
        }

        // Uses this.story and this.stories rather than the parameters, so the click acts on the
        // latest bind.
        mainContainer.setOnClickListener {
            UiDispatcher.schedule({
                 logeExt("===onclick call cvMainContainer")
                    if (this.isSectionView) {
                        clickedInSection = true
                    }
                var index = indexOfStory(this.story, this.stories)
                StoryStack.getStack().clear()
                // Pushes a copy of the list, so clearing this.stories on the next bind does not
                // change the stack.
                StoryStack.getStack().push(ArrayList(this.stories))
                recommendStoryCallBack.onStoryClick(index,sectionPosition,storyType,isSectionStory,"magazine_way",this.story,"")
            })
        }
    }

    /**
     * Runs on an io thread. The database read happens there, and the result is posted to the
     * view's UI queue; the identity check drops it when the holder has been rebound to another
     * story in the meantime.
     */
    private fun refreshBookmarkState(holder: ForYouStoryViewHolder, story: Story?) {
        val bookmarked = story != null && holder.isStoryBookmarked(story)
        holder.itemView.post {
            if (holder.story === story) {
                holder.isBookmarked = bookmarked
                holder.updateBookmarkIcon()
            }
        }
    }

    /**
     * The first author's name is used; a null or empty list falls back to authorName, or an empty
     * string when that is null.
     */
    private fun toggleBookmark(story: Story) {
        // The timestamp is taken at tap time, and the same value goes to both the insert and the
        // delete entity.
        val bookmarkedDate = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
        val size = story.authors?.size ?: 0
        var authorName =
            if (size > 0) story.authors()!![0].name!! else story.authorName ?: ""
        val isPremium =
            !TextUtils.isEmpty(story.access) && story.access == "subscription"
        // The icon and isBookmarked switch at once, so a second tap sees the new state. Inserts
        // and deletes run in order on one background thread.
        if (this.isBookmarked) {
            // The flag is flipped before the database call finishes, so the icon does not wait for
            // the delete.
            this.isBookmarked = false
            Observable.fromCallable {
                this.deleteBookmarkAsync(
                    this,
                    story,
                    authorName,
                    bookmarkedDate,
                    isPremium
                )
            }
                .subscribeOn(Schedulers.single()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            this.isBookmarked = true
            Observable.fromCallable(
                Callable {
                    this.addBookmarkAsync(
                        story,
                        this,
                        authorName,
                        bookmarkedDate,
                        isPremium
                    )
                })
                .subscribeOn(Schedulers.single())
                .subscribe()
            // The toast appears only when a bookmark is added, not when one is removed.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    private fun shareToOthers(holder: ForYouStoryViewHolder) {
        holder.shareHelper?.shareText()
        holder.sendShareEvent("Others")
    }

    private fun addBookmarkAsync(
        story: Story,
        holder: ForYouStoryViewHolder,
        authorName: String?,
        bookmarkedDate: Date,
        isPremium: Boolean
    ) {
        // Uses the same hero-image precedence as bind: the alternative home key first, then the
        // story's own key.
        var heroImagekey: String? = if (story.alternative?.home?.default?.heroImage?.heroImageS3Key != null) {
            story?.alternative?.home?.default?.heroImage?.heroImageS3Key
        } else {
            story.heroImageS3Key
        }
        // slug must be a String and id() non-null, or the cast or the !! throws on the background
        // thread.
        holder.database?.bookmarkDao()?.insert(
            BookmarkEntity(
                story.slug as String,
                story.headline,
                authorName,
                heroImagekey,
                bookmarkedDate,
                story.id()!!,
                isPremium.toString(),
                "",
                ""
            )
        )
    }

    /**
     * The entity is built from the story's own hero key and the caller's author and date, then
     * handed to the DAO's delete.
     */
    private fun deleteBookmarkAsync(
        holder: ForYouStoryViewHolder,
        story: Story,
        authorName: String?,
        bookmarkedDate: Date,
        isPremium: Boolean
    ) {
        holder.database?.bookmarkDao()?.delete(
            BookmarkEntity(
                story.slug as String,
                story.headline,
                authorName,
                story.heroImageS3Key,
                bookmarkedDate,
                story.id()!!,
                isPremium.toString(),
                "",
                ""
            )
        )
    }

    /**
     * Does nothing when no story is bound. The bundle first goes to trackEvent, then gets the
     * article id under the AppConstants key before it is logged as a Firebase event.
     */
    private fun sendShareEvent(shareMedium: String?) {
        story?.let { st ->
            val bundle = Bundle()
            bundle.putString(
                "action", "TapShare"
            )
            bundle.putString("ShareMedium", shareMedium)
            trackEvent(
                context, TrackingSource.EVENT, "[NewsArticle] ", bundle, st.id()!!
            )
            val key = AppConstants.getArticleIdKey()
            bundle.putString(key, st.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }


    /**
     * Matches by id. It returns 0 when the story or its id is null, when the list is null or empty
     * (the range 0..-1 is empty), or when there is no match.
     */
    private fun indexOfStory(myStory: Story?, stories: ArrayList<Story>?): Int {
        val lastIndex = if (stories != null) stories.size - 1 else 0
        for (i in 0..lastIndex) {
            val isEqual =
                if (myStory != null && myStory.id != null) myStory.id == stories?.get(i)?.id else false
            if (isEqual) {
                return i
            }
        }
        return 0
    }

    /**
     * Issues a blocking DAO query, so it is only called from the io thread in
     * refreshBookmarkState; a null id or null database gives false.
     */
    private fun isStoryBookmarked(story: Story): Boolean {
        return story.id()?.let { database?.bookmarkDao()?.getById(it) } != null
    }

    /**
     * Called only from the runnable that refreshBookmarkState posts, after isBookmarked has been
     * set from the database result.
     */
    private fun updateBookmarkIcon() {
        // Exceptions from setting the icon are ignored.
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {

        }
    }


}
