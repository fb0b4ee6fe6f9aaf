/*
 * Binds one series story row in a RecyclerView list. bind fills the headline, read time, hero
 * image and premium badge from a Story, then starts a lookup on the io scheduler. That lookup,
 * refreshStatus, queries the database through isBookmarked and hasReadProgress and returns its
 * results to the main thread through itemView.post and updateProgress. The fields story,
 * bookmarked and read are shared between bind, that lookup and the click handlers, and story is
 * set at the start of bind so the posted bookmark update can check that the holder still shows the
 * same story. Tapping the bookmark icon flips bookmarked and writes to the database on the io
 * thread, and tapping share opens the share helper and logs analytics events.
 */
package app.collection2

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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.progress.ReadSeriesEntity
import app.storage.BookmarkDao
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import converters.DateConverter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.google.gson.Gson
import org.jetbrains.anko.runOnUiThread
import java.util.Calendar
import java.util.Date

/**
 * Every view reference, the image URL builder, the context and the database are looked up once in
 * init, so they are ready before bind runs on each reuse of the holder.
 */
class SeriesStoryViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {


    private val shareIcon: ImageView?
    private val disposables = CompositeDisposable()
    private var database: AppDatabase?

    var clickListener: View.OnClickListener? = null

    private var heroImage: SimpleDraweeView?
    private var rootView: View
    val mainContainer: CardView
    private var titleText: TextView
    var readTimeText: TextView
    private var progressBar: ProgressBar? = null

    val timerIcon: ImageView
    private var cdnImageHelper: ImageUrlBuilder2

    private val premiumIcon: ImageView?
    private val bookmarkIcon: ImageView?

    private var bookmarked = false
    /**
     * Set on the io thread by refreshStatus and read later inside the main-thread block of
     * updateProgress, where it decides whether the stored percentage is shown or the bar is reset
     * to zero.
     */
    private var read = false


    private val context: Context
    private var shareHelper: ShareHelper2? = null
    private var readStories: MutableList<ReadSeriesEntity> = ArrayList()
    private var sectionName: String? = ""

    /**
     * sectionName must not be null, because the !! throws otherwise. The position is stored as the
     * tag on both the card and the hero image, so a listener that reads the tag gets the row
     * index.
     */
    fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, clickListner: View.OnClickListener, position: Int, sectionName: String?) {

        logeExt("Series position ==== $position ==${collectionItem.id} ")
        story = collectionItem
        shareHelper = ShareHelper2(context, collectionItem)
        this.sectionName = sectionName!!
        clickListener = clickListner

        mainContainer.setTag(position)
        heroImage!!.setTag(position)
        // Set Title
        val default = collectionItem.alternative?.home?.default
        val headline = default?.headline

        // The home alternative headline wins when it is present and non-empty. An empty string
        // falls back to the story's own headline.
        if (null != headline && headline.isNotEmpty()) {
            titleText.text = headline
        } else {
            titleText.text = collectionItem.headline
        }

        readTimeText.text = ""

        logeExt("===read time" + collectionItem.readtime.toString())
        // A readtime of 5 shows as "5 Mins Read". updateProgress may later replace this text with
        // "Completed".
        readTimeText.text = collectionItem.readtime.toString() + " Mins Read"

        // Sets a 500 ms fade and turns on the loading indicator for the image loaded below.
        cdnImageHelper.fadeDuration(500).withLoading(true)
        val imageSourceDataModel = ImageSourceDataModel()
        var isDefaultImageFill = false
        var imageKey: String? = null
        // default home image

        imageKey = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
        // The home alternative hero key is tried first, and isDefaultImageFill records that it was
        // used so the story's own hero key is skipped. With neither key, the placeholder drawable
        // is shown instead.
        if (!TextUtils.isEmpty(imageKey)) {
            isDefaultImageFill = true
            imageSourceDataModel.sourceUrl = imageKey
            imageSourceDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled = cdnImageHelper.isEnabledFor(imageKey!!)
            AppUtils.loadCollectionImage(cdnImageHelper, imageSourceDataModel, heroImage!!)

        }
        // hero image
        if (!isDefaultImageFill) {

            if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
                imageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
                imageSourceDataModel.metaData = collectionItem.heroImageMeta()
                imageSourceDataModel.isEnabled = cdnImageHelper.isEnabledFor(collectionItem.heroImageS3Key!!)

                AppUtils.loadCollectionImage(cdnImageHelper, imageSourceDataModel, heroImage!!)
            } else {
                heroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }

        // These are reset before the async lookup, so a recycled row does not keep the previous
        // story's progress or completed icon while the database query runs.
        progressBar!!.progress = 0
        timerIcon.background = null
        // The bookmark and read-progress lookups query the database, so they run on the io
        // scheduler. The bookmark icon is posted back to the view for the same story only, and the
        // progress changes are posted back through updateProgress.
        disposables.add(Observable
                .fromCallable {
                    refreshStatus(collectionItem, position)
                }
                .subscribeOn(Schedulers.io())
                .subscribe())

        try {

            // Only the access value "subscription" shows the badge. Any other value, or an empty
            // one, sets it to GONE, which a reused holder needs.
            if(!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription"){
                premiumIcon!!.run {
                    visibility = View.VISIBLE
                }
            }else{
                premiumIcon!!.run {
                    visibility = View.GONE
                }
            }

        }catch (ex:Exception){
            logeExt("Series premium exception == =" +ex)
        }


        // Register Events
        bookmarkIcon!!.setOnClickListener { view -> onBookmarkClick(collectionItem, view) }
        shareIcon!!.setOnClickListener { view -> onShareClick(view) }
    }

    /**
     * Runs a synchronous DAO query, so it has to run off the main thread, as refreshStatus does. A
     * null story, id or database gives false.
     */
    private fun isBookmarked(story: Story?): Boolean {
        val bookmark = story?.id()?.let { database?.bookmarkDao()?.getBookmark(it) }
        return bookmark != null

    }

    /**
     * A series row existing for the story id counts as read progress, whatever its percentage is.
     */
    private fun hasReadProgress(story: Story?): Boolean {
        val readSeries = story?.id()?.let { database?.getSeriesDao()?.findByStoryId(it) }
        return readSeries != null
    }

    /**
     * Posts to the UI thread through the text view's context. When read is set, a value below 100
     * sets the bar and keeps the row clickable, while exactly 100 removes the click listener,
     * shows the completed icon and replaces the read time with "Completed". For example, "40" sets
     * the bar to 40 and leaves the read time alone. A value that is not an integer throws
     * NumberFormatException, which is caught, so the row stays as it was.
     */
    private fun updateProgress(progress: String) {


        readTimeText.context?.runOnUiThread {

            try {
                if (read) {

                    progressBar!!.setProgress(progress.toInt())

                    if (progress.toInt() != 100) {
                        mainContainer.setOnClickListener(clickListener)
                        timerIcon.visibility = View.VISIBLE
                    } else {

                        mainContainer.setOnClickListener(null)
                        timerIcon.visibility = View.VISIBLE
                        timerIcon.setBackgroundResource(R.drawable.ic_completed)
                        readTimeText.text = "Completed"
                    }

                } else {
                    mainContainer.setOnClickListener(clickListener)
                    timerIcon.visibility = View.VISIBLE
                    progressBar!!.setProgress(0)
                }
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Does nothing until a story has been bound. The bundle goes to trackEvent first, and the
     * article id is added afterwards, so only the Firebase event carries that key.
     */
    private fun trackShare(description: String?) {
        if (null != story) {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", description)
            trackEvent(context, TrackingSource.EVENT, "[NewsArticle] ", bundle, story?.id()!!)
            bundle.putString(AppConstants.articleIdKey, story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }

    /**
     * Called only from the block that refreshStatus posts. bookmarkStory sets the icon directly
     * instead.
     */
    private fun updateBookmarkIcon() {

        try {
            if (bookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)

            }
        }catch (ex:Exception){}
    }

    /**
     * The current bookmarked flag decides between delete and insert. The icon and the flag change
     * at once on the main thread, before the database write runs on the io thread. For example, if
     * the flag is false, the icon turns selected and the flag becomes true now.
     */
    private fun bookmarkStory(story: Story) {
        val bookmarkDate = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
        // Uses the first author's name when the authors list is non-empty, otherwise authorName,
        // otherwise an empty string.
        val authorName = if ((story.authors?.size ?: 0) > 0) story.authors()?.get(0)?.name!! else story.authorName ?: ""
        var isPremium = false
        if( !TextUtils.isEmpty(story.access) && story.access == "subscription"){
            isPremium = true
        }
        if (bookmarked) {
            bookmarked = false
            Observable.fromCallable { removeBookmark(story, authorName,bookmarkDate,isPremium) }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            bookmarked = true
            disposables.add(Observable
                    .fromCallable { addBookmark(story, authorName,bookmarkDate,isPremium) }
                    .subscribeOn(Schedulers.io())
                    .subscribe())
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    private fun removeBookmark(story: Story, authorName: String?,date: Date,premium:Boolean) {
        val bookmarkDao: BookmarkDao? = database?.bookmarkDao()

        // The delete gets a fresh entity built from the story rather than the stored row, so which
        // row is removed depends on how BookmarkDao matches entities.
        bookmarkDao?.delete(BookmarkEntity(story.slug as String, story.headline,
                authorName, story.heroImageS3Key, date, story.id() as String,premium.toString(),"",""))
    }

    private fun addBookmark(story: Story, authorName: String?,date: Date,premium: Boolean) {

        // Stores the home alternative hero key when present, otherwise the story's own key. This
        // is the same order bind uses to pick the image.
        var heroImage = story?.alternative?.home?.default?.heroImage?.heroImageS3Key ?: story.heroImageS3Key
        val bookmarkDao: BookmarkDao? = database?.bookmarkDao()
        bookmarkDao?.insert(BookmarkEntity(story.slug as String, story.headline,
                authorName, heroImage, date, story.id() as String,premium.toString(),"",""))
    }

    private fun onBookmarkClick(story: Story, sender: View?) {
        bookmarkStory(story)
    }

    private fun onShareClick(view: View?) {
        shareHelper?.shareText()
        trackShare("Others")
    }

    // Loads the bookmark and read state of the story and updates the row
    private fun refreshStatus(story: Story, position: Int) {

        // The query runs here on the io thread, but the flag and the icon change only inside
        // itemView.post, and only if this holder still shows the same story object. A result from
        // an earlier bind of a recycled row is therefore dropped.
        val storyBookmarked = isBookmarked(story)
        itemView.post {
            if (this.story === story) {
                bookmarked = storyBookmarked
                updateBookmarkIcon()
            }
        }

        // Unlike bookmarked, read is assigned directly on the io thread, with no check that the
        // story is still bound.
        read = hasReadProgress(story)

        logeExt("Series Read ==== $read ==== $position")

        if (read) {

            // The series row is fetched a second time. If its storyId does not equal story.id, no
            // progress update is posted, and the bar keeps the zero that bind set.
            val readSeries1 = story.id?.let { database?.getSeriesDao()?.findByStoryId(it) }


            val jsonParser = Gson()
            val isMatched = readSeries1?.storyId.equals(story.id)

            if (isMatched) {
                updateProgress(readSeries1?.readPercentage!!)

            }
        } else {
            updateProgress("0")
        }

    }

    private var story: Story?=null

    init{
        rootView= view

        // The image URL builder is configured from the stored preference SP_CDN_IMAGE_NAME.
        cdnImageHelper = ImageUrlBuilder2(LocalPreferenceManager.getInstance(rootView.context).getString("SP_CDN_IMAGE_NAME")).build()
        heroImage = rootView.findViewById<View>(R.id.vip_series_story_image_story_iv_hero_icon) as SimpleDraweeView?
        mainContainer = rootView.findViewById<View>(R.id.vip_series_story_cv_main_container) as CardView
        titleText = rootView.findViewById<View>(R.id.vip_series_story_title_tv) as TextView
        readTimeText = rootView.findViewById<View>(R.id.vip_series_story_tv_read_time) as TextView
        timerIcon = rootView.findViewById<View>(R.id.vip_series_story_img_timer) as ImageView

        premiumIcon= rootView.findViewById<View>(R.id.left_image_story_premium_start_icon) as ImageView?
        progressBar  = rootView.findViewById<View>(R.id.vip_series_story_progressbar) as ProgressBar?
        bookmarkIcon=rootView.findViewById<View>(R.id.vip_series_story_bookmark_icon) as ImageView?
        shareIcon= rootView.findViewById<View>(R.id.vip_series_story_share_icon) as ImageView?
        context  = rootView.context
        // Shared database handle used by the bookmark and series DAO calls, all of which run on io
        // threads.
        database = AppDatabase.getOrCreateDatabase(rootView.context)
        logeExt("Read Stories list size === "+readStories.size)

    }



}
