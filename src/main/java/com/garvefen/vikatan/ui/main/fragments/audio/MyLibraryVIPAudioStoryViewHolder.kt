/*
 * A RecyclerView row for one audio story in a library list. bind sets the title, audio duration,
 * hero image, premium badge and colours from stored preferences (dark mode and the id of the story
 * that is playing). It then reads the bookmark and read-progress rows on an IO thread and posts
 * the results back to the UI thread, and each post is dropped unless the holder still shows the
 * same story id. While the bound story is the one playing, a Handler loop polls the MusicService
 * once a second to move the progress bar; each bind and each detach from the window stop that
 * loop. Tapping the bookmark icon inserts or deletes a BookmarkEntity, and delete taps go to the
 * listener passed to bind.
 */
package com.garvefen.vikatan.ui.main.fragments.audio

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import analytics.ShareHelper2
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.progress.ReadSeriesEntity
import app.ui.runOnUiThread
import io.reactivex.schedulers.Schedulers
import com.google.gson.Gson
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

/**
 * All per-row state is replaced on each bind. The background callbacks compare collectionItem's id
 * with the id they captured, so a recycled row ignores results that belong to a story it no longer
 * shows.
 */
class MyLibraryVIPAudioStoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)  {
    val ivLeftImageChildHeroImage = itemView.findViewById<SimpleDraweeView>(R.id.vip_audio_iv_hero_icon)
    val cardContainer: CardView = itemView.findViewById(R.id.vip_audio_offstory_cv_main_container)
    var titleText: TextView = itemView.findViewById<TextView>(R.id.vip_series_story_title_tv)!!
    var readTimeText: TextView = itemView.findViewById<TextView>(R.id.vip_series_story_tv_read_time)!!
    val timerIcon: ImageView = itemView.findViewById<ImageView>(R.id.vip_series_story_img_timer)!!
    private val premiumIcon = itemView.findViewById<ImageView>(R.id.left_image_story_premium_start_icon)
    private val deleteIcon = itemView.findViewById<ImageView>(R.id.vip_series_story_delete_icon)
    private val progressBar = itemView.findViewById<ProgressBar>(R.id.vip_series_story_progressbar)
    /**
     * Captured once at construction, so bind can put back the timer icon's original background
     * after updateProgressUi has swapped in the completed drawable.
     */
    private val timerBackground = timerIcon.background
    private val ivaudioPlayBtn = itemView.findViewById<ImageView>(R.id.iv_audio_playbtn)

    private val bookmarkIcon = itemView.findViewById<ImageView>(R.id.vip_series_story_bookmark_icon)
    private val context: Context = itemView.context!!
    /**
     * The id guards in the posted UI blocks read this field, so bind must assign it before
     * starting the IO task, and it does.
     */
    private var collectionItem: Story? = Story()
    var clickListener: View.OnClickListener? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var database: AppDatabase? = null
    /**
     * Written only on the UI thread from bind's background lookup; updateProgressUi's UI block
     * branches on it and is posted by a later runOnUiThread call from that same task.
     */
    private var isRead:Boolean = false
    private var isBookmarked:Boolean = false
    private var readStories: MutableList<ReadSeriesEntity>? = mutableListOf()
    private var collectionTitle:String =""
    /**
     * Kept after bind returns so updateBookmark can pick the playing variant of the bookmark icon.
     */
    private var isPlaying:Boolean? = false

    private var playingStoryId:String? = null
    private  var isDarkMode:Boolean = false
    private var storyBinder: ShareHelper2? = null

    /**
     * Taken from the first element of the "audiolength" story attribute, or 0 when that is absent.
     * A value of 0 makes updateProgressUi skip the time-left text.
     */
    var audioLength:Long = 0

    private var musicService:MusicService? = MusicService()

    /**
     * Built once per holder from the stored "SP_CDN_IMAGE_NAME" preference; bind sets width 500
     * and enables it before each image load.
     */
    private val cdnImageLoader = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(itemView.context)
            .getString("SP_CDN_IMAGE_NAME")
    )
        .build()

    /**
     * A no-argument Handler uses the looper of the thread that creates the holder, so the progress
     * runnable and its re-posts run on that thread.
     */
    private val handler = Handler()
    private var progressRunnable: Runnable? = null
    /**
     * True once this bind has started a progress loop and reset to false at the start of every
     * bind, so the attach listener restarts the loop only for the playing row.
     */
    private var progressActive = false
    init {
        database = AppDatabase.getOrCreateDatabase(itemView.context)
        deleteIcon?.visibility = View.VISIBLE
        logeExt("Read Stories list size === ${readStories?.size}")
        // The progress chain stops while the row is off the window, and goes on when it is back.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Pending copies are removed before the runnable is posted again, so reattaching
                // never runs two loops at once.
                if (progressActive) {
                    stopUpdatingProgress()
                    progressRunnable?.let { handler.post(it) }
                }
            }
            // Detaching only removes pending posts and leaves progressActive set, which is what
            // lets a later attach resume the loop.
            override fun onViewDetachedFromWindow(v: View) = stopUpdatingProgress()
        })
    }

    /**
     * The order of steps matters. First the previous item's progress loop and Rx work are
     * cancelled. Then colours and the play icon are set, then collectionItem is replaced, and only
     * after that does the IO task start, so its id guards compare against the new story.
     */
    fun bind(collectionItem: Story, listner: View.OnClickListener, position: Int, collectionTitle:String?, isPlaying:Boolean?,  musicService:MusicService?) {
        stopUpdatingProgress()
        progressActive = false
        // Disposing only stops work from the previous bind that has not finished yet; results from
        // a lookup that already ran are still filtered by the id checks.
        disposables.clear()

        logeExt("Series position ==== ${position} ==${collectionItem.id} ")
        // The stored "playstoryid" is compared case-sensitively with this story's id. A match
        // together with isPlaying == true marks this row as the playing one.
        playingStoryId = AppUtils.getStringPref(context, "playstoryid")
        isDarkMode = AppUtils.getBooleanPref(ivaudioPlayBtn.context, "enable_dark_mode",false)
        this.isPlaying = isPlaying
        if (isDarkMode){
            // Dark mode, playing row: pause icon, playing card colour, and grey #404040 for the
            // title, time text and delete-icon tint, then the per-second progress loop starts.
            if (playingStoryId != null && playingStoryId!!.equals(collectionItem.id, ignoreCase = false) && isPlaying == true){
                ivaudioPlayBtn.context.runOnUiThread {
                    Glide.with(ivaudioPlayBtn.context)
                        .load(R.drawable.ic_audio_pause_green)
                        .into(ivaudioPlayBtn)
                }

                var colour = ContextCompat.getColor(ivaudioPlayBtn.context, R.color.cardview_bg_playing)
                cardContainer.setCardBackgroundColor(colour)

                var color = "#404040"
                titleText.setTextColor(Color.parseColor(color))
                readTimeText.setTextColor(Color.parseColor(color))
                val drawable = deleteIcon.getDrawable()
                drawable?.setTint(Color.parseColor(color))
                deleteIcon.setImageDrawable(drawable);

                startUpdatingProgress(musicService)
            }else {
                ivaudioPlayBtn.context.runOnUiThread {
                    Glide.with(ivaudioPlayBtn.context)
                        .load(R.drawable.ic_audio_play_btn_dark)
                        .into(ivaudioPlayBtn)
                }
                var colour = ContextCompat.getColor(ivaudioPlayBtn.context, R.color.cardview_bg_color)
                cardContainer.setCardBackgroundColor(colour)

                var color = "#FFFFFF"
                titleText.setTextColor(Color.parseColor(color))
                readTimeText.setTextColor(Color.parseColor(color))
                val drawable = deleteIcon.getDrawable()
                drawable?.setTint(Color.parseColor(color))
                deleteIcon.setImageDrawable(drawable);
            }
        }else{
            // Light mode changes only the play icon and card colour; text colours and the
            // delete-icon tint are not touched here.
            if (playingStoryId != null && playingStoryId!!.equals(collectionItem.id, ignoreCase = false) && isPlaying == true) {

                ivaudioPlayBtn.context.runOnUiThread {
                    Glide.with(ivaudioPlayBtn.context)
                        .load(R.drawable.ic_audio_pause_green)
                        .into(ivaudioPlayBtn)
                }
                var colour = ContextCompat.getColor(ivaudioPlayBtn.context, R.color.cardview_bg_playing)
                cardContainer.setCardBackgroundColor(colour)
                startUpdatingProgress(musicService)
            }else{
                ivaudioPlayBtn.context.runOnUiThread {
                    Glide.with(ivaudioPlayBtn.context)
                        .load(R.drawable.ic_audio_play_btn)
                        .into(ivaudioPlayBtn)
                }
                var colour = ContextCompat.getColor(ivaudioPlayBtn.context, R.color.cardview_bg_color)
                cardContainer.setCardBackgroundColor(colour)
            }
        }


        this.collectionItem = collectionItem
        storyBinder = ShareHelper2(context, collectionItem)
        // The !! throws NullPointerException when bind is given a null collectionTitle.
        this.collectionTitle = collectionTitle!!
        this.clickListener = listner
        // The position is stored as the tag of the card, the delete icon and the image, so a
        // listener that receives one of these views can read the row's position from it.
        cardContainer.tag = position
        deleteIcon.tag =  position
        ivLeftImageChildHeroImage.tag = position

        // The alternative home headline is used when it is non-empty; a null or empty value falls
        // back to the story's own headline.
        val headLine = collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()

        if (headLine != null && headLine.length > 0) {
            titleText.text = headLine
        } else {
            titleText.text = collectionItem.headline
        }

        // Both reads take element 0 of the "audiolength" JSON array: once as a Long for the
        // time-left math and once as a String for the clock text shown now.
        audioLength = this.collectionItem?.storyMetaData?.getStoryAttributes()?.get("audiolength")?.getAsJsonArray()?.get(0)?.getAsLong() ?: 0
        val audioLenghth:String? = this.collectionItem?.storyMetaData?.getStoryAttributes()?.get("audiolength")?.getAsJsonArray()?.get(0)?.getAsString()
        val dateTime = AppUtils().formatClock(audioLenghth).toString()
        logeExt("===read time" + dateTime)
        readTimeText.text = dateTime


        // Image choice: the alternative hero key if non-empty, else the story's own hero key, else
        // the placeholder. isEnabledFor decides for each key whether the CDN builder is used.
        cdnImageLoader.setWidth(500).setEnabled(true)
        val imageSourceModel = ImageSourceDataModel();
        if(collectionItem.alternative!=null&& ! TextUtils.isEmpty(collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key())){
            imageSourceModel.setSourceUrl(collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key())
            imageSourceModel.setMetaData(collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageMetadata())
            // The !! holds because TextUtils.isEmpty already rejected null and empty keys.
            imageSourceModel.isEnabled =cdnImageLoader.isEnabledFor( collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()!!)
            AppUtils.loadCollectionImage(cdnImageLoader,imageSourceModel,ivLeftImageChildHeroImage)
        }else if(!TextUtils.isEmpty(collectionItem.heroImageS3Key)){//collection hero image

            imageSourceModel.setSourceUrl(collectionItem.heroImageS3Key)
            imageSourceModel.setMetaData(collectionItem.heroImageMeta())
            imageSourceModel.isEnabled =cdnImageLoader.isEnabledFor( collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(cdnImageLoader,imageSourceModel,ivLeftImageChildHeroImage)
        }else{
            ivLeftImageChildHeroImage?.setActualImageResource(R.drawable.placeholder);
        }
        // Reset so a recycled row doesn't show the previous story's progress or completed icon
        // before the lookups below finish.
        progressBar.progress = 0
        timerIcon.background = timerBackground

        // Runs on Schedulers.io: two database lookups. Each UI change is posted to the UI thread
        // and skipped if the holder has since been bound to another story.
        disposables.add(Observable.fromCallable {
            val marked = isBookmarkedStory(collectionItem)
            context.runOnUiThread {
                if (this@MyLibraryVIPAudioStoryViewHolder.collectionItem?.id == collectionItem.id) {
                    isBookmarked = marked
                    updateBookmarkIcon(isDarkMode, playingStoryId, isPlaying, collectionItem.id)
                }
            }
            // This local shadows the field; the field itself is changed only inside the posted UI
            // block.
            val isRead =        isStoryRead(collectionItem)
            readTimeText.context?.runOnUiThread {
                if (this@MyLibraryVIPAudioStoryViewHolder.collectionItem?.id == collectionItem.id) {
                    this@MyLibraryVIPAudioStoryViewHolder.isRead = isRead
                }
            }
            logeExt("Series Read ==== $isRead ==== $position")
            if (isRead) {
                // For a read story, the progress row is fetched again for its playedPercentage and
                // storyReadTime. The repeated condition passes only when that row's storyId equals
                // the story id.
                var getStatus = collectionItem.id?.let { database?.readProgressDao()?.getById(it) }
                val gson = Gson()
                if (getStatus?.storyId.equals(collectionItem.id) && getStatus?.storyId
                        .equals(collectionItem.id)
                ) {
                    val progress = getStatus?.playedPercentage!!
                    val readTime = getStatus?.storyReadTime
                    updateProgressUi(progress, readTime,isPlaying,musicService, collectionItem.id)
                }

            }else{
                // Unread stories pass "0" and 0L; since isRead is false, updateProgressUi hides
                // and zeroes the bar.
                val progress = "0"
                updateProgressUi(progress, 0L,isPlaying,musicService, collectionItem.id)
            }
        }.subscribeOn(Schedulers.io()).subscribe())


        try {
            // Only access "subscription" shows the premium badge; any other value, or none, hides
            // it.
            if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
                premiumIcon.visibility = View.VISIBLE
            } else premiumIcon.visibility = View.GONE
        } catch (e: java.lang.Exception) {
            logeExt("Series premium exception == =$e")
        }

        // The lambda captures this bind's story, so a tap toggles that story using whatever
        // isBookmarked holds at tap time.
        bookmarkIcon.setOnClickListener { view: View? ->
            run {
                updateBookmark(collectionItem,collectionItem.id)
            }
        }

        // Delete taps go straight to bind's listener with the tapped view, whose tag is the row
        // position.
        deleteIcon?.setOnClickListener { view: View? ->
            run {
                    listner.onClick(view)
            }
        }
    }

    /**
     * Only drops pending posts; progressActive is left alone, so callers decide whether the loop
     * may resume.
     */
    private fun stopUpdatingProgress() {
        progressRunnable?.let { handler.removeCallbacks(it) }
    }

    // Refreshes the progress bar from the player every second
    private fun startUpdatingProgress(service: MusicService?) {
        stopUpdatingProgress()
        val runnable = object : Runnable {
            override fun run() {
                // A new scope is made on every tick; stopping the loop prevents further ticks but
                // does not cancel a coroutine that was already launched.
                CoroutineScope(Dispatchers.Main).launch {
                    refreshProgress(service)
                }
                // The runnable re-posts itself every 1000 ms; startUpdatingProgress removes any
                // earlier loop before posting a new one.
                handler.postDelayed(this, 1000)
            }
        }
        progressRunnable = runnable
        // Set so the attach listener can restart this loop after the row comes back on screen.
        progressActive = true
        handler.post(runnable)
    }

    private suspend fun refreshProgress(service: MusicService?) {
        // A null service yields 0, so the bar empties rather than keeping a stale value.
        val progress = service?.getProgressPercent() ?: 0
        progressBar.progress = progress
    }

    /**
     * Toggles the bookmark using the current isBookmarked value. The author is the first author's
     * name when the list is non-empty, otherwise authorName, or "" when that is null. The `!!`
     * throws if the first author's name is null.
     */
    private fun updateBookmark(updatedStory: Story, storyId:String) {
        // The current time becomes the Date saved on the bookmark row.
        val nowMilli: Long = Calendar.getInstance().timeInMillis
        var currentDate: Date = DateConverter().fromTimestamp(nowMilli) as Date
        var authorName = ""
        val authorsSize =   updatedStory?.authors?.size ?: 0
        if (authorsSize > 0) {
            authorName = updatedStory?.authors()?.get(0)?.name!!
        } else {
            authorName = updatedStory?.authorName ?: ""
        }
        // Stored in the entity as the string "true" or "false".
        var isPremiumStory = false
        if(!TextUtils.isEmpty(updatedStory?.access) && updatedStory?.access == "subscription"){
            isPremiumStory = true
        }
        // The icon and isBookmarked flip at once on the main thread, before the IO write runs.
        if (isBookmarked) {
            isBookmarked = false
            // The delete entity uses the story's own heroImageS3Key, while the insert below
            // prefers the alternative key. Both end with this.collectionItem's outerCollectionName
            // read with !!.
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(
                    *arrayOf(
                        BookmarkEntity(
                            updatedStory.slug as String, updatedStory.headline,
                            authorName, updatedStory.heroImageS3Key,
                            currentDate, updatedStory.id() as String, isPremiumStory.toString(), this.collectionTitle,this.collectionItem?.outerCollectionName!!
                        )
                    )
                )
                // Returns Unit so the callable always yields a non-null value, because RxJava 2's
                // fromCallable treats a null result as an error.
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()

            // The icon after removal follows the same dark-mode and playing rule as
            // updateBookmarkIcon.
            if (isDarkMode){
                if(playingStoryId!= null && playingStoryId!!.equals(storyId,ignoreCase = false) && this.isPlaying==true){
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected_playing)
                }else{
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
                }
            }else bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)

        } else {
            // The alternative hero key replaces the story's own key whenever it is non-null, even
            // if empty. For example, an alternative key "" wins over a non-empty story key.
            var image = updatedStory.heroImageS3Key
            if (updatedStory.alternative?.getHome()?.getDefault()?.getHeroImage()
                    ?.getHeroImageS3Key() != null
            )
                image = updatedStory.alternative?.getHome()?.getDefault()?.getHeroImage()
                    ?.getHeroImageS3Key()

            isBookmarked = true
            Observable.fromCallable {
                database?.bookmarkDao()?.insert(
                    *arrayOf(
                        BookmarkEntity(
                            updatedStory.slug as String, updatedStory.headline,
                            authorName, image, currentDate, updatedStory.id() as String,
                            isPremiumStory.toString(), this.collectionTitle,this.collectionItem?.outerCollectionName!!
                        )
                    )
                )
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()

            // A toast appears only when a bookmark is added; removing one shows none.
            AppUtils.showToast("Added to My Bookmarks", context)

            if (isDarkMode){
                if(playingStoryId!= null && playingStoryId!!.equals(storyId,ignoreCase = false) && this.isPlaying==true){
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected_playing)
                }else{
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
                }
            }else   bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)


        }
    }


    /**
     * Runs its body on the UI thread. readStatus is a percent string, so "100" means completed.
     * Any exception, such as a non-numeric status, is swallowed and leaves the row as it was.
     */
    private fun updateProgressUi(readStatus:String, readTime: Long?,isPlaying:Boolean?,  musicService:MusicService?, storyId:String) {

        readTimeText.context?.runOnUiThread {
            // Drops the update if the holder was rebound to another story while the IO lookup ran.
            if (collectionItem?.id != storyId) return@runOnUiThread
            try {
                // Reads the field set by bind's earlier posted block, not the local in the
                // background task.
                if (isRead) {

                    progressBar.visibility = View.VISIBLE
                    // For the playing row the per-second loop drives the bar instead of the stored
                    // percentage. For other rows, "45" sets the bar to 45, and the time-left text
                    // appears only when both readTime and audioLength are non-zero.
                    if(playingStoryId!= null ) {
                        if ((playingStoryId!!.equals(storyId, ignoreCase = false) && isPlaying ==true)){
                            startUpdatingProgress(musicService)
                        } else progressBar.progress = readStatus.toInt()

                    } else progressBar.progress = readStatus!!.toInt()
                    if (readStatus.toInt() != 100 ) {
                        cardContainer.setOnClickListener(clickListener)
                        timerIcon?.visibility = View.VISIBLE
                        if (readTime != null && readTime != 0L && audioLength !=0L) {
                            val dateTime = AppUtils().timeLeftText(readTime, audioLength).toString()
                            readTimeText.text = dateTime
                        }
                    } else {
                        cardContainer.setOnClickListener(clickListener)
                        timerIcon?.visibility = View.VISIBLE
                        // This replaces the background captured in timerBackground, which bind
                        // restores on the next bind.
                        timerIcon?.setBackgroundResource(R.drawable.ic_completed)
                        readTimeText.text = "Completed"
                    }
                }else {
                    // For an unread story the bar is hidden and set to 0, but the card still gets
                    // the click listener.
                    progressBar.visibility = View.GONE
                    cardContainer.setOnClickListener(clickListener)
                    timerIcon?.visibility = View.VISIBLE
                    progressBar.progress = 0

                }
            } catch (ignored: Exception) {
            }
        }


    }

    /**
     * Picks the bookmark icon from isBookmarked. The "playing" variants appear only in dark mode
     * when playingId matches storyId exactly and isAudioPlaying is true. Light mode uses the same
     * drawables as dark mode's not-playing case.
     */
    private fun updateBookmarkIcon(isDarkMode:Boolean,playingId: String?, isAudioPlaying:Boolean?,storyId:String) {
        // Any exception is swallowed and leaves the previous icon in place.
        try {
            if (isDarkMode){
                if(playingId!= null && playingId!!.equals(storyId,ignoreCase = false) && isAudioPlaying==true){
                    if (isBookmarked){
                        bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected_playing)
                    }else {
                        bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected_playing)
                    }


                }else{
                    if (isBookmarked){
                        bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
                    }else {
                        bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
                    }

                }
            }else{
                if (isBookmarked){
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
                }else {
                    bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
                }
            }
        } catch (e: java.lang.Exception) {
        }



    }

    /**
     * Called on the IO thread inside bind's task. It returns true when bookmarkDao has a row for
     * story.id(), and false when there is no row, no id, or no database.
     */
    private fun isBookmarkedStory(story: Story?): Boolean {
        val storyId = story?.id()
        if(storyId!= null){
            var bookmarkEntity:BookmarkEntity? = database?.bookmarkDao()?.getById(storyId)
            if (bookmarkEntity==null){
                return false
            }else return true
        }else return false
    }

    /**
     * Any progress row counts as read, whatever its percentage, so a stored "0" still shows the
     * progress bar at 0. A null id or null database gives false.
     */
    private fun isStoryRead(story: Story?): Boolean {

        val storyId = story?.id()
        if(storyId!= null){
            var readStoryEntity = database?.readProgressDao()?.getById(storyId)
            if (readStoryEntity==null){
                return false
            }else return true
        }else return false
    }

}
