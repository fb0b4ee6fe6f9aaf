/*
 * Binds one audio-episode row of a series list. It sets a header by position, play or pause
 * styling for the story the player reports as current, the headline, duration and hero image, then
 * bookmark and listening-progress state from the local database. bind runs on the main thread: it
 * resets the row, queries the bookmark and played-series DAOs on an RxJava io thread, and hands
 * results back through runOnUiThread, dropping them if the holder has since been bound to another
 * story. While this row's story plays, a Handler runnable polls MusicService each second for the
 * progress bar; it pauses on detach and resumes on reattach.
 */
package app.collection.ui

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackingSource
import analytics.trackEvent
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.runOnUiThread
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.progress.PlayedSeriesEntity
import app.progress.ReadStoryEntity
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Per-row state (story, bookmarked, storyRead, playingStoryId, darkMode, isPlaying and the
 * progress chain) outlives each bind because RecyclerView reuses holders, so bind must overwrite
 * or reset each of these.
 */
class VipAudioStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  private var view: View = view
  /**
   * The CDN name is read from local preferences once per holder; bind sets width 500 and enabled
   * on this same builder before each image load.
   */
  private var imageUrlBuilder: ImageUrlBuilder2 = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()

  private val iv_hero_icon = view.findViewById<SimpleDraweeView>(R.id.vip_audio_iv_hero_icon)
  val cv_main_container: CardView = view.findViewById(R.id.vip_audio_story_cv_main_container)
  private var series_story_title_tv: TextView = view.findViewById<TextView>(R.id.vip_series_story_title_tv)!!
  val heroImageView: SimpleDraweeView get() = iv_hero_icon
  val titleText: TextView get() = series_story_title_tv
  var tv_read_time: TextView = view.findViewById<TextView>(R.id.vip_series_story_tv_read_time)!!
    private set
  val series_story_img_timer: ImageView = view.findViewById<ImageView>(R.id.vip_series_story_img_timer)!!
  private val left_image_story_premium_start_icon = view.findViewById<ImageView>(R.id.left_image_story_premium_start_icon)
  private val series_story_progressbar = view.findViewById<ProgressBar>(R.id.vip_series_story_progressbar)
  private val iv_audioPlayBtn = view.findViewById<ImageView>(R.id.iv_audio_playbtn)
  private var tv_list_title: TextView = view.findViewById<TextView>(R.id.tv_list_title)!!

  private val series_story_bookmark_icon = view.findViewById<ImageView>(R.id.vip_series_story_bookmark_icon)
  private val series_story_share_icon = view.findViewById<ImageView>(R.id.vip_series_story_share_icon)

  /**
   * Set in bind, but it becomes the card's click listener only when updateProgressUi runs after
   * the database lookup.
   */
  var listener: View.OnClickListener? = null
    private set
  private var story: Story? = null
  private val context: Context
  /**
   * bookmarked and storyRead start false and are overwritten by the io-thread lookup in bind;
   * toggleBookmark flips bookmarked at once, before its database write finishes.
   */
  private var bookmarked = false
  private var storyRead = false
  /**
   * Holds the bind-time database lookup; bind clears it so a recycled row disposes the previous
   * story's pending query. Bookmark writes are not added to it.
   */
  private val disposables: CompositeDisposable
  private var database: AppDatabase? = null
  private var actionHelper: ShareHelper2? = null
  /**
   * Starts empty and is read only by the log line in init.
   */
  private var readStories: MutableList<ReadStoryEntity>?
  private var collectionName: String = ""

  init {
    context = view.context!!
    disposables = CompositeDisposable()
    database = AppDatabase.getOrCreateDatabase(view.context)
    readStories = ArrayList<ReadStoryEntity>()
    logeExt("Read Stories list size === " + readStories?.size)
    // The progress chain stops while the row is off the window, and goes on when it is back.
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        // progressActive survives detach, so a row whose story was being polled resumes; removing
        // first keeps a single chain posted.
        if (progressActive) {
          stopUpdatingProgress()
          handler.post(progressRunnable)
        }
      }
      override fun onViewDetachedFromWindow(v: View) = stopUpdatingProgress()
    })
  }

  /**
   * Flips the cached flag and icon immediately and writes to the bookmark table in the background,
   * with no completion or error handling, so the icon can change before the write lands.
   */
  private fun toggleBookmark(story: Story, storyId: String) {
    // Stored as the string "true" or "false"; true only when access equals "subscription".
    val isSubscription = !TextUtils.isEmpty(story.access) && story.access == "subscription"
    // A null or empty authors list falls back to authorName, or "" when that is null.
    val authorName: String = if ((story.authors?.size ?: 0) > 0) story.authors()?.get(0)?.name!! else story.authorName ?: ""
    val currentDate: Date = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
    if (bookmarked) {
      bookmarked = false
      // Fire-and-forget delete on the io scheduler; outerCollectionName on the bound story is
      // force-unwrapped when the callable runs.
      Observable.fromCallable { database?.bookmarkDao()?.delete(*arrayOf(BookmarkEntity(story.slug as String, story.headline, authorName, story.heroImageS3Key, currentDate, story.id() as String, isSubscription.toString(), collectionName, this.story?.outerCollectionName!!))); Unit }.subscribeOn(Schedulers.io()).subscribe()
      // The playing icon variants are used only in dark mode while this row's story is the one
      // playing.
      if (darkMode && playingStoryId != null && playingStoryId == storyId && isPlaying == true) {
        series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_unselected_playing)
      } else {
        series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
      }
    } else {
      bookmarked = true
      Observable.fromCallable {
        // Prefers the alternative home hero image key when it is non-null, otherwise the story's
        // own key.
        val heroImageS3Key = if (story.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageS3Key != null) {
            story.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageS3Key
          } else {
            story.heroImageS3Key
          }
        database?.bookmarkDao()?.insert(*arrayOf(BookmarkEntity(story.slug as String, story.headline, authorName, heroImageS3Key, currentDate, story.id() as String, isSubscription.toString(), collectionName, this.story?.outerCollectionName!!)))
        Unit
      }.subscribeOn(Schedulers.io()).subscribe()
      // The toast appears only when adding a bookmark, not on removal.
      AppUtils.showToast("Added to My Bookmarks", context)
      if (darkMode && playingStoryId != null && playingStoryId == storyId && isPlaying == true) {
        series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_selected_playing)
      } else {
        series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
      }
    }
  }

  /**
   * Light mode uses the same non-playing icons as dark mode; only dark mode has playing variants.
   * Any exception from setting the image is swallowed.
   */
  private fun updateBookmarkIcon(darkMode: Boolean, playingStoryId: String?, isPlaying: Boolean?, storyId: String) {
    try {
      if (darkMode) {
        if (playingStoryId != null && playingStoryId == storyId && isPlaying == true) {
          if (bookmarked) {
            series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_selected_playing)
          } else {
            series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_unselected_playing)
          }
        } else {
          if (bookmarked) {
            series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
          } else {
            series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
          }
        }
      } else {
        if (bookmarked) {
          series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        } else {
          series_story_bookmark_icon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        }
      }
    } catch (ex: Exception) { }
  }

  /**
   * Runs a synchronous DAO query, so bind calls it from the io thread; a null story, id, database
   * or record gives false.
   */
  private fun isBookmarked(story: Story?): Boolean {
    return story?.id()?.let { database?.bookmarkDao()?.getBookmark(it) } != null
  }

  /**
   * Same pattern as isBookmarked, against the played-series table; bind calls it off the main
   * thread.
   */
  private fun hasReadProgress(story: Story?): Boolean {
    return story?.id()?.let { database?.playedSeriesDao()?.getReadRecord(it) } != null
  }

  /**
   * Called from the io thread in bind; all view work is posted to the main thread. The story-id
   * check drops results for a story this holder no longer shows. storyRead is read inside the
   * posted block and was set by the block bind posted just before, which runs first on the main
   * queue.
   */
  private fun updateProgressUi(playedPerc: String, storyY: Long?, isPlaying: Boolean?, service: MusicService?, storyId: String) {

    tv_read_time?.context?.runOnUiThread {
      if (story?.id != storyId) return@runOnUiThread
      try {
        if (storyRead) {
          series_story_progressbar.visibility = View.VISIBLE
          // While this story plays, the bar follows the service each second instead of the stored
          // percentage.
          if (playingStoryId != null && playingStoryId == storyId && isPlaying == true) {
            startUpdatingProgress(service)
          } else {
            series_story_progressbar.progress = playedPerc.toInt()
          }
          // playedPerc must parse as an integer; a value like "abc" throws and the catch skips the
          // rest of this update. Exactly 100 switches to the completed icon and text.
          if (playedPerc.toInt() != 100) {
            cv_main_container?.setOnClickListener(listener)
            series_story_img_timer?.visibility = View.VISIBLE
            // Remaining time replaces the full duration set by bind only when storyY and
            // audioLength are both non-zero; storyY 0 leaves the formatted length shown.
            if (storyY != null && storyY != 0L && audioLength != 0L) {
              tv_read_time.setText(AppUtils().timeLeftText(storyY, audioLength).toString())
            }
          } else {
            cv_main_container?.setOnClickListener(listener)
            series_story_img_timer?.visibility = View.VISIBLE
            series_story_img_timer?.setBackgroundResource(R.drawable.ic_completed)
            tv_read_time.setText("Completed")
          }
        } else {
          // No progress record: the bar is hidden and zeroed, and the card still gets the click
          // listener.
          series_story_progressbar.visibility = View.GONE
          cv_main_container?.setOnClickListener(listener)
          series_story_img_timer?.visibility = View.VISIBLE
          series_story_progressbar.progress = 0
        }
      } catch (ex: java.lang.Exception) { }
    }
  }
  
  /**
   * Returns without logging when no story is bound. The article-id key is put in the bundle after
   * trackEvent returns and before the Firebase event is logged.
   */
  private fun sendShareEvent(medium: String) {
    if (story == null) {
      return
    }
    val params = Bundle()

    params.putString("action", "TapShare")
    params.putString("ShareMedium", medium)
    trackEvent(context, TrackingSource.EVENT, "[NewsArticle] ", params, story?.id()!!)
    params.putString(AppConstants.getArticleIdKey(), story!!.id)
    AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", params)
  }

  /**
   * Must run on the main thread because it touches views directly. The "playstoryid" preference
   * plus isPlaying decide whether this row is styled as current, and collectionName is
   * force-unwrapped, so null throws.
   */
  fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener, currentPosition: Int, collectionName: String?, numberOfStoriesInSeries: Int, isPlaying: Boolean?, service: MusicService?) {
    logeExt("Series position ==== " + currentPosition +" ==" + collectionItem.id + " ")
    playingStoryId = AppUtils.getStringPref(context,"playstoryid")
    this.isPlaying = isPlaying
    // Position 2 shows the episode-count header, position 1 the sample header with centered layout
    // and top margin, and every other position hides it.
    when (currentPosition) {
      2 -> {
        tv_list_title?.visibility = View.VISIBLE
        tv_list_title?.text = "All Episodes (" + numberOfStoriesInSeries + ")"
      }
      1 -> {
        tv_list_title?.visibility = View.VISIBLE
        var layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        // 4 * 3 = 12 dp; at density 2.0 this is 24 px.
        val topMarginInPixels = (4 * 3 * Resources.getSystem().displayMetrics.density).toInt() // Convert dp to pixels
        layoutParams.setMargins(0, topMarginInPixels, 0, 0)
        tv_list_title?.layoutParams = layoutParams
        tv_list_title?.text = "Introduction Sample Audio"
      }
      else -> {
        tv_list_title?.visibility = View.GONE
      }
    }

    // Cached so later bookmark toggles and updateBookmarkIcon pick icons that match the current
    // theme.
    darkMode = AppUtils.getBooleanPref(iv_audioPlayBtn.context,"enable_dark_mode", false)

    // Dark mode sets text colours in both cases, #404040 on the playing card and white otherwise;
    // light mode swaps only the icon and card colour.
    if (darkMode) {
        if (playingStoryId != null && playingStoryId == collectionItem.id && this.isPlaying == true) {
            iv_audioPlayBtn.context.runOnUiThread {
            Glide.with(iv_audioPlayBtn.context).load(R.drawable.ic_audio_pause_green)
                .into(iv_audioPlayBtn)
        }
            cv_main_container!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    iv_audioPlayBtn.context,
                    R.color.cardview_bg_playing
                )
            )
            val customColor = "#404040"
            val color = Color.parseColor(customColor)

            series_story_title_tv!!.setTextColor(color)
            tv_read_time.setTextColor(color)
        } else {
        iv_audioPlayBtn.context.runOnUiThread {
            Glide.with(iv_audioPlayBtn.context).load(R.drawable.ic_audio_play_btn_dark).into(iv_audioPlayBtn)
        }
            cv_main_container!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    iv_audioPlayBtn.context,
                    R.color.cardview_bg_color
                )
            )
            val customColor = "#FFFFFF"
            val color = Color.parseColor(customColor)

            series_story_title_tv!!.setTextColor(color)
            tv_read_time.setTextColor(color)

        }
    } else {
        if (playingStoryId != null && playingStoryId == collectionItem.id && this.isPlaying == true) {
            iv_audioPlayBtn.context.runOnUiThread {
            Glide.with(iv_audioPlayBtn.context).load(R.drawable.ic_audio_pause_green)
                .into(iv_audioPlayBtn)
        }
            cv_main_container!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    iv_audioPlayBtn.context,
                    R.color.cardview_bg_playing
                )
            )
        } else {
        iv_audioPlayBtn.context.runOnUiThread {
            Glide.with(iv_audioPlayBtn.context).load(R.drawable.ic_audio_play_btn).into(iv_audioPlayBtn)
        }
            cv_main_container!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    iv_audioPlayBtn.context,
                    R.color.cardview_bg_color
                )
            )
        }
    }
    // Assigned before the async lookup starts, because the posted UI blocks compare against it to
    // detect that the holder was rebound.
    story = collectionItem
    actionHelper = ShareHelper2(context, collectionItem)
    this.collectionName = collectionName!!
    listener = listner
    // The tags carry the position passed to this bind.
    cv_main_container.tag = currentPosition
    iv_hero_icon.tag = currentPosition
    // Set text for content.
    val headline: String? = collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()
    if (headline != null && headline.length > 0) {
      series_story_title_tv?.setText(headline)
    } else {
      series_story_title_tv?.setText(collectionItem.headline)
    }
    // The audiolength attribute is a JSON array whose first element is read as a Long; a missing
    // attribute gives 0, which later suppresses the remaining-time text.
    audioLength = story?.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray?.get(0)?.asLong ?: 0
    val value = story?.storyMetaData?.storyAttributes?.get("audiolength")
    val audiolength = value?.asJsonArray?.get(0)?.asString
    tv_read_time.setText(AppUtils().formatClock(audiolength).toString())


    // These setters change the shared builder before loadCollectionImage below uses it.
    imageUrlBuilder
      .setWidth(500)
      .setEnabled(true)

    // Set image for content.
    var sourceDataModel: ImageSourceDataModel = ImageSourceDataModel()

    // Image choice: a non-empty alternative home hero key, then the story's heroImageS3Key, then
    // the placeholder resource.
    if (collectionItem.alternative != null) {
      var alternativeImageKey: String? = collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageS3Key
      if (!TextUtils.isEmpty(alternativeImageKey)) {
        sourceDataModel.sourceUrl = alternativeImageKey
        sourceDataModel.metaData = collectionItem.alternative?.getHome()?.getDefault()?.getHeroImage()?.heroImageMetadata
        sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(alternativeImageKey!!)
        AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, iv_hero_icon)
      } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
        sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
        sourceDataModel.metaData = collectionItem.heroImageMeta()
        sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
        AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, iv_hero_icon)
      } else {
        iv_hero_icon?.setActualImageResource(R.drawable.placeholder)
      }
    } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
      sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
      sourceDataModel.metaData = collectionItem.heroImageMeta()
      sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
      AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, iv_hero_icon)
    } else {
      iv_hero_icon?.setActualImageResource(R.drawable.placeholder)
    }

    // Clears what the previous story left: progress, the completed icon in the timer background,
    // any polling chain and its pending lookup; progressActive false stops the attach listener
    // from resuming an old chain.
    series_story_progressbar.progress = 0
    series_story_img_timer.background = null
    stopUpdatingProgress()
    progressActive = false
    disposables.clear()

    // Both DAO reads run on the io scheduler. The flags are applied in one posted block before
    // updateProgressUi posts its own, so storyRead is already set when that block reads it.
    disposables.add(Observable.fromCallable {
      val marked = isBookmarked(collectionItem)
      val read = hasReadProgress(collectionItem)
      context.runOnUiThread {
        if (story?.id == collectionItem.id) {
          bookmarked = marked
          storyRead = read
          updateBookmarkIcon(darkMode, playingStoryId, isPlaying, collectionItem.id)
        }
      }
      logeExt("Series Read ==== " + read +" ==== "+ currentPosition)
      // A second query fetches the record itself; progress is shown only when its storyId matches
      // this item.
      if (read) {
        val playedSeries: PlayedSeriesEntity? = collectionItem.id?.let {
          database?.playedSeriesDao()?.getReadRecord(it)
        }
        Gson()
        if (playedSeries?.storyId.equals(collectionItem.id)) {
          updateProgressUi(playedSeries?.playedPercentage!!, playedSeries?.storyScrollY, isPlaying, service,collectionItem.id)
        }
      } else {
        // No record: zero progress, and the bar is hidden because storyRead is false.
        updateProgressUi("0", 0, isPlaying, service,collectionItem.id)
      }
    }.subscribeOn(Schedulers.io()).subscribe())


    try {
      if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
        left_image_story_premium_start_icon.visibility = View.VISIBLE
      } else {
        left_image_story_premium_start_icon.visibility = View.GONE
      }
    } catch (e: Exception) {
      logeExt("Series premium exception == =$e")
    }

    // Both listeners capture this bind's collectionItem, so they are replaced on every bind.
    series_story_bookmark_icon.setOnClickListener(View.OnClickListener { v: View? ->
      toggleBookmark(collectionItem,collectionItem.id)
    })

    series_story_share_icon.setOnClickListener(View.OnClickListener { v: View? ->
      actionHelper?.shareText()
      sendShareEvent("Others")
    })
  }
  /**
   * Created anew by startUpdatingProgress; lateinit, so stopUpdatingProgress checks isInitialized
   * before removing it.
   */
  private  lateinit var progressRunnable: Runnable
  /**
   * Uses the looper of the thread that constructs the holder, and the polling runnable runs there.
   */
  private val handler: Handler = Handler()
  private var playingStoryId : String? = null
  private var darkMode : Boolean =false
  var audioLength : Long = 0
    private set
  /**
   * Null counts as not playing; every check compares with true.
   */
  private var isPlaying : Boolean? = false
  /**
   * Set true when a polling chain starts and false only in bind; detach leaves it true so reattach
   * can resume.
   */
  private var progressActive = false

  private fun stopUpdatingProgress() {
    if (::progressRunnable.isInitialized) {
      handler.removeCallbacks(progressRunnable)
    }
  }

  /**
   * Removes any running chain first, so at most one progress runnable is scheduled on handler per
   * holder.
   */
  private fun startUpdatingProgress(service: MusicService?) {
    stopUpdatingProgress()
    progressRunnable = object : Runnable {
      override fun run() {
         // Each tick launches a coroutine on Dispatchers.Main for the read; the repost below
         // happens right away, not after that coroutine.
         CoroutineScope(Dispatchers.Main).launch {
          syncProgress(service)
        }
        // The runnable reposts itself every 1000 ms; startUpdatingProgress removes any earlier
        // chain before posting a new one.
        handler.postDelayed(this, 1000) // Update every second
      }
    }
    progressActive = true
    handler.post(progressRunnable)
  }

  /**
   * A null service sets the bar to 0. Polling continues until stopUpdatingProgress runs on detach
   * or the next bind, even if playback stops.
   */
  private suspend fun syncProgress(service: MusicService?) {
    val progress = service?.getProgressPercent() ?: 0
    series_story_progressbar.progress = progress
  }

}
