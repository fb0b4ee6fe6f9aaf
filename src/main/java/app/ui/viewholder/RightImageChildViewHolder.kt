/*
 * Binds a story row with premium and video badges, a hero image and a bookmark toggle, on top of
 * RightImageViewHolder. configure stores the listener and then calls bind. bind draws the row and
 * starts a background read of the bookmark state. That result is posted back to the main thread
 * and applied only if the row still shows the same story. Tapping the icon flips isBookmarked at
 * once, updates the icon, and saves or deletes the bookmark row on an io thread.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.progress.BookmarkEntity
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import converters.DateConverter
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class RightImageChildViewHolder(view: View) : RightImageViewHolder(view) {
    /**
     * Replaced on each configure call; it is notified only when a bookmark is removed, not when
     * one is added.
     */
    private var bookmarkListener: RightImageChildViewHolder.BookmarkListener? = null
    /**
     * Holds the bookmark status reads and the bookmark saves started by this holder.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Cached bookmark state for currentStory. It decides whether the next tap saves or removes,
     * and stays false until the background read posts its result.
     */
    private var isBookmarked = false
    private var isSelected = false
    /**
     * The story from the latest bind. loadBookmarkStatus compares against it by identity, so a
     * late database result for an earlier story is dropped once the row is recycled.
     */
    private var currentStory: Story? = null
    private val bookmarkIcon: ImageView?
    private val database: AppDatabase?
    private val heroImage = view.findViewById<SimpleDraweeView>(R.id.right_image_child_row_iv_hero_icon)
    val mainContainer: ConstraintLayout = view.findViewById(R.id.right_image_child_item_cv_main_container)
    private val premiumIcon: ImageView?
    private val videoIcon: ImageView?

    interface BookmarkListener {
        fun onBookmarkChanged()
    }

    init {
        premiumIcon = view.findViewById(R.id.right_image_child_row_premium_start_icon)
        videoIcon = view.findViewById(R.id.right_image_child_row_iv_video)
        bookmarkIcon = view.findViewById(R.id.right_image_child_row_bookmark_icon)
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    /**
     * Sets the listener before bind, so bookmark taps after this binding report to this listener.
     */
    fun configure(isSelected: Boolean, collectionItem: Story, associatedMetadata: AssociatedMetadata?, onClick: View.OnClickListener, bookmarkListener: RightImageChildViewHolder.BookmarkListener?) {
        this.bookmarkListener = bookmarkListener
        this.isSelected = isSelected
        bind(collectionItem, associatedMetadata, onClick)
    }

    override fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, onClick: View.OnClickListener) {
        super.bind(collectionItem, associatedMetadata, onClick)
        currentStory = collectionItem
        logdExt("===callRightImageChildViewHolder")
        mainContainer.setOnClickListener(onClick)
        // Stores the adapter position as the tag, so the onClick handler can read the row position
        // from the view it receives.
        mainContainer.tag = adapterPosition
        // Only access equal to "subscription" shows the premium icon; null, empty or any other
        // value hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon!!.visibility = View.VISIBLE
        } else {
            premiumIcon!!.visibility = View.GONE
        }
        this.imageUrls.fadeDuration(500).setProgressive(true)
        val imageSourceDataModel: ImageSourceDataModel = ImageSourceDataModel()
        // Prefers the home alternative hero key, then the story's own heroImageS3Key, and shows
        // the placeholder drawable when both are null or empty.
        val heroImageKey: String? = collectionItem.alternative?.home?.`default`?.heroImage?.heroImageS3Key
        if (!heroImageKey.isNullOrEmpty()) {
            imageSourceDataModel.sourceUrl = heroImageKey
            imageSourceDataModel.metaData = collectionItem.alternative?.home?.`default`?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled = this.imageUrls.isEnabledFor(heroImageKey)
            AppUtils.loadCollectionImage(this.imageUrls, imageSourceDataModel, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val storyHeroImageKey: String? = collectionItem.heroImageS3Key
            imageSourceDataModel.sourceUrl = storyHeroImageKey
            imageSourceDataModel.metaData = collectionItem.heroImageMeta()
            imageSourceDataModel.isEnabled = this.imageUrls.isEnabledFor(storyHeroImageKey!!)
            AppUtils.loadCollectionImage(this.imageUrls, imageSourceDataModel, heroImage)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }
        // Runs the database lookup on an io thread. loadBookmarkStatus posts its own UI update, so
        // the subscriber ignores the emitted value.
        disposables.add(Observable.fromCallable { loadBookmarkStatus(collectionItem) }.subscribeOn(Schedulers.io()).subscribe())

        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE
        } else {
            videoIcon?.visibility = View.GONE
        }
        // The lambda captures this bind's story, so a tap acts on the story currently shown in the
        // row.
        bookmarkIcon!!.setOnClickListener { view -> onBookmarkClicked(collectionItem, view) }
    }

    /**
     * Called on an io thread; itemView.post moves the field write and the icon change onto the
     * main thread.
     */
    private fun loadBookmarkStatus(story: Story) {
        val bookmarked = isStoryBookmarked(story)
        itemView.post {
            // If the holder was rebound while the query ran, currentStory is a different object
            // and the stale result is skipped.
            if (currentStory === story) {
                isBookmarked = bookmarked
                updateBookmarkIcon()
            }
        }
    }

    private fun onBookmarkClicked(story: Story, view: View) {
        toggleBookmark(story,bookmarkListener)
    }

    private fun toggleBookmark(story: Story, bookmarkListener: BookmarkListener?) {
        val isPremiumStory: Boolean
        val currentDate: Date
        val updatedStory: Story
        var authorName: String
        updatedStory = story
        currentDate = DateConverter().toDate(Calendar.getInstance().timeInMillis) as Date
        // Uses the first author's name when the authors list is not empty; otherwise it uses
        // story.authorName.
        authorName = if (story.authors.size > 0) {
            story.authors()[0].name
        } else {
            story.authorName
        }
        isPremiumStory = !TextUtils.isEmpty(story.access) && story.access == "subscription"
        // The field and icon change before the database write finishes, so the UI shows the tap at
        // once; a second quick tap acts on the already flipped state.
        if (isBookmarked) {
            isBookmarked = false
            val finalAuthorName: String = authorName
            Observable.fromCallable { removeBookmark(updatedStory, finalAuthorName, currentDate, isPremiumStory) }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected)
            // Only the removal path notifies the listener.
            bookmarkListener?.onBookmarkChanged()
        } else {
            isBookmarked = true
            val finalAuthorName: String = authorName
            disposables.add(Observable.fromCallable { saveBookmark(updatedStory, finalAuthorName, currentDate, isPremiumStory) }
            .subscribeOn(Schedulers.io()).subscribe())
            Toast.makeText(context, "Added to My Bookmarks", Toast.LENGTH_SHORT).show()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
        }
    }

    private fun saveBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        // Stores slug, headline, author, the story's own hero key, the timestamp, the id and the
        // premium flag as a string. Slug and id are cast to String, so neither may be null here.
        database?.bookmarkDao()?.insert(BookmarkEntity(updatedStory.slug as String, updatedStory.headline, authorName, updatedStory.heroImageS3Key, currentDate, updatedStory.id() as String, isPremiumStory.toString(), "", ""))
    }

    private fun removeBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        // Builds the entity the same way as saveBookmark, except that the image key prefers the
        // home alternative hero key over the story's own key.
        database?.bookmarkDao()?.delete(BookmarkEntity(updatedStory.slug as String, updatedStory.headline, authorName,
        (if (updatedStory.alternative?.home?.`default`?.heroImage?.heroImageS3Key != null) updatedStory.alternative?.home?.`default`?.heroImage?.heroImageS3Key else updatedStory.heroImageS3Key),
        currentDate, updatedStory.id() as String, isPremiumStory.toString(), "", ""))
    }

    private fun updateBookmarkIcon() {
        // Any exception thrown while setting the drawable is swallowed, and the icon stays as it
        // was.
        try {
            if (isBookmarked) {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_selected)
            } else {
                bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_white_unselected)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * A null id counts as not bookmarked. Otherwise the story is bookmarked only when the dao
     * returns an entity for its id; a null database also gives false.
     */
    private fun isStoryBookmarked(story: Story): Boolean {
        val storyId: String? = story.id()
        if (storyId == null) {
            return false
        }
         val bookmarkEntity: BookmarkEntity? = database?.bookmarkDao()?.getBookmark(storyId)
        return bookmarkEntity != null
    }

}
