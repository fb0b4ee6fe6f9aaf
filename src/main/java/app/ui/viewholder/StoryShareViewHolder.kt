/*
 * Shows the action row under a story: its headline, WhatsApp share, general share, read more and
 * bookmark. bind sets the title, reads the bookmark state from the local database on an IO thread,
 * and posts the icon update back to the main thread. It also wires click listeners that capture
 * the bound story. The bookmarked flag is the shared state. Loading, inserting and deleting write
 * it. toggleBookmark reads it to choose between delete and insert, and applyBookmarkIcon reads it
 * to choose the icon. Database writes run on Schedulers.io while the icon is switched at once on
 * the main thread.
 */
package app.ui.viewholder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.stories.StoryStack
import converters.DateConverter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

open class StoryShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Share links are this base URL with the story slug appended directly, with no separator
     * added.
     */
    private val baseUrl = view.resources.getString(com.garvefen.R.string.base_url)
    private val imageUrlBuilder: ImageUrlBuilder2? = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
    ).build()

    private var enabled = false
    /**
     * Holds the subscriptions for the bookmark load started in bind and for bookmark inserts.
     */
    private val disposables = CompositeDisposable()
    private val rowLayout: ConstraintLayout?
    private val whatsappIcon: SimpleDraweeView
    private val shareIcon: SimpleDraweeView
    private val bookmarkIcon: ImageView?
    private val titleView: TextView?
    private val readMoreLayout: LinearLayout?
    private var database: AppDatabase? = null
    /**
     * Tracks whether the bound story has a bookmark row. It is written from IO threads and read on
     * the main thread.
     */
    private var bookmarked = false

    init {
        enabled = true
        rowLayout = view.findViewById(R.id.share_bookmark_comment_count_cl_row)
        whatsappIcon = view.findViewById(R.id.share_bookmark_comment_count_iv_whatsapp_icon)
        shareIcon = view.findViewById(R.id.share_bookmark_comment_count_iv_share_icon)
        bookmarkIcon = view.findViewById(R.id.share_bookmark_comment_count_iv_bookmark_icon)
        titleView = view.findViewById(R.id.share_bookmark_comment_count_title_tv_title)
        readMoreLayout = view.findViewById(R.id.share_bookmark_comment_readmore_layout)
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    /**
     * Scans the installed applications for an exact package-name match and returns false when none
     * matches.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        val packageManager = itemView.context.packageManager
        val installedApplications = packageManager.getInstalledApplications(0)
        for (app in installedApplications) {
            if (app.packageName == packageName) return true
        }
        return false
    }

    /**
     * Called on an IO thread from toggleBookmark. It writes a row carrying the slug, the id and
     * the premium flag as the string "true" or "false". The casts throw if the slug or id is null.
     */
    private fun insertBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        // Prefer the home alternative's hero image over the story's own one
        val imageName = updatedStory.alternative?.getHome()?.getDefault()?.heroImage?.heroImageS3Key
            ?: updatedStory.heroImageS3Key
        database?.bookmarkDao()?.insert(BookmarkEntity(
            updatedStory.slug as String,
            updatedStory.headline,
            authorName,
            imageName,
            currentDate, updatedStory.id() as String,
            isPremiumStory.toString(),
            "",
            ""
        ))
        // The flag is set only after the insert call returns.
        bookmarked = true
    }

    /**
     * loadBookmarkState calls this from an IO thread, so the icon change is posted to the main
     * looper, where views may be touched.
     */
    private fun refreshBookmarkIcon() {
        try {
            Handler(Looper.getMainLooper()).post {
                applyBookmarkIcon()
            }
        } catch (exception: Exception) {
            // Do Nothing
        }
    }

    private fun applyBookmarkIcon() {
        if (bookmarked) {
            bookmarkIcon?.setImageResource(com.garvefen.R.drawable.ic_bookmark_white_selected)
        } else {
            bookmarkIcon?.setImageResource(com.garvefen.R.drawable.ic_bookmark_white_unselected)
        }
    }

    fun getImageUrlBuilder(): ImageUrlBuilder2? {
        return imageUrlBuilder
    }

    /**
     * Looks the bookmark up by story id. A null story, a null id or a missing database gives
     * false.
     */
    private fun isBookmarked(story: Story?): Boolean {
        val result: BookmarkEntity? = story?.id()?.let {
            database?.bookmarkDao()?.getBookmark(it)
        }
        return result != null
    }

    /**
     * Visual stories open in WebStoriesActivity with the story URL and the story serialized to
     * JSON. Other stories are pushed as a one-element list onto StoryStack, and the pager is
     * opened at position 0, the only entry.
     */
    private fun openStory(story: Story) {
        val STORY_PAGER_ARGS = "story_pager_activity_bundle"
        val SLECTED_STORY_POISTION_ARG = "spa_args_story_position"
        val context: Context = itemView.context

        if (story.template == "visual-story") {
            val intentToReport = Intent(context, WebStoriesActivity::class.java)
            // A throwaway WebStoriesActivity instance is created only to read its extra-key
            // properties.
            intentToReport.putExtra(WebStoriesActivity().pageTitleKey, "")
            intentToReport.putExtra(WebStoriesActivity().pageUrlKey, story.storyUrl)
            val jsonSerializer = Gson()
            intentToReport.putExtra(WebStoriesActivity().currentStoryKey, jsonSerializer.toJson(story))
            context.startActivity(intentToReport)
        } else {
            val stories: ArrayList<Story> = ArrayList()
            val storyPagerIntent = Intent(context, StoryPagerActivity::class.java)
            val bundle = Bundle()
            val selectedStoryPosition = 0
            bundle.putInt(SLECTED_STORY_POISTION_ARG, selectedStoryPosition)
            stories.add(story)
            // The story list goes through StoryStack rather than the intent; only the position is
            // put in the bundle.
            StoryStack.getStack().push(stories)
            storyPagerIntent.putExtra(STORY_PAGER_ARGS, bundle)
            context.startActivity(storyPagerIntent)
        }
    }

    private fun shareOnWhatsApp(story: Story) {
        val subHeadLine = story.subHeadLine ?: ""
        val storyUrl = baseUrl + story.slug

        val downloadLink = AppUtils.getStringPref(itemView.context, "APP_DOWNLOAD_LINK_TO_SHARE")
        val isWhatsAppInstalled = isAppInstalled("com.whatsapp")
        if (isWhatsAppInstalled) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage("com.whatsapp")
            intent.action = Intent.ACTION_SEND
            // Without a download link the text is the subheadline, " \n", then the URL. With a
            // link, " \n\n" separates the subheadline, the URL and the link. An empty subheadline
            // makes the text start with the separator.
            if (downloadLink.isNullOrEmpty()) {
                intent.putExtra(
                    Intent.EXTRA_TEXT, subHeadLine.plus(" \n").plus(storyUrl)
                )
            } else {
                intent.putExtra(
                    Intent.EXTRA_TEXT, subHeadLine.plus(" \n\n")
                        .plus(storyUrl)
                        .plus(" \n\n").plus(downloadLink)
                )
            }
            // The share event is sent before the chooser opens, so it is recorded even if the user
            // then cancels.
            val quintypeAnalytics: QuintypeAnalyticsService? = QuintypeAnalyticsService.getInstance()
            quintypeAnalytics?.notifyContentShare(story, "WhatsApp")
            itemView.context.startActivity(
                Intent.createChooser(intent, "WhatsApp")
            )
        } else {
            if (itemView.context != null) {
                Toast.makeText(
                    itemView.context, "WhatsApp not available",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Runs inside the IO callable from bind: it reads the database first, then posts the icon
     * refresh.
     */
    private fun loadBookmarkState(story: Story) {
        bookmarked = isBookmarked(story)
        refreshBookmarkIcon()
    }

    /**
     * Each click handler ignores its View argument and forwards to the matching action.
     */
    private fun onWhatsAppClick(story: Story, v: View) {
        shareOnWhatsApp(story)
    }

    private fun onShareClick(story: Story, v: View) {
        shareStory(story)
    }

    private fun onReadMoreClick(story: Story, v: View) {
        openStory(story)
    }

    private fun onBookmarkClick(story: Story, v: View) {
        toggleBookmark(story)
    }

    /**
     * The first author's name is used, falling back to `authorName` (or "") when the list is
     * null or empty. A story is premium only when access is "subscription".
     */
    private fun toggleBookmark(story: Story) {
        val calendar: Calendar = Calendar.getInstance()
        // The cast requires the converter to return a non-null Date for the current time.
        val currentDate: Date = DateConverter().fromTimestamp(calendar.timeInMillis) as Date
        val authorSize = story.authors?.size ?: 0
        val authorName = if (authorSize > 0) {
            // The !! throws if the first author's name is null.
            story.authors()?.get(0)?.name!!
        } else {
            story.authorName ?: ""
        }
        val access = story.access
        val isPremiumStory = !TextUtils.isEmpty(access) && access == "subscription"
        // The choice uses the cached flag rather than a fresh database read. The icon switches at
        // once, without waiting for the write to finish.
        if (bookmarked) {
            Observable.fromCallable {
                deleteBookmark(story, authorName, currentDate, isPremiumStory)
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected)
        } else {
            disposables.add(Observable.fromCallable {
                insertBookmark(story, authorName, currentDate, isPremiumStory)
            }.subscribeOn(Schedulers.io()).subscribe())
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
        }
    }

    /**
     * Runs on an IO thread and clears the flag once the DAO call returns. Like insertBookmark, it
     * throws on a null slug or id.
     */
    private fun deleteBookmark(
        updatedStory: Story, authorName: String,
        currentDate: Date, isPremiumStory: Boolean
    ) {
        database?.bookmarkDao()?.delete(BookmarkEntity(
            updatedStory.slug as String,
            updatedStory.headline,
            authorName,
            updatedStory.heroImageS3Key,
            currentDate, updatedStory.id() as String,
            isPremiumStory.toString(),
            "","")
        )
        bookmarked = false
    }

    /**
     * Builds the same text as the WhatsApp share, adds the headline as the subject, and lets the
     * user pick any app from the chooser.
     */
    fun shareStory(story: Story) {
        val intent = Intent(Intent.ACTION_SEND)
        val subHeadLine = story.subHeadLine ?: ""
        val storyUrl = baseUrl + story.slug
        val downloadLink = AppUtils.getStringPref(itemView.context, "APP_DOWNLOAD_LINK_TO_SHARE")
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, story.headline)
        if (downloadLink.isNullOrEmpty()) {
            intent.putExtra(
                Intent.EXTRA_TEXT, subHeadLine.plus(" \n").plus(storyUrl)
            )
        } else {
            intent.putExtra(
                Intent.EXTRA_TEXT, subHeadLine.plus(" \n\n")
                    .plus(storyUrl)
                    .plus(" \n\n").plus(downloadLink)
            )
        }
        val quintypeAnalytics: QuintypeAnalyticsService? = QuintypeAnalyticsService.getInstance()
        quintypeAnalytics?.notifyContentShare(story, "Share via")
        itemView.context.startActivity(
            Intent.createChooser(intent, "Share via")
        )
    }

    open fun bind(
        story: Story, metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {
        // The home alternative's headline is preferred, then the story's own headline, trimmed.
        // When both are null or empty, the title text is left unchanged.
        var headline = story.alternative?.getHome()?.getDefault()?.getHeadline()
        if (!headline.isNullOrEmpty()) {
            titleView?.text = headline.trim().toString()
        } else {
            headline = story.headline
            if (headline != null) {
                titleView?.text = headline.trim().toString()
            }
        }
        // The icon updates only when the posted refresh runs, so until then a recycled row may
        // show the previous story's icon.
        disposables.add(
            Observable.fromCallable {
                loadBookmarkState(story)
            }.subscribeOn(Schedulers.io()).subscribe()
        )
        // The listeners capture this story and are replaced on every bind.
        whatsappIcon.setOnClickListener { v: View -> onWhatsAppClick(story, v) }
        shareIcon.setOnClickListener { v: View -> onShareClick(story, v) }
        readMoreLayout?.setOnClickListener { v: View -> onReadMoreClick(story, v) }
        bookmarkIcon?.setOnClickListener { v: View -> onBookmarkClick(story, v) }
    }
}
