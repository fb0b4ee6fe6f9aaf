/*
 * Fills a numbered premium-story card and keeps a bookmark toggle in step with the local database.
 * bind sets the rank number, the headline and the subscription and video icons. It loads the hero
 * image, preferring the story's home alternative over its own image key, and starts a background
 * bookmark lookup. The lookup posts its result to the view's thread and applies it only if the
 * holder still shows the same story. story and isBookmarked are shared by bind, the lookup
 * callback and toggleBookmark. A tap flips isBookmarked and the icon at once, and the database
 * write follows on a single background thread.
 */
package app.readmore

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import analytics.ShareHelper2
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class TopPremiumStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: ConstraintLayout = view.findViewById(R.id.top_premium_story_cv_main_container)
    private val cardContainer: ConstraintLayout = view.findViewById(R.id.top_premium_story_cv_container)
    private val titleView: TextView = view.findViewById(R.id.top_premium_story_title)
    private val startIcon: ImageView = view.findViewById(R.id.top_premium_story_start_icon)

    private val heroImage = view.findViewById<SimpleDraweeView>(R.id.top_premium_story_item_iv_hero_icon)
    private val imageLoader: ImageUrlBuilder2
    /**
     * Set on each bind; the lookup callback compares against it by identity to drop results that
     * belong to a story shown earlier in this recycled holder.
     */
    private lateinit var story: Story
    private lateinit var shareHelper: ShareHelper2
    private val context = view.context
    private val videoIcon: ImageView? = view.findViewById(R.id.top_premium_story_item_iv_video)
    private val countView = view.findViewById<TextView>(R.id.top_premium_story_count)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.top_premium_story_bookmark_icon)
    private val gradientView: View? = view.findViewById(R.id.gradient_view)
    private val disposables = CompositeDisposable()
    /**
     * Setting a new lookup disposes the previous one, so rebinding cancels any lookup still
     * running for the old story.
     */
    private val bookmarkLookup = SerialDisposable()
    private val database: AppDatabase? = AppDatabase.getOrCreateDatabase(view.context)
    /**
     * Drives both the icon and whether the next tap deletes or inserts.
     */
    private var isBookmarked: Boolean = false


    init {
        // Built once per holder from the CDN image name in local preferences and reused for every
        // bind.
        imageLoader = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")).build()
    }

    fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener?, position: Int, slug: String) {
        story = collectionItem
        shareHelper = ShareHelper2(context, collectionItem)
        // The position goes in the tag so the shared click listener can tell which card was
        // tapped.
        cardContainer.tag = position
        cardContainer.setOnClickListener(listener)
        // Rank shown is one-based: position 0 shows "1".
        countView.text = (position + 1).toString()
        gradientView?.setBackgroundResource(R.drawable.ic_gradient_rect)
        val alternateHeadline = collectionItem.alternative?.home?.default?.headline
        // A null or empty alternative headline falls back to the story's own headline.
        if (alternateHeadline.isNullOrEmpty()) {
            titleView.text = collectionItem.headline
        } else {
            titleView.text = alternateHeadline
        }

        // Only an access value of exactly "subscription" shows the start icon.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            startIcon.visibility = View.VISIBLE
        } else {
            startIcon.visibility = View.GONE
        }


        imageLoader.setWidth(720).setEnabled(false).build()

        val imageSourceDataModel = ImageSourceDataModel()
        val alternateHeroImageS3Key = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
        // When the alternative key is used, its metadata also comes from the alternative hero
        // image, not from the story's own image.
        if(!alternateHeroImageS3Key.isNullOrEmpty()){
            imageSourceDataModel.sourceUrl = alternateHeroImageS3Key
            imageSourceDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled = imageLoader.isEnabledFor(alternateHeroImageS3Key)
            AppUtils.loadCollectionImage(imageLoader,imageSourceDataModel,heroImage)
        }else if (collectionItem.heroImageS3Key != null && !collectionItem.heroImageS3Key.isEmpty()) {
            imageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageSourceDataModel.metaData = collectionItem.heroImageMeta()
            imageSourceDataModel.isEnabled = imageLoader.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageLoader,imageSourceDataModel,heroImage)
        } else {
            // Without either image key the card shows the placeholder drawable.
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }

        // The bookmark lookup reads the database, so it runs on the io scheduler and is tracked in
        // bookmarkLookup.
        bookmarkLookup.set(
                Observable.fromCallable {
                    // Runs on the io thread; the post moves the result back to the view's thread
                    // before any view is touched.
                    val found = hasBookmark(collectionItem)
                    bookmarkIcon.post {
                        // If the holder has been rebound meanwhile, story is a different object
                        // and the stale result is discarded.
                        if (story === collectionItem) {
                            isBookmarked = found
                            updateBookmarkIcon()
                        }
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe()
        )

        //videoicon view
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }

        bookmarkIcon.setOnClickListener {
            // The listener holds this bind's story, so a tap always acts on the story currently
            // shown.
            toggleBookmark(collectionItem)
        }

    }

    private fun toggleBookmark(story: Story) {
        var authorName = ""
        // The author name is the first author's name when the list is non-empty, otherwise the
        // non-empty authorName, otherwise "".
        if (story.authors != null && story.authors!!.size > 0)
            authorName = story.authors()!![0].name!!
        else if (story.authorName != null && story.authorName!!.isNotEmpty())
            authorName = story.authorName!!
        // The entity's date is the moment of the tap.
        val date = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        // Stored in the entity as the string "true" or "false".
        val access = !TextUtils.isEmpty(story.access) && story.access == "subscription"
        // The icon and isBookmarked change straight away; the database writes run in order in the
        // background.
        if (isBookmarked) {
            isBookmarked = false
            Observable.fromCallable {
                // The delete entity uses the story's own image key, while an insert may use the
                // alternative key.
                database?.bookmarkDao()?.delete(BookmarkEntity(story.slug as String, story.headline,
                        authorName as String?, story.heroImageS3Key, date, story.id() as String, access.toString(), "", ""))
            }
                    .subscribeOn(Schedulers.single())
                    .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_new)
        } else {
            // A null or empty alternative key falls back to the story's key, as in bind.
            val heroImageS3Key = story.alternative?.home?.default?.heroImage?.heroImageS3Key?.takeIf { it.isNotEmpty() } ?: story.heroImageS3Key
            isBookmarked = true
            disposables.add(
                    Observable.fromCallable {
                        database?.bookmarkDao()?.insert(BookmarkEntity(story.slug as String, story.headline, authorName as String?, heroImageS3Key, date, story.id() as String, access.toString(), "", ""))
                    }
                            .subscribeOn(Schedulers.single())
                            .subscribe()
            )
            // A confirmation toast appears only when a bookmark is added, not when one is removed.
            AppUtils.showToast("Added to My Bookmarks", context)
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
        }
    }

    private fun hasBookmark(story: Story): Boolean {
        // A story without an id counts as not bookmarked and is never looked up.
        val storyId = story.id() ?: return false
        // Runs on the caller's thread, which in bind is the io scheduler.
        val bookmarkEntity = database?.bookmarkDao()?.findBookmark(storyId)
        return bookmarkEntity != null
    }

    private fun updateBookmarkIcon() {
        try {
            // After a lookup the bookmarked state uses the dark selected icon, while a tap uses
            // the white selected icon.
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_new)
            }
        } catch (e: Exception) {
        }
    }
}
