/*
 * Binds one row of a video list to a story: time since publication, headline, sub-headline, first
 * author with a videographer icon, and four tap targets. WhatsApp and generic share both send the
 * sub-headline, the base_url resource plus the slug and an optional download link, report the
 * share to analytics, then open a chooser. Bookmark state lives in the bookmarked flag: bind reads
 * it from the app database off the main thread and applies it on the main thread, and
 * toggleBookmark branches on it and writes on an IO thread. Expand passes the sub-headline and the
 * holder's position to the filter listener.
 */
package app.ui.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SubMenuAdapter
import app.state.UiDispatcher
import app.progress.BookmarkEntity
import app.ui.fragments.AuthorProfileFragment
import analytics.AppUtils
import analytics.HomeNavigator
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import java.util.Calendar
import java.util.Date
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
class VideoCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Every view is optional and skipped through safe calls when missing, except where its context
     * is taken with a non-null assertion, as for the time-ago text and the brand icon.
     */
    private val titleView: TextView? = itemView.findViewById(R.id.video_category_fragment_title_tv)
    private val descriptionView: TextView? = itemView.findViewById(R.id.video_category_fragment_description)
    private val authorView: TextView? = itemView.findViewById(R.id.video_category_fragment_author_tv)
    private val publishedTimeView: TextView? = itemView.findViewById(R.id.video_category_fragment_published_time)
    private val brandIcon: ImageView? = itemView.findViewById(R.id.video_category_fragment_row_brand_icon)
    private val expandIcon: SimpleDraweeView? = itemView.findViewById(R.id.video_categoty_fragment_expand_icon)
    private val titleLayout: ConstraintLayout? = itemView.findViewById(R.id.video_category_fragment_title_layout)

    private val whatsappIcon: SimpleDraweeView? = itemView.findViewById(R.id.video_category_fragment_iv_whatsapp_icon)
    private val shareIcon: SimpleDraweeView? = itemView.findViewById(R.id.video_category_fragment_iv_share_icon)
    private val bookmarkIcon: SimpleDraweeView? = itemView.findViewById(R.id.video_category_fragment_iv_bookmark_icon)

    private val disposables = CompositeDisposable()

    private var database: AppDatabase? = null
    /**
     * Read from the database for each bound story; a tap before the read lands takes the add path.
     */
    private var bookmarked = false
    /**
     * The pending database read from the last bind; it is disposed before the next read so a late
     * result cannot set the flag or icon for a different story.
     */
    private var bookmarkRead: Disposable? = null

    /**
     * Runs on an IO thread from toggleBookmark. The entity uses the story's own hero image key,
     * unlike addBookmark, and the slug and id casts throw when either is null.
     */
    private fun removeBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        database?.bookmarkDao()?.delete(BookmarkEntity(updatedStory.slug as String, updatedStory.headline, authorName, updatedStory.heroImageS3Key,
                currentDate, updatedStory.id() as String, isPremiumStory.toString(), "", ""))
        bookmarked = false
    }

    private fun addBookmark(
        updatedStory: Story,
        authorName: String,
        currentDate: Date,
        isPremiumStory: Boolean
    ) {
        // Prefers the home alternative hero image key and falls back to the story's own key when
        // any link of that chain is null.
        val heroImageS3Key = updatedStory.alternative?.home?.default?.heroImage?.heroImageS3Key ?: updatedStory.heroImageS3Key
        database?.bookmarkDao()?.insert(
            BookmarkEntity(
                updatedStory.slug as String, updatedStory.headline, authorName, heroImageS3Key,
                currentDate, updatedStory.id() as String, isPremiumStory.toString(), "", ""
            )
        )
        // Set on the IO thread only after the insert returns, so the flag lags the icon that
        // toggleBookmark has already switched.
        bookmarked = true
    }

    private fun isAppInstalled(packageName: String, context: Context): Boolean {
        val packageManager: PackageManager = context.packageManager
        val applications: List<ApplicationInfo> = packageManager.getInstalledApplications(0)
        for (app in applications) {
            if (app.packageName == packageName) {
                return true
            }
        }
        return false
    }

    private fun shareToWhatsApp(story: Story, context: Context) {
        val createdtext = story.subHeadLine
        // A null sub-headline or slug is rendered as the word null by the string template.
        val finalUrl = context.resources.getString(R.string.base_url) + story.slug
        var link = AppUtils.getStringPref(context, "APP_DOWNLOAD_LINK_TO_SHARE")

        // Verify WhatsApp application available or not
        var whatsappFlag = false
        whatsappFlag = isAppInstalled("com.whatsapp", context)
        if (whatsappFlag) {
            val whatsappIntent = Intent(Intent.ACTION_SEND)
            whatsappIntent.type = "text/plain"
            whatsappIntent.setPackage("com.whatsapp")
            whatsappIntent.action = Intent.ACTION_SEND
            // A null or empty download link gives the two-line text; otherwise the link follows
            // the URL, each part separated by a blank line.
            if (link == null || link.isEmpty()) {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "$createdtext \n$finalUrl")
            } else {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "$createdtext \n\n$finalUrl \n\n$link")
            }
            // Analytics is notified before the chooser starts; when WhatsApp is absent only the
            // toast shows and nothing is reported.
            QuintypeAnalyticsService.getInstance()?.notifyContentShare(story, "WhatsApp")
            context.startActivity(Intent.createChooser(whatsappIntent, "WhatsApp"))
        } else {
            Toast.makeText(context, "WhatsApp not available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onAuthorClick(author: Author, navigator: HomeNavigator?, view: View) {
        // Navigation is handed to UiDispatcher.schedule instead of running inline; the clicked
        // view is not used.
        UiDispatcher.schedule({
            proceedToAuthor(author, navigator)
        })
    }

    private fun proceedToAuthor(author: Author, navigator: HomeNavigator?) {
        val authorFragment = AuthorProfileFragment.newInstance(author)
        // With a null navigator the fragment is created but nothing is shown.
        navigator?.replaceFragment(authorFragment, authorFragment.screenName,"")
    }

    /**
     * bind throws on a null story or null author list before it sets any listener, so the story
     * asserted here is always non-null; the same holds for the share and bookmark handlers.
     */
    private fun onWhatsAppClick(story: Story?, view: View) {
        // Handle WhatsApp click
        shareToWhatsApp(story!!, whatsappIcon?.context!!)
    }

    private fun onShareClick(story: Story?, view: View) {
        // Handle Share click
        shareStory(story!!, shareIcon?.context!!)
    }

    private fun onBookmarkClick(story: Story?, view: View) {
        // Handle Bookmark click
        toggleBookmark(story!!)
    }

    /**
     * Calls onItemSelected with an empty first argument, the sub-headline and the holder's
     * position at tap time; a null story or sub-headline does nothing.
     */
    private fun onExpandClick(story: Story?, videoCollectionFilter: SubMenuAdapter.CollectionItemListener, view: View) {
        story?.let { newStory ->
            newStory.subHeadLine?.let { headline ->
                videoCollectionFilter.onItemSelected("", headline, position)
            }
        }
    }

    private fun toggleBookmark(story: Story) {
        // The database is obtained at each bind and again here, not at creation.
        database = AppDatabase.getOrCreateDatabase(itemView.context)
        val calendar = Calendar.getInstance()
        var authorName = ""
        var premiumStory = false
        val dateConverter = DateConverter()
        val currentDate = dateConverter.convert(calendar.timeInMillis) as Date

        // Throws when the first author's name is null; the first author wins over authorName,
        // and a null authorName gives "".
        if ((story.authors?.size ?: 0) > 0) authorName = story.authors()?.get(0)?.name!! else authorName = story.authorName ?: ""
        // Premium only when access equals subscription exactly; for example public or a null
        // access leaves it false.
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") premiumStory = true

        // Branches on the flag, which changes only after the IO write finishes, so a second tap
        // before then repeats the same action even though the icon has already flipped.
        if (bookmarked) {
            // Neither write has an error handler, and the icon is switched at once on the calling
            // thread without waiting for the write.
            Observable.fromCallable {
                removeBookmark(story, authorName, currentDate, premiumStory)
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected) // Switch to unfilled bookmark icon
        } else {
            disposables.add(Observable.fromCallable {
                addBookmark(story, authorName, currentDate, premiumStory)
            }.subscribeOn(Schedulers.io())
                .subscribe())
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected) // Switch to filled bookmark icon
        }
    }

    /**
     * Builds the same text as the WhatsApp share, adds the headline as the subject, and lets the
     * user pick any app through a chooser titled Share via, reporting the share to analytics
     * first.
     */
    fun shareStory(story: Story, context: Context) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        val createdtext = story.subHeadLine
        val finalUrl = context.resources.getString(R.string.base_url) + story.slug
        val linkToshare = AppUtils.getStringPref(context, "APP_DOWNLOAD_LINK_TO_SHARE")
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, story.headline)
        if (linkToshare.isNotEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "$createdtext \n\n$finalUrl \n\n$linkToshare")
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "$createdtext \n$finalUrl")
        }
        val shareIntent = Intent.createChooser(sendIntent, "Share via")
        QuintypeAnalyticsService.getInstance()?.notifyContentShare(story, "Share via")
        context.startActivity(shareIntent)
    }


    fun bind(
            story: Story?,
            navigator: HomeNavigator?,
            sectionName: String?,
            metadata: AssociatedMetadata?,
            listner: View.OnClickListener,
            videoCollectionFilter: SubMenuAdapter.CollectionItemListener,
            activity: Activity?
    ) {

        // Only a non-null time is shown; a Long's string is never empty, so that check adds
        // nothing. With a null time the view keeps its earlier text.
        val publishedTime : Long? = story?.lastPublishedAt
        if (publishedTime != null && publishedTime.toString().isNotEmpty()) {
            val calculatedTimeAgo = AppUtils().timeAgo(publishedTime, titleView?.context!!)
            publishedTimeView?.text = calculatedTimeAgo
        }

        val headline : String? = story?.headline
        // An empty headline or sub-headline leaves the view's earlier text in place.
        if (!headline.isNullOrEmpty()) {
            titleView?.text = headline
        }

        val subHeadLine : String? = story?.subHeadLine
        if (!subHeadLine.isNullOrEmpty()) {
            descriptionView?.text = subHeadLine
        }



        // Throws when the story or its author list is null, so everything below runs with a
        // non-null story.
        val authorList = story?.authors!!
        if (authorList.size > 0 ) {
            val author = authorList[0]
            authorView?.text = author.name?.trim()
            authorView?.setOnClickListener { onAuthorClick(author, navigator, it) }

            val contributorRole = authorList[0].contributorRole
            // Both branches use the videographer icon: a first author with a non-empty role name
            // gets its text variant, one without gets the video variant.
            if(!TextUtils.isEmpty(contributorRole?.name)){
                brandIcon?.setImageDrawable(ContextCompat.getDrawable(brandIcon?.context!!, AppUtils().contributorIcon("videographer", "text")))
            } else {
                brandIcon?.setImageDrawable(ContextCompat.getDrawable(brandIcon?.context!!, AppUtils().contributorIcon("videographer", "video")))
            }

        } else if (!TextUtils.isEmpty(story?.authorName)) {
            // With no authors, authorName is shown with the video variant; this path neither sets
            // nor clears the author click listener, and with no authorName the author text and
            // icon stay as they were.
            authorView?.text = story?.authorName
            brandIcon?.setImageDrawable(ContextCompat.getDrawable(brandIcon?.context!!, AppUtils().contributorIcon("videographer", "video")))
        }

        // The bookmark state and icon follow this bind's story as stored; a pending read for an
        // earlier story is dropped.
        database = AppDatabase.getOrCreateDatabase(itemView.context)
        bookmarkRead?.dispose()
        // True only when the story id is non-null and the dao returns a row for it; the result
        // reaches the flag and icon on the main thread.
        bookmarkRead = Observable.fromCallable { story.id()?.let { database?.bookmarkDao()?.getBookmark(it) } != null }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { marked ->
                bookmarked = marked
                bookmarkIcon?.setImageResource(if (marked) R.drawable.ic_bookmark_white_selected else R.drawable.ic_bookmark_white_unselected)
            }

        // Listeners are replaced at each bind so they capture this bind's story.
        whatsappIcon?.setOnClickListener { onWhatsAppClick(story, it) }
        shareIcon?.setOnClickListener { onShareClick(story, it) }
        bookmarkIcon?.setOnClickListener { onBookmarkClick(story, it) }

        // Set up the click listener for expandIcon
        expandIcon?.setOnClickListener {
            onExpandClick(story, videoCollectionFilter, it)
        }
    }
}
