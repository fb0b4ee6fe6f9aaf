/*
 * Binds one Story into a collection row: headline, section name, article type, cover image, video
 * and premium badges, a theme background colour, and share and bookmark actions. bind reads all of
 * these from the story and its metadata. The bookmark state is looked up on an IO thread and
 * posted back to the view only if the holder still shows that story. Taps on the bookmark icon go
 * through toggleBookmark, which flips isBookmarked and the icon at once and queues the matching
 * insert or delete on the single scheduler. share builds a plain-text send intent and runs it
 * after a scheduled delay.
 */
package app.viewholder

import analytics.AppUtils
import analytics.HomeNavigator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import converters.DateConverter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date

class StoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var mainContainer: ConstraintLayout? = null
    private var videoIcon: ImageView? = null
    private var premiumIcon: ImageView? = null
    private var titleView: TextView? = null
    private var coverImage: SimpleDraweeView? = null
    private var categoryView: TextView? = null
    private var articleTypeView: TextView? = null
    private var shareIcon: ImageView? = null
    private var bookmarkIcon: ImageView? = null
    private val imageLoader: ImageUrlBuilder2
    private var context: Context
    private var database: AppDatabase? = null
    /**
     * Decides whether the next bookmark tap deletes or inserts. It is set by toggleBookmark and by
     * the posted lookup in bind.
     */
    private var isBookmarked = false
    /**
     * Holds the story from the latest bind. Posted lookup results are compared against it by
     * identity, so results for an earlier story are dropped.
     */
    private var currentStory: Story? = null
    /**
     * Holds only the bookmark lookup from bind. The database writes in toggleBookmark are not
     * added here, so rebinding never cancels them.
     */
    private val disposables: CompositeDisposable
    private val baseUrl: String?
    fun bind(
        collectionItem: Story,
        sectionTitle: String?,
        sectionSlug: String?,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener,
        mFragmentCallbacks: HomeNavigator
    ) {
        currentStory = collectionItem
        // The alternative home headline wins when it is non-empty. A null or empty one falls back
        // to the story's own headline.
        val headline: String? =
            collectionItem.alternative?.getHome()?.getDefault()?.getHeadline()
        if (headline != null && headline.length > 0) titleView!!.text =
            headline else titleView!!.text = collectionItem.headline
        mainContainer!!.setOnClickListener(listner)
        // The tag holds the adapter position as it was at bind time. A click handler reading the
        // tag gets that value until the row is bound again.
        mainContainer!!.tag = adapterPosition
        // Both click lambdas capture this bind's story. Binding again replaces them, so taps
        // always act on the story currently shown.
        shareIcon!!.setOnClickListener { v: View? -> share(collectionItem) }
        bookmarkIcon!!.setOnClickListener { v: View? ->
            toggleBookmark(collectionItem)
            logeExt("===bookmarkcall")
        }
        // The same builder is reused by every bind. Width and cache settings are reapplied before
        // each image request.
        imageLoader.setWidth(500).setCacheEnabled(true)
        // isBookmarked belongs to the holder, not the story, so it is read again on every bind and
        // the icon is redrawn from it on the main thread, if this holder still shows the story.
        // Until then it keeps the previous story's value.
        disposables.clear()
        disposables.add(
            Observable.fromCallable {
                val bookmarked = isBookmarkedStory(collectionItem)
                itemView.post {
                    if (currentStory === collectionItem) {
                        this.isBookmarked = bookmarked
                        this.updateBookmarkIcon()
                    }
                }
            }.subscribeOn(Schedulers.io())
                .subscribe()
        )
        // Only the first section's name is shown. With no sections the text is cleared.
        if (collectionItem.sections != null && !collectionItem.sections.isEmpty()) {
            categoryView!!.text = collectionItem.sections[0].displayName
        } else {
            categoryView!!.text = ""
        }
        if (collectionItem.storyMetaData.getStoryAttributes() != null) {
            // The text is only written when the attributes map exists. A missing "articletype" key
            // makes the safe-call chain yield null, which empties the view.
            articleTypeView!!.text = collectionItem.storyMetaData
                ?.getStoryAttributes()
                ?.get("articletype")
                ?.getAsJsonArray()
                ?.get(0)
                ?.getAsString()
        }
        val model = ImageSourceDataModel()
        // Prefer the alternative home hero image, then the story's own hero image
        if (!TextUtils.isEmpty(
                collectionItem.alternative?.getHome()
                    ?.getDefault()
                    ?.getHeroImage()
                    ?.getHeroImageS3Key()
            )
        ) {
            model.sourceUrl = collectionItem.alternative?.getHome()
                ?.getDefault()
                ?.getHeroImage()
                ?.getHeroImageS3Key()
            model.metaData = collectionItem.alternative?.getHome()
                ?.getDefault()
                ?.getHeroImage()
                ?.getHeroImageMetadata()
            // Both image branches fill the model the same way and differ only in where the key and
            // metadata come from.
            model.isEnabled = imageLoader.isEnabledFor(model.sourceUrl!!)
            AppUtils.loadCollectionImage(imageLoader, model, coverImage!!)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            model.sourceUrl = collectionItem.heroImageS3Key
            model.metaData = collectionItem.heroImageMeta()
            model.isEnabled = imageLoader.isEnabledFor(model.sourceUrl!!)
            AppUtils.loadCollectionImage(imageLoader, model, coverImage!!)
        } else {
            // With neither key set, the placeholder drawable replaces whatever image the recycled
            // view last showed.
            if (coverImage != null) coverImage!!.setActualImageResource(R.drawable.placeholder)
        }
        // Only the exact template "video" shows the icon. The icon may be absent from the layout,
        // hence the null checks.
        if (collectionItem.template == "video") {
            if (videoIcon != null) {
                videoIcon!!.visibility = View.VISIBLE
            }
        } else {
            if (videoIcon != null) {
                videoIcon!!.visibility = View.GONE
            }
        }
        // A null metadata or theme compares unequal, so it gets the light background. The match is
        // case-sensitive, so "Dark" also falls to the else branch.
        if ((metadata?.getAssociatedMetadataTheme()).equals("dark", ignoreCase = false)) {
            mainContainer!!.setBackgroundColor(
                ContextCompat.getColor(
                    mainContainer!!.context, R.color.colorAccent
                )
            )
        } else {
            mainContainer!!.setBackgroundColor(
                ContextCompat.getColor(
                    mainContainer!!.context,
                    R.color.vip_page_bg_color
                )
            )
        }
        // The badge shows only for access exactly equal to "subscription". An empty or null access
        // hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access
            == "subscription"
        ) {
            premiumIcon!!.visibility = View.VISIBLE
        } else {
            premiumIcon!!.visibility = View.GONE
        }
    }

    fun share(story: Story) {
        UiDispatcher.schedule(
            { //Open Share dialog
                val shareIntent = Intent(Intent.ACTION_SEND)
                // A null sub-headline becomes empty, so the text never starts with "null".
                val subHeadline: String? = story.subHeadLine ?: ""
                val url: String = baseUrl + story.slug
                val appDownloadTextAdd: String = AppUtils.getStringPref(
                    itemView.context,
                    "APP_DOWNLOAD_LINK_TO_SHARE"
                )
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, story.headline)
                // With download text D, the body is "S \n\nU \n\nD" for sub-headline S and url U.
                // Without D it is just "S \nU".
                if (appDownloadTextAdd.length > 0) shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    subHeadline + " \n\n" + url + " \n\n" + appDownloadTextAdd
                ) else shareIntent.putExtra(Intent.EXTRA_TEXT, subHeadline + " \n" + url)
                // Analytics is notified only when a service instance exists, and always before the
                // chooser opens.
                val instance = QuintypeAnalyticsService.getInstance()
                instance?.notifyContentShare(story, "Share via")
                itemView.context.startActivity(Intent.createChooser(shareIntent, "Share via"))
            }, 500
        )
    }

    // Removes the story from the bookmarks when it is already saved, otherwise saves it
    private fun toggleBookmark(story: Story) {
        val calendar = Calendar.getInstance()
        val converter = DateConverter()
        // The bookmark's date is the moment of the tap.
        val currentDate = converter.toDate(calendar.timeInMillis) as Date
        val authorName: String
        // The first author's name wins, otherwise authorName, or an empty string when that is null.
        if ((story.authors?.size ?: 0) > 0) {
            authorName = story.authors()?.get(0)?.getName()!!
        } else {
            authorName = story.authorName ?: ""
        }
        // The premium flag is stored as the string "true" or "false", using the same
        // "subscription" rule as bind.
        var premiumString = "false"
        val isPremium = !TextUtils.isEmpty(story.access) && story.access == "subscription"
        if (isPremium) {
            premiumString = "true"
        }
        // The flag and icon change right away, while the database write runs later on
        // Schedulers.single(). That shared single thread runs rapid insert and delete requests in
        // the order they were queued.
        if (isBookmarked) {
            isBookmarked = false
            // The delete passes a full entity built from the story's fields and the current date.
            Observable.fromCallable {
                if (database != null && database!!.bookmarkDao() != null) {
                    database!!.bookmarkDao().delete(
                        BookmarkEntity(
                            story.slug as String, story.headline, authorName,
                            story.heroImageS3Key, currentDate,
                            story.id() as String, premiumString, "", ""
                        )
                    )
                }
            }.subscribeOn(Schedulers.single())
                .subscribe()
            if (bookmarkIcon != null) bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            isBookmarked = true
            Observable.fromCallable {
                // Prefers the alternative home hero key when non-null and falls back to the
                // story's own key. This mirrors the cover image choice in bind, except that an
                // empty alternative key still wins here.
                val heroImage: String? = if (story.alternative?.getHome()?.getDefault()
                        ?.getHeroImage()?.getHeroImageS3Key() != null
                ) {
                    story.alternative?.getHome()?.getDefault()
                        ?.getHeroImage()?.getHeroImageS3Key()
                } else {
                    story.heroImageS3Key
                }
                if (database != null && database!!.bookmarkDao() != null) {
                    database!!.bookmarkDao().insert(
                        BookmarkEntity(
                            story.slug as String,
                            story.headline,
                            authorName,
                            heroImage,
                            currentDate,
                            story.id() as String,
                            premiumString,
                            "",
                            ""
                        )
                    )
                }
            }.subscribeOn(Schedulers.single())
                .subscribe()
            // Only adding shows a toast. Removing changes just the icon.
            AppUtils.showToast("Added to My Bookmarks", context)
            if (bookmarkIcon != null) bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Called from the posted lookup in bind. Any exception while setting the drawable is
     * swallowed, so the icon keeps its previous state.
     */
    private fun updateBookmarkIcon() {
        try {
            if (isBookmarked) {
                if (bookmarkIcon != null) bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                if (bookmarkIcon != null) bookmarkIcon!!.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on the IO thread from bind. It is true only when findById returns a row; a null story,
     * id, database or DAO gives false without a query.
     */
    private fun isBookmarkedStory(story: Story?): Boolean {
        val bookmarkStory =
            if (story != null && story.id() != null && database != null && database!!.bookmarkDao() != null) database!!
                .bookmarkDao().findById(story.id()!!) else null
        return bookmarkStory != null
    }

    /**
     * Views fetched with !! must exist in the layout, or construction throws. The cover, share,
     * bookmark and video views are stored as found, and only some later uses check them for null.
     */
    init {
        val context = itemView.context
        val localPreferenceManager =
            LocalPreferenceManager.getInstance(context)
        val imageName: String? = localPreferenceManager.getString("SP_CDN_IMAGE_NAME")
        // The CDN image name comes from local preferences and may be null. The builder is created
        // once per holder.
        imageLoader = ImageUrlBuilder2(imageName).build()
        mainContainer =
            itemView.findViewById<ConstraintLayout>(R.id.collection_explorer_main_container)!!
        titleView = itemView.findViewById<TextView>(R.id.collection_explorer_title_tv)!!
        coverImage = itemView.findViewById(R.id.collection_explorer_cover_image)
        categoryView = itemView.findViewById<TextView>(R.id.collection_explorer_category_tv)!!
        articleTypeView = itemView.findViewById<TextView>(R.id.collection_explorer_article_type)!!
        shareIcon = itemView.findViewById(R.id.collection_explorer_share_icon)
        bookmarkIcon = itemView.findViewById(R.id.collection_explorer_bookmark_icon)
        this.context = itemView.context
        database = AppDatabase.getOrCreateDatabase(itemView.context)
        disposables = CompositeDisposable()
        // The base url is concatenated with the slug in share to form the shared link.
        baseUrl = itemView.getResources().getString(R.string.base_url)
        videoIcon = itemView.findViewById(R.id.right_image_child_row_iv_video)
        premiumIcon =
            itemView.findViewById<ImageView>(R.id.left_image_new_story_premium_start_icon)!!
    }
}
