/*
 * Shows a row of share, bookmark and audio icons for one story inside a LinearLayout, inflating
 * its layout and wiring click listeners when the widget is constructed. bind must run before any
 * bookmark, audio or share tap, because those handlers dereference mStory. bind stores the story,
 * builds a ShareHelper and starts a background read of the bookmark table. Bookmark taps flip the
 * cached isBookmarked flag and the icon at once, then insert or delete a BookmarkEntity through
 * bookmarkDao on the io scheduler and log analytics events. The refresh restarts on attach and is
 * cancelled on detach, and updateBookmarkIcon always posts its icon change to the main thread.
 */
package com.garvefen.vikatan.utils.widgets

import app.adapters.StoryListener
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.ShareHelper
import analytics.TrackingSource
import analytics.trackEvent
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import converters.DateConverter
import app.progress.BookmarkEntity
import io.reactivex.Observable
import tasks.DelayedTaskRunner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.Date
import io.reactivex.schedulers.Schedulers

class SocialShareWidget : LinearLayout {

    /**
     * Assigned in both constructors. The one-argument constructor sets it after setupView, which
     * works because setupView never reads it; only handlers that run later do.
     */
    internal lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        setupView(context)
        mContext = context
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        mContext = context
        setupView(context)
    }

    private var rootView: View? = null
    var social_audio_logo_iv: ImageView? = null
    var social_share_whatsapp_iv: ImageView? = null
    var social_share_facebook_iv: ImageView? = null
    var social_share_twitter_iv: ImageView? = null
    var social_bookmark_logo_iv: ImageView? = null
    var social_share_logo_iv: ImageView? = null

    private var mStory: Story? = null

    private var sourceName: String? = null

    private var shareHelper: ShareHelper? = null

    private var audioListener: StoryListener? = null
    private var isAudioEnabled: Boolean = false
    /**
     * Written on io threads by refreshBookmarkState, insertBookmark and removeBookmark, and read
     * on the main thread by toggleBookmark and by the runnable posted in updateBookmarkIcon.
     */
    @Volatile
    private var isBookmarked: Boolean = false
    /**
     * Uses the View's own context, available once the superclass constructor has run. If this is
     * null, every bookmarkDao call below is skipped through the safe calls, and isStoryBookmarked
     * reports false.
     */
    private var database: AppDatabase? = AppDatabase.getOrCreateDatabase(context)

    /**
     * Holds the background insert and delete jobs from toggleBookmark. onDetachedFromWindow does
     * not dispose it, so those jobs keep running after the view leaves the window.
     */
    val mCompositeDisposable = CompositeDisposable()
    /**
     * Written into each BookmarkEntity as the string "true" or "false" through toString.
     */
    private var isSubscription: Boolean = false
    private var refreshDisposable: Disposable? = null

    /**
     * Runs on an io thread from toggleBookmark. It builds the entity from the same fields as
     * insertBookmark, except the hero image, which here is the story's own heroImageS3Key.
     */
    private fun removeBookmark(story: Story, authorName: String, currentDate: Date) {
        database?.bookmarkDao()?.deleteBookmarks(
            BookmarkEntity(
                story.slug as String,
                story.headline,
                authorName,
                story.heroImageS3Key,
                currentDate,
                story.id() as String,
                isSubscription.toString(),
                "",
                ""
            )
        )
        isBookmarked = false
        updateBookmarkIcon()
    }

    private fun insertBookmark(story: Story, authorName: String, currentDate: Date) {
        // Prefers the alternative home hero image key and falls back to the story's own key when
        // any link in that chain is null.
        val heroImage = story.alternative?.home?.default?.heroImage?.heroImageS3Key
            ?: story.heroImageS3Key
        database?.bookmarkDao()?.insertBookmarks(
            BookmarkEntity(
                story.slug as String,
                story.headline,
                authorName,
                heroImage,
                currentDate,
                story.id() as String,
                isSubscription.toString(),
                "",
                ""
            )
        )
        isBookmarked = true
        updateBookmarkIcon()
    }

    private fun isStoryBookmarked(story: Story?): Boolean {
        // Queries the dao by story id on the calling thread. Returns false when the story, its id
        // or the database is null, or when no row is found.
        return story?.id()?.let { database?.bookmarkDao()?.getBookmark(it) } != null
    }

    /**
     * Reached only through startBookmarkRefresh, so the query runs on an io thread and the icon
     * change is posted back to the main thread.
     */
    private fun refreshBookmarkState() {
        mStory?.let {

            isBookmarked = isStoryBookmarked(mStory)
            updateBookmarkIcon()

        }
    }

    private fun toggleBookmark(story: Story) {

        // Every tap logs TapBookmark first, so each tap produces two events: this one and then
        // Bookmark or UnBookmark below.
        trackBookmarkEvent("TapBookmark", "TapBookmark", story.id())

        // Uses the first author's name when the authors list is non-empty, else the authorName
        // field, else stays empty; for authors [A, B] it becomes A's name. The !! throws if that
        // first name is null.
        var authorName = ""
        if ((story.authors?.size ?: 0) > 0) {
            authorName = story.authors()?.get(0)?.getName()!!
        } else {
            if (story.authorName != null)
                authorName = story.authorName!!
        }

        // The time is taken once, so the insert or delete below receives this single Date.
        val currentDate = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date

        // The branch trusts the cached isBookmarked flag instead of rereading the database. The
        // flag and icon change here before the work is passed to mCompositeDisposable.add, and
        // again inside removeBookmark or insertBookmark after the dao call, while the tracking
        // event below fires once the work is passed to mCompositeDisposable.add.
        if (isBookmarked) {
            isBookmarked = false
            updateBookmarkIcon()
            mCompositeDisposable.add(
                Observable.fromCallable {
                    removeBookmark(story, authorName, currentDate)
                }.subscribeOn(Schedulers.io()).subscribe()
            )
            trackBookmarkEvent("UnBookmark", "UnBookmark", story.id())
        } else {
            isBookmarked = true
            updateBookmarkIcon()
            mCompositeDisposable.add(
                Observable.fromCallable {
                    insertBookmark(story, authorName, currentDate)
                }.subscribeOn(Schedulers.io()).subscribe()
            )
            trackBookmarkEvent("Bookmark", "Bookmark", story.id())
        }
    }

    private fun updateBookmarkIcon() {
        // The icon is set on the main thread. A failure loading either drawable is swallowed, so
        // the icon stays as it was.
        post {
            try {
                // The flag is read when the runnable runs, not when it was posted, so two quick
                // toggles both end up showing the latest state.
                if (isBookmarked) {
                    social_bookmark_logo_iv?.setImageDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_dark_selected)
                    )
                } else {
                    social_bookmark_logo_iv?.setImageDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_dark_unselected)
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun setupView(context: Context) {
        // Inflates with this widget as the attached root, so rootView is the widget itself and the
        // ImageViews found below are its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.social_share_widget_layout, this)
        social_audio_logo_iv = rootView?.findViewById(R.id.social_audio_logo_iv)
        social_share_whatsapp_iv = rootView?.findViewById(R.id.social_share_whatsapp_iv)
        social_share_facebook_iv = rootView?.findViewById(R.id.social_share_facebook_iv)
        social_share_twitter_iv = rootView?.findViewById(R.id.social_share_twitter_iv)
        social_share_logo_iv = rootView?.findViewById(R.id.social_share_logo_iv)
        social_bookmark_logo_iv = rootView?.findViewById(R.id.social_bookmark_logo_iv)
        // Runs only from the constructors, before bind sets mStory, so mStory is null here:
        // isSubscription stays false until bind sets it, and the template block below is skipped.
        isSubscription =
            !TextUtils.isEmpty(mStory?.access) && mStory?.access == "subscription"
        val template = mStory?.template()
        if (TextUtils.isEmpty(template).not()) {
            try {
                if (template.equals("photo-album") ||
                    template.equals("video")
                ) {
                    social_audio_logo_iv?.visibility = View.GONE
                } else {
                    social_audio_logo_iv?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                //Do nothing
            }
        }

        // Listeners are set at construction, but the bookmark, audio and share-tracking handlers
        // dereference mStory with !!, so a tap before bind throws.
        social_share_whatsapp_iv?.setOnClickListener { onWhatsAppClick(it) }
        social_share_facebook_iv?.setOnClickListener { onFacebookClick(it) }
        social_share_twitter_iv?.setOnClickListener { onTwitterClick(it) }
        social_bookmark_logo_iv?.setOnClickListener { onBookmarkClick(it) }
        social_share_logo_iv?.setOnClickListener { onOthersClick(it) }
        social_audio_logo_iv?.setOnClickListener { onAudioClick(it) }
    }

    private fun onWhatsAppClick(view: View) {
        // shareHelper stays null until bind, so before then the share call is skipped; trackShare,
        // however, still needs mStory.
        shareHelper?.shareToWhatsApp()
        trackShare("WhatsApp")
    }

    private fun onFacebookClick(view: View) {
        shareHelper?.shareToFacebook()
        trackShare("Facebook")
    }

    private fun onTwitterClick(view: View) {
        shareHelper?.shareToTwitter()
        trackShare("Twitter")
    }

    private fun onBookmarkClick(view: View) {
        toggleBookmark(mStory!!)
    }

    private fun onOthersClick(view: View) {
        // The share and its tracking event both run only after the 500 ms delay given to
        // DelayedTaskRunner.
        DelayedTaskRunner.runDelayed({
            shareHelper?.shareText()
            trackShare("Others")
        }, 500L)
    }

    private fun onAudioClick(view: View?) {
        // The tag holds the audio state. "1" switches to the off icon and sets tag "0", "0" does
        // the reverse, and any other tag, including null, does nothing.
        val audioToggle = social_audio_logo_iv?.tag
        if (audioToggle == "1") {
            social_audio_logo_iv?.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_audio_off))
            social_audio_logo_iv?.setTag("0")
            // The first argument is 0 when audio was enabled in bind and -1 otherwise. The third
            // is 1 when switching off and 0 when switching on; for example, tag "1" with
            // isAudioEnabled true calls onStoryPositionChange(0, story, 1).
            if (isAudioEnabled)
                audioListener?.onStoryPositionChange(0, mStory!!, 1)
            else
                audioListener?.onStoryPositionChange(-1, mStory!!, 1)
        } else if (audioToggle == "0") {
            social_audio_logo_iv?.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_audio_on))
            social_audio_logo_iv?.setTag("1")
            if (isAudioEnabled)
                audioListener?.onStoryPositionChange(0, mStory!!, 0)
            else
                audioListener?.onStoryPositionChange(-1, mStory!!, 0)
        }
    }

    private fun trackBookmarkEvent(action: String, eventName: String, articleId: String) {
        // The same bundle, holding the action and the article id, goes to both the app tracker and
        // Firebase under the same event name.
        val payloadMap = Bundle()
        payloadMap.putString("action", action)
        payloadMap.putString(AppConstants.articleIdKey, articleId)
        context.trackEvent(TrackingSource.EVENT, eventName, payloadMap, articleId)
        AnalyticsTracker.instance.logFirebaseEvent(eventName, payloadMap)
    }

    private fun trackShare(medium: String) {
        val payloadMap = Bundle()
        payloadMap.putString("action", "TapShare")
        payloadMap.putString("ShareMedium", medium)
        // The app tracker receives the article id as an argument under the event name
        // "[NewsArticle] ". The article id key is added to the bundle only afterwards, for the
        // Firebase log named TapShare.
        context.trackEvent(TrackingSource.EVENT, "[NewsArticle] ", payloadMap, mStory!!.id())
        payloadMap.putString(AppConstants.articleIdKey, mStory!!.id)
        AnalyticsTracker.instance.logFirebaseEvent("TapShare", payloadMap)
    }

    fun bind(
        story: Story,
        source: String?,
        listener: StoryListener?,
        isEnabled: Boolean,
        isAudioVisible: Boolean
    ) {
        mStory = story
        // True only when access equals "subscription". A null or empty access gives false, and so
        // does any other value.
        isSubscription =
            !TextUtils.isEmpty(mStory?.access) && mStory?.access == "subscription"
        // A new ShareHelper is built on every bind, so the share targets follow the latest story.
        shareHelper = ShareHelper(mContext, story)
        sourceName = source
        audioListener = listener
        isAudioEnabled = isEnabled
        run {
            run {
                if (rootView != null) {
                    // For a null template, equals on the nullable String returns false, so the
                    // story takes this first branch as if it were neither photo-album nor video.
                    if (!mStory?.template().equals("photo-album") &&
                        !mStory?.template().equals("video")
                    ) {
                        val color = mContext.resources?.getColor(R.color.border_grey_transparent_color)!!
                        if (!isAudioVisible) {
                            social_audio_logo_iv?.visibility = View.GONE
                        }
                    } else {
                        val color = mContext.resources?.getColor(R.color.white_transparent_color)!!
                        social_audio_logo_iv?.visibility = View.GONE
                    }
                }
            }
        }

        social_audio_logo_iv?.visibility = View.GONE

        // Re-reads the bookmark state for the newly bound story.
        startBookmarkRefresh()

    }

    private fun startBookmarkRefresh() {
        // Disposes the previous refresh before starting another, so refreshDisposable only ever
        // holds the latest subscription.
        refreshDisposable?.dispose()
        refreshDisposable = Observable.fromCallable {
            refreshBookmarkState()
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped before bind. After bind, reattaching re-reads the bookmark table so the icon
        // matches the stored state.
        if (mStory != null) {
            startBookmarkRefresh()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels only the refresh; the bookmark writes held in mCompositeDisposable are left
        // running.
        refreshDisposable?.dispose()
        super.onDetachedFromWindow()
    }
}
