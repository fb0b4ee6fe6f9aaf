/*
 * Shows one story as a row with a left image. bind fills the title, category, premium and video
 * markers, the hero image and the background, and wires the row, bookmark and share clicks. The
 * bookmarked field is shared by two methods: bind loads it from the bookmark table on an io
 * thread, and toggleBookmark flips it at once and then writes an insert or delete on an io thread.
 * The story field records the last bound story, so a late lookup is applied only if it still
 * matches, and shareStory logs against it.
 */
package app.ui.viewholder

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.sections.SectionMeta
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import converters.DateConverter
import java.util.Calendar
import java.util.Date
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class LeftImageNewStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Built once per holder from the image name stored under SP_CDN_IMAGE_NAME. bind sets it to
     * width 500 and enables it on every call before loading the hero image.
     */
    private var imageUrlBuilder: ImageUrlBuilder2
    private val heroImage: SimpleDraweeView
    private val mainContainer: ConstraintLayout
    private var titleText: TextView
    private var categoryText: TextView
    private val shareIcon: ImageView
    private val premiumIcon: ImageView
    private val videoIcon: ImageView
    private val bookmarkIcon: ImageView
    /**
     * Mirrors the stored bookmark for the bound story. The lookup in bind sets it, and
     * toggleBookmark flips it before its write has finished.
     */
    private var bookmarked = false
    private val shareButton: ImageView
    private var storyActions: ShareHelper2? = null
    /**
     * Story from the latest bind, compared by reference in the lookup callback. It is null until
     * the first bind, and shareStory logs nothing while it is null.
     */
    private var story: Story? = null
    private val appContext: Context
    /**
     * Opened in init with the view's context. When it is null, lookups report not bookmarked and
     * the bookmark writes do nothing.
     */
    private var database: AppDatabase?

    init {
        val localPreferenceManager = LocalPreferenceManager.getInstance(view.context)
        val imageName = localPreferenceManager.getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(imageName).build()
        heroImage = view.findViewById(R.id.left_image_new_story_iv_hero_icon)
        mainContainer = view.findViewById(R.id.left_image_new_story_cv_main_container)
        titleText = view.findViewById(R.id.left_image_new_story_title_tv_title)
        categoryText = view.findViewById(R.id.left_image_new_story_category_tv)
        shareIcon = view.findViewById(R.id.left_image_new_story_share_icon)
        premiumIcon = view.findViewById(R.id.left_image_new_story_premium_start_icon)
        videoIcon = view.findViewById(R.id.right_image_child_row_iv_video)
        bookmarkIcon = view.findViewById(R.id.left_image_new_story_bookmark_icon)
        shareButton = view.findViewById(R.id.left_image_new_story_share_icon)
        appContext = view.context
        database = AppDatabase.getOrCreateDatabase(view.context)
    }

    /**
     * Sends the share analytics for the bound story with the given medium. The article id key is
     * put into the bundle only after trackEvent has been called with it, just before the Firebase
     * event is logged.
     */
    private fun shareStory(medium: String) {
        if (story != null) {
            val params = Bundle()
            params.putString("action", "TapShare")
            params.putString("ShareMedium", medium)
            trackEvent(appContext, TrackingSource.EVENT, "[NewsArticle] ", params, story?.id()!!)
            params.putString(AppConstants.getArticleIdKey(), story!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", params)
        }
    }

    private fun toggleBookmark(story: Story) {
        val converter = DateConverter()
        val timeStamp = converter.toDate(Calendar.getInstance().timeInMillis) as Date
        // The first author's name wins, otherwise authorName; a null chosen name becomes empty.
        val author = if (story.authors.size > 0) story.authors().get(0).name ?: "" else story.authorName ?: ""
        var isPremiumStory = false
        // Premium is true only for access exactly "subscription", and it is stored in the entity
        // as the string "true" or "false".
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            isPremiumStory = true
        }
        // The icon and bookmarked change right away on the main thread, before the block runs.
        if (bookmarked) {
            bookmarked = false
            // This subscription is not added to disposables, so clear in a later bind does not
            // stop a pending delete or insert.
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(
                    BookmarkEntity(
                        story.slug as String,
                        story.headline,
                        author,
                        story.heroImageS3Key,
                        timeStamp,
                        story.id() as String,
                        isPremiumStory.toString() + "",
                        "",""
                    )
                )
                // fromCallable must yield a non-null value, and the dao call can give null through
                // the safe calls, so Unit is returned instead.
                Unit
            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else {
            bookmarked = true
            Observable.fromCallable {
                    // The alternative home hero key is stored when present, and the story's own
                    // key otherwise. The delete branch above uses only the story's own key.
                    var heroImage =
                        story?.alternative?.home?.default?.heroImage?.heroImageS3Key
                    if (heroImage == null) heroImage = story.heroImageS3Key
                    database?.bookmarkDao()
                        ?.insert(
                            BookmarkEntity(
                                story.slug as String,
                                story.headline,
                                author,
                                heroImage, timeStamp,
                                story.id() as String,
                                isPremiumStory.toString() + "",
                                "",""
                            )
                        )
                    Unit
                }.subscribeOn(Schedulers.io()).subscribe()
            AppUtils.showToast("Added to My Bookmarks", appContext)
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }

    /**
     * Holds the bookmark lookup started by the current bind. bind clears it first, which disposes
     * the previous story's pending lookup.
     */
    private val disposables = CompositeDisposable()
    private fun updateBookmarkIcon() {
        try {
            if (bookmarked) {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_selected)
            } else {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_dark_unselected)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Queries the dao synchronously, so it is called only inside bind's io block. A null story, id
     * or database gives false.
     */
    private fun isBookmarked(story: Story?): Boolean {
        val id = story?.id()
        val entity = if (story == null || id == null) null else database?.bookmarkDao()?.findById(id)
        return entity != null
    }

    fun bind(collectionItem: Story, metaData: AssociatedMetadata?, listener: View.OnClickListener) {
        // Disposing stops the earlier lookup from going on. A post that lookup already queued is
        // still filtered out by the story check further down.
        disposables.clear()
        this.story = collectionItem
        storyActions = ShareHelper2(appContext, collectionItem)
        mainContainer.setOnClickListener(listener)
        mainContainer.tag = adapterPosition
        val headline = collectionItem.alternative?.home?.default?.headline
        // The elvis operator binds before >, so a null alternative headline counts as length 0.
        // For example, null or "" falls back to the story's own headline.
        if (headline?.length ?: 0 > 0) {
            titleText?.text = headline
        } else {
            titleText?.text = collectionItem.headline
        }

        if (!TextUtils.isEmpty(collectionItem?.access) && collectionItem?.access == "subscription") {
            premiumIcon?.visibility = View.VISIBLE
        } else premiumIcon?.visibility = View.GONE

        // Only the first section's display name is used. When there are no sections, categoryText
        // is not changed.
        if (collectionItem?.sections?.size ?: 0 > 0) {
            categoryText?.text = collectionItem.sections[0].displayName
        }
        imageUrlBuilder.setWidth(500).setEnabled(true)
        val data = ImageSourceDataModel()
        // Prefer the alternative hero image, then the story's own, else the placeholder
        val referece = collectionItem?.alternative
        val heroUrl = collectionItem?.alternative?.home?.default?.heroImage?.heroImageS3Key
        // heroUrl is non-null past this check, because TextUtils.isEmpty returns true for null;
        // the !! below depends on that.
        if (referece != null && !TextUtils.isEmpty(heroUrl)) {
            data.sourceUrl = heroUrl
            data.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            data.enabled = imageUrlBuilder.isEnabledFor(heroUrl!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, data, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            data.sourceUrl = collectionItem.heroImageS3Key
            data.metaData = collectionItem.heroImageMeta()
            data.enabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, data, heroImage)
        } else {
            heroImage.setActualImageResource(R.drawable.placeholder)
        }
        val sections: List<SectionMeta>? = collectionItem?.sections
        if ((sections?.size ?: 0) > 0) categoryText.text = collectionItem.sections?.get(0)?.displayName

        // The bookmark state is read from the database in this block and the icon refreshed on the
        // main thread if the row still shows this story; the disposable is kept in disposables.
        val bookmarkDisposable = Observable.fromCallable {
            val isStoryBookmarked = isBookmarked(collectionItem)
            bookmarkIcon.post {
                if (story === collectionItem) {
                    bookmarked = isStoryBookmarked
                    updateBookmarkIcon()
                }
            }
        }.subscribeOn(Schedulers.io()).subscribe()

        disposables.add(bookmarkDisposable)
        if (collectionItem?.template == "video") videoIcon?.visibility =
            View.VISIBLE else videoIcon?.visibility = View.GONE

        bookmarkIcon.setOnClickListener {
            toggleBookmark(collectionItem)
        }

        shareButton.setOnClickListener {
            // After the 500 delay passed to UiDispatcher, the share text is offered first, and
            // then the "Others" analytics event is logged.
            UiDispatcher.getInstance().schedule({ storyActions?.shareText(); shareStory("Others") }, 500)
        }
        // equals on a nullable String returns false for null, so missing metadata or a missing
        // theme uses vip_page_bg_color. Only "dark" gets colorAccent.
        if (metaData?.associatedMetadataTheme.equals("dark")) mainContainer.setBackgroundColor(
            ContextCompat.getColor(
                mainContainer.context, R.color.colorAccent
            )
        ) else mainContainer.setBackgroundColor(
            ContextCompat.getColor(
                mainContainer.context, R.color.vip_page_bg_color
            )
        )
    }
}
