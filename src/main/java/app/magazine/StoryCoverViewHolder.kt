/*
 * Binds one magazine cover story to a list row, with its headline, premium badge, hero image and
 * bookmark and share icons, and opens a story pager from that story onward when the row is tapped.
 * bind stores the story, the surrounding list and the offline flag in fields, wires the click
 * listeners and starts a background bookmark lookup. That lookup posts its result back only if the
 * holder still shows the same story. Bookmark taps insert or delete a BookmarkEntity on the io
 * scheduler and set the icon at once. Cover taps slice the list from the tapped story and hand it
 * to StoryStack before starting StoryPagerActivity.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.UiUtils
import analytics.isNetworkAvailable
import analytics.trackEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import converters.DateConverter
import app.stories.StoryStack
import java.util.Calendar
import java.util.Date
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class StoryCoverViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    private var coverImageView: SimpleDraweeView? = null
    private var coverContent:TextView? = null
    private val mainContainer: ConstraintLayout
    private var premiumIcon: ImageView? = null
    private var headlineView: TextView? = null
    private val disposables = CompositeDisposable()
    /**
     * Obtained once per holder through getOrCreateDatabase and used for every bookmark read and
     * write.
     */
    private var database: AppDatabase? = null
    /**
     * Tracks whether the currently bound story is stored as a bookmark; toggleBookmark reads it to
     * choose between delete and insert.
     */
    private var bookmarked: Boolean = false
    private val context: Context
    private var bookmarkIcon: ImageView? = null
    private var shareIcon: ImageView? = null
    private var shareDialog: ShareHelper2? = null
    private var story: Story? = null
    private val imageLoader: ImageUrlBuilder2
    /**
     * When true, openStoryPager skips the network check and also sets collectionAccess.
     */
    private var allowOffline = false
    private var collectionAccess = false
    /**
     * The full list supplied to bind; openStoryPager slices it starting at the bound story.
     */
    private var stories:ArrayList<Story>? =null
    init {
        coverImageView = view.findViewById(R.id.coverImageView_iv)
        coverContent = view.findViewById(R.id.cover_content)
        mainContainer = view.findViewById<View>(R.id.row_cv_main_container) as ConstraintLayout
        premiumIcon = view.findViewById(R.id.left_image_child_row_premium_start_icon)
        headlineView = view.findViewById(R.id.cover_content)
        database = AppDatabase.getOrCreateDatabase(view.context)
        context = view.getContext()
        bookmarkIcon = view.findViewById(R.id.iv_cover_story_bookmark_icon)
        shareIcon = view.findViewById(R.id.iv_cover_story_share_icon)
        // One builder shared across binds; bind sets its width and crop on each call before
        // loading an image.
        imageLoader = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(view.context)
                .getString("SP_CDN_IMAGE_NAME")
        )
            .withDefaults()
    }

    private fun deleteBookmark(
        updatedStory: Story,
        authorName: String?,
        currentDate: Date,
        isPremiumStory: Boolean
    ) {
        // The casts on slug and id() throw if either is null.
        database?.bookmarkDao()?.delete(BookmarkEntity(
            updatedStory.slug as String, updatedStory.headline, authorName,
            updatedStory.heroImageS3Key,  currentDate, updatedStory.id() as String, isPremiumStory.toString(),"",""
        ))
        bookmarked = false
    }

    private fun insertBookmark(
        updatedStory: Story,
        authorName: String?,
        currentDate: Date,
        isPremiumStory: Boolean
    ) {
        var heroImageS3Key: String? = null
        // Prefers the alternative home hero image key and falls back to the story's own key.
        // deleteBookmark uses only the story's own key.
        if (updatedStory.alternative?.getHome()?.getDefault()?.getHeroImage()
                ?.getHeroImageS3Key() != null
        ) {
            heroImageS3Key =
                updatedStory.alternative?.getHome()?.getDefault()?.getHeroImage()
                    ?.getHeroImageS3Key()

        } else {
            heroImageS3Key = updatedStory.heroImageS3Key
        }

        database?.bookmarkDao()?.insert(BookmarkEntity(
            updatedStory.slug as String, updatedStory.headline, authorName,
            heroImageS3Key, currentDate, updatedStory.id() as String,
            isPremiumStory.toString(),"","") )
        // Runs on the io thread, so the flag changes only after the insert completes, not when the
        // tap happens.
        bookmarked = true
    }

    private fun updateBookmarkIcon() {
        // Any exception while setting the drawable is swallowed, so the icon simply stays as it
        // was.
        try {
            if (bookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {

        }
    }

    // Position of the story in the list, or 0 when it is not found.
    private fun indexOfStory(story: Story?,stories:ArrayList<Story>?):Int{
        var index = 0
        // With null stories the loop still runs once, finds no match and returns 0. With an empty
        // list totalCount is -1, so the loop is skipped. For ids [a,b,c] and story b, the result
        // is 1.
        val totalCount = if (stories != null) stories.size - 1 else 0
        var iterator = 0

        while(iterator<=totalCount){
            // A story with a null id never matches, so it falls back to index 0.
            if(story?.id != null && story?.id == stories?.get(iterator)?.id){
                index=iterator
                break
            }
            iterator++
        }
        return index
    }


    private fun isStoredBookmark(story: Story?): Boolean {
        var bookmarkData: BookmarkEntity? = null
        val storyId = story?.id()
        // A null id returns false without querying. The query blocks, so callers run this off the
        // main thread.
        if (storyId != null) {
            bookmarkData = database?.bookmarkDao()?.getBookmarkById(storyId)
        }
        return bookmarkData != null
    }

    private fun trackShareEvent(medium: String) {
        val bundle = Bundle()
        bundle.putString("action", "TapShare")
        bundle.putString("ShareMedium", medium)

        story?.let {
            context?.trackEvent(
                TrackingSource.EVENT,
                "[NewsArticle] ",
                bundle, it.id()!!
            )
            val clickEvent = AnalyticsTracker.getInstance()
            // The article id is added after the first tracking call, so only the AnalyticsTracker event
            // carries it.
            bundle.putString(AppConstants.getArticleIdKey(), it.id)
            clickEvent.logEvent("TapShare", bundle)

        }

    }

    private fun onBookmarkClick(story: Story?, view: View) {
        if (story != null) {
            toggleBookmark(story)
        }
    }

    private fun onShareClick(view: View) {
        // Runs the share through UiDispatcher with a delay argument of 500 instead of sharing
        // directly in the listener.
        UiDispatcher.schedule({ shareOthers() }, 500)
    }

    private fun shareOthers() {
        // shareDialog is null when the bound story was null, so nothing is shared, but the event
        // is still tracked.
        shareDialog?.shareText()
        trackShareEvent("Others")
    }

    private fun loadBookmarkState(story: Story?) {
        // Evaluated on the io thread, because bind calls this inside fromCallable.
        val stored = story != null && isStoredBookmark(story)
        itemView.post {
            // Identity check: if the holder was rebound to another story meanwhile, the stale
            // result is dropped.
            if (this.story === story) {
                bookmarked = stored
                updateBookmarkIcon()
            }
        }
    }

    private fun onCoverClick(magazineId:Int,magazineName:String?,view: View) {
        UiDispatcher.schedule({
            openStoryPager(magazineId,magazineName)
        })
    }

    private fun openStoryPager(magazineId:Int,magazineName:String?) {
        if (!allowOffline && !isNetworkAvailable(context)) {
            Toast.makeText(context, context?.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()

        } else {
            // When the story is not found the index is 0, so the pager gets the whole list and
            // opens its first story.
            var index      =  indexOfStory(story, stories)
            var slicedStories:ArrayList<Story>? = null
            stories?.let{
                // subList returns a view of the list, so it is copied into an independent
                // ArrayList before being pushed. For index 1 of [a,b,c] this gives [b,c].
                slicedStories = it.subList(index,it.size).copyToArrayList()
            }
            val storyIntent = Intent(context, StoryPagerActivity::class.java)
            if (allowOffline) collectionAccess = true

            val bundle = Bundle()
            // Position 0 is used because the sliced list already begins at the tapped story.
            bundle.putInt("spa_args_story_position", 0)
            // slicedStories is null when stories was null, and that null is pushed.
            StoryStack.getInstance().push(slicedStories)
            bundle.putInt("spa_args_magazine_id", magazineId)
            bundle.putString("spa_args_entity_id", magazineName)
            bundle.putBoolean("spa_args_collection_access", collectionAccess)
            bundle.putString("spa_args_page_from", "magazine_way")
            storyIntent.putExtra("story_pager_activity_bundle", bundle)

            context?.startActivity(storyIntent)
        }
    }

    private fun toggleBookmark(story: Story) {
        val currentDate: Date =
            DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        var authorName: String? = ""
        // Uses the first author's name when the list is non-empty, otherwise story.authorName or an
        // empty string. The !! throws if that first name is null.
        if ((story.authors?.size ?: 0) > 0) authorName =
            story.authors()?.get(0)?.name!! else authorName = story.authorName ?: ""
        var isPremiumStory: Boolean = false
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") isPremiumStory = true
        // The icon is switched right away, while bookmarked flips only when the background delete
        // or insert runs.
        if (bookmarked) {
            Observable.fromCallable({
                deleteBookmark(
                    story,
                    authorName,
                    currentDate,
                    isPremiumStory
                )
            })
                .subscribeOn(Schedulers.io())
                .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            disposables.add(Observable.fromCallable({
                insertBookmark(
                    story,
                    authorName,
                    currentDate,
                    isPremiumStory
                )
            })
                .subscribeOn(Schedulers.io())
                .subscribe())
            UiUtils.showToast("Added to My Bookmarks",context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * A member extension, so it can be used only inside this holder.
     */
    fun <T> List<T>.copyToArrayList():ArrayList<T> = ArrayList(this)

    fun bind(story: Story?,allowOffline: Boolean,magazineId: Int,
             magazineName: String?,hasCollectionAccess:Boolean,stories:ArrayList<Story>?) {
        this.story = story
        shareDialog = if (story != null) ShareHelper2(context, story) else null
        this.allowOffline = allowOffline
        this.stories = stories
        // Records the adapter position on the container at bind time.
        mainContainer.tag = adapterPosition
        val alternativeHeadline =  story?.alternative?.getHome()?.getDefault()?.getHeadline()

        // Uses the alternative home headline when it is non-empty, otherwise the story's own
        // headline.
        if (alternativeHeadline != null && alternativeHeadline.length > 0){
            headlineView!!.setText(alternativeHeadline)

        } else {
            headlineView!!.setText(story?.headline)

        }
        if (!TextUtils.isEmpty(story?.access) && story?.access == "subscription") {
            premiumIcon!!.setVisibility(View.VISIBLE)
        } else {
            premiumIcon!!.setVisibility(View.GONE)

        }


        // Sets width 500 and crop on the shared builder before either image branch uses it.
        imageLoader
            .setWidth(500)
            .setCrop(true)

        val imageSourceDataModel =  ImageSourceDataModel()
        val alternativeHeroImageS3Key =
            story?.alternative?.getHome()?.getDefault()?.getHeroImage()
                ?.getHeroImageS3Key()
        // Image source order: alternative hero key, then the story's own hero key, then the
        // placeholder drawable.
        if (!TextUtils.isEmpty(alternativeHeroImageS3Key)) {
            imageSourceDataModel.sourceUrl = story?.alternative?.getHome()?.getDefault()?.getHeroImage()
                ?.getHeroImageS3Key()
            imageSourceDataModel.metaData =
                story?.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageMetadata()
            imageSourceDataModel.isEnabled =
                imageLoader.isEnabledFor(story?.alternative?.getHome()?.getDefault()?.getHeroImage()
                    ?.getHeroImageS3Key()!!)
            UiUtils.loadCollectionImage(imageLoader, imageSourceDataModel, coverImageView!!)

        } else if (!TextUtils.isEmpty(story?.heroImageS3Key)) {
            imageSourceDataModel.sourceUrl = story?.heroImageS3Key
            imageSourceDataModel.metaData = story?.heroImageMeta()
            imageSourceDataModel.isEnabled =
                story?.heroImageS3Key?.let { imageLoader.isEnabledFor(it) } == true

            UiUtils.loadCollectionImage(imageLoader, imageSourceDataModel, coverImageView!!)

        } else {
            coverImageView?.setActualImageResource(R.drawable.placeholder)
        }

        // The listeners capture this call's story, so each rebind replaces them with ones for the
        // new story.
        bookmarkIcon!!.setOnClickListener { view ->
            onBookmarkClick(story, view)
        }

        shareIcon!!.setOnClickListener { view ->
            onShareClick(
                view
            )
        }
        // The stored bookmark state is read through deferred work. The icon reflects the database
        // only after that work completes and is posted back for the same story.
        disposables.add(Observable.fromCallable({ loadBookmarkState(story) })
            .subscribeOn(Schedulers.io())
            .subscribe())
        // magazineId and magazineName are captured here and passed on to the pager bundle when the
        // cover is tapped.
        mainContainer.setOnClickListener{ view: View -> onCoverClick(magazineId,magazineName,view)  }

    }


}
