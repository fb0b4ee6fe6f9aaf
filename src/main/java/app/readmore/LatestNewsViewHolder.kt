/*
 * Binds one Story to a row of a latest-news RecyclerView list: headline, category, premium, video
 * and live badges, relative publish time, hero image, separator line and the click handlers for
 * the row, share and bookmark icons. bindStory must run before any tap on the row, because it
 * stores currentStory, creates the ShareHelper2 and resets isBookmarked. A bookmark tap flips
 * isBookmarked and the icon on the main thread, then inserts or deletes a BookmarkEntity in
 * AppDatabase on an RxJava io thread. A share tap waits 500 ms through UiDispatcher, shares the
 * story and then logs analytics for it.
 */
package app.readmore

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.ShareHelper2
import analytics.TrackType
import analytics.trackEvent
import converters.DateConverter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Date
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Views are looked up once, when the holder is built; RecyclerView reuses the holder, so bindStory
 * sets their state again for each story it is given.
 */
class LatestNewsViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
    private val context: Context = view.context
    /**
     * Built once per holder from the CDN image name in LocalPreferenceManager; bindStory sets
     * width and progressive on this same instance before each image load.
     */
    private var imageUrlBuilder: ImageUrlBuilder2 = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")).build()
    /**
     * Replaced on every bind, so a share tap always shares the story that was bound last.
     */
    private var shareHelper: ShareHelper2? = null;

    private var currentStory: Story? = null
    /**
     * A local flag only: bindStory sets it to false and shows the unselected icon without reading
     * the database, and only toggleBookmark changes it afterwards.
     */
    private var isBookmarked = false

    private val heroImage = view.findViewById<SimpleDraweeView>(R.id.latest_news_first_story_item_iv_hero_icon)
    private val firstStoryContainer: ConstraintLayout = view.findViewById(R.id.latest_news_first_story_cv_main_container)
    private val storyContainer: ConstraintLayout = view.findViewById(R.id.latest_news_story_cv_main_container)
    private val titleView: TextView = view.findViewById(R.id.latest_news_first_story_title)
    private val categoryView: TextView = view.findViewById(R.id.latest_news_first_story_category_tv)
    private val shareIcon: ImageView = view.findViewById(R.id.latest_news_first_story_share_icon)
    private val premiumIcon: ImageView = view.findViewById(R.id.latest_news_story_first_item_premium_start_icon)
    private val videoIcon = view.findViewById<ImageView>(R.id.latest_news_story_first_item_iv_video)
    private val publishedTimeView: TextView = view.findViewById(R.id.latest_news_story_first_item_last_published_time)
    private val bookmarkIcon = view.findViewById<ImageView>(R.id.latest_news_first_story_bookmark_icon)
    private val liveLayoutContainer: LinearLayout = view.findViewById(R.id.live_layout_container)
    private val liveGifView: ImageView = view.findViewById(R.id.img_live_gif)
    private val horizontalLineView: TextView = view.findViewById(R.id.tv_horizontal_line)

    /**
     * Holds the save subscriptions started by bookmark taps.
     */
    private val disposables = CompositeDisposable()

    private var database: AppDatabase? = null

    init {
        // The database handle is fetched once per holder; the bookmark writes reach it through
        // safe calls, so a null handle skips the write.
        database = AppDatabase.getOrCreateDatabase(context);
    }

    /**
     * The position goes into the tags of the row, the title and the first-story container, so one
     * shared listener can tell which item was tapped; outerslug decides whether the time and
     * category show, and itemCount decides whether the separator shows.
     */
    fun bindStory(collectionItem: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener?, position: Int, outerslug: String, itemCount: Int) {
        currentStory = collectionItem
        isBookmarked = false
        bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        storyContainer.tag = position
        firstStoryContainer.tag = position
        titleView.tag = position
        storyContainer.setOnClickListener(listener)
        titleView.setOnClickListener(listener)
        firstStoryContainer.setOnClickListener(listener)
        // The alternative home headline is used when it is non-null and non-empty; otherwise the
        // story's own headline is shown.
        var headline = collectionItem.alternative?.home?.default?.headline
        logdExt("=== Latest news  story === ${currentStory?.id} == =${headline} == =${outerslug}")
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }


        // The premium badge shows only when access is exactly "subscription"; null or empty access
        // hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE;
        } else {
            premiumIcon.visibility = View.GONE;
        }

        var tempate = collectionItem.template()

        // The relative time text is written only when lastPublishedAt is positive and outerslug
        // equals the app_latest_news string.
        if (currentStory?.lastPublishedAt!! > 0 && !outerslug.isEmpty()) {
            if (outerslug == publishedTimeView.context?.getString(R.string.app_latest_news)) {
                var publishTimeStamp = currentStory?.lastPublishedAt
                publishedTimeView.text = AppUtils().timeAgoShort(publishTimeStamp!!, publishedTimeView.context!!)
            }
        }


        // The live layout with its animated GIF shows only when the template is non-empty and the
        // story is a live blog; in that branch the publish time visibility is left as it is.
        if (!TextUtils.isEmpty(tempate)) {
            if (collectionItem.isLiveBlogTemplate) {
                liveLayoutContainer.visibility = View.VISIBLE
                Glide.with(liveLayoutContainer.context)
                        .asGif()
                        .load(R.drawable.live)
                        .into(liveGifView);
            } else {
                publishedTimeView.visibility = View.VISIBLE;
                liveLayoutContainer.visibility = View.GONE
            }
        } else {
            publishedTimeView.visibility = View.VISIBLE;
            liveLayoutContainer.visibility = View.GONE;
        }

        // For example, with itemCount 10 the row at position 9 hides its separator, and rows 0 to
        // 8 show it.
        if (position == itemCount - 1) {
            AppUtils.setVisibility(horizontalLineView, View.GONE);
        } else {
            AppUtils.setVisibility(horizontalLineView, View.VISIBLE);
        }

        shareHelper = ShareHelper2(context, currentStory!!)
        // The first section's display name is used as the category, or an empty text when there
        // are no sections.
        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections.get(0).displayName
        } else {
            categoryView.text = ""
        }

        if (!outerslug.isEmpty()) {
            // The category is shown only inside the latest news list
            if (outerslug == publishedTimeView.context!!.getString(R.string.app_latest_news)) {
                categoryView.setVisibility(View.VISIBLE);
            } else
                categoryView.setVisibility(View.GONE);
        } else
            categoryView.setVisibility(View.GONE);


        // These settings are made on the shared builder and stay in place for later binds.
        imageUrlBuilder.setWidth(500)
                .setProgressive(true)

        val sourceDataModel = ImageSourceDataModel()
        val alternative = collectionItem.alternative
        // Image sources are tried in order: the alternative home hero key, then the story's own
        // hero key, then the placeholder drawable.
        var heroImageS3Key = alternative?.home?.default?.heroImage?.heroImageS3Key


        if (!TextUtils.isEmpty(heroImageS3Key)) {
            sourceDataModel.sourceUrl = heroImageS3Key
            sourceDataModel.metaData = alternative?.home?.default?.heroImage?.heroImageMetadata
            // The enabled flag is asked of the builder for the same key that is loaded.
            sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            sourceDataModel.metaData = collectionItem.heroImageMeta()
            sourceDataModel.isEnabled = imageUrlBuilder.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrlBuilder, sourceDataModel, heroImage)
        } else {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }


        if (collectionItem.sections != null && collectionItem.sections.size > 0) {
            categoryView.text = collectionItem.sections.get(0).displayName
        }

        // The video icon shows only when the template equals "video".
        if (collectionItem.template == "video") {
            videoIcon?.visibility = View.VISIBLE;
        } else
            videoIcon?.visibility = View.GONE;


        // Both listeners capture this bind's collectionItem, and the next bind replaces them.
        bookmarkIcon.setOnClickListener {
            toggleBookmark(collectionItem)
        }

        shareIcon.setOnClickListener {
            // The share runs 500 ms after the tap, and "Others" is logged as the share medium.
            UiDispatcher.schedule({
                shareHelper?.shareText()
                sendShareEvent("Others")
            }, 500)
        }
    }

    /**
     * The choice between delete and save rests on isBookmarked, which is reset to false on each bind
     * and is set here on the main thread when a tap is handled.
     */
    private fun toggleBookmark(story: Story) {
        // The current time is turned into a Date through DateConverter and stamped on the bookmark
        // entity.
        val currentDate: Date = DateConverter().fromTimestamp(Calendar.getInstance().getTimeInMillis()) as Date
        val authorName: String
        // The author is the first author's name when the list is non-empty, else authorName when
        // it is not empty, else "".
        var authorCount = story.authors.size
        if (authorCount > 0) authorName = story.authors()?.get(0)?.getName()!!
        else if (!TextUtils.isEmpty(story.authorName)) authorName = story.authorName!!
        else authorName = ""

        // This is the same "subscription" rule as the premium badge; it is stored on the entity as
        // "true" or "false".
        val isPremiumStory: Boolean = !TextUtils.isEmpty(story.access) && story.access.equals("subscription")
        // A saved story is removed from the bookmarks, otherwise it is saved
        if (isBookmarked) {
            // isBookmarked and the icon switch to unselected right away, before deleteBookmark runs.
            isBookmarked = false
            // The delete runs on an io thread, its result is ignored, and subscribe is given no
            // error handler.
            Observable.fromCallable {
                deleteBookmark(story, authorName, currentDate, isPremiumStory)
            }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected);
        } else {
            // Saving is passed to disposables, while deleting above is not. isBookmarked, the toast
            // and selected icon are set before saveBookmark runs.
            isBookmarked = true
            disposables.add(
                    Observable.fromCallable { saveBookmark(story, authorName, currentDate, isPremiumStory) }
                            .subscribeOn(Schedulers.io())
                            .subscribe()
            )
            AppUtils.showToast("Added to My Bookmarks", context);
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected);

        }
    }


    /**
     * The entity carries the slug, headline, author, the story's own hero key, the date, the id,
     * the premium flag as a string and two empty strings, and is handed to the DAO's delete.
     */
    private fun deleteBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        val bookmarks = arrayOfNulls<BookmarkEntity>(1)
        bookmarks[0] = BookmarkEntity(
                updatedStory.slug as String,
                updatedStory.headline, authorName,
                updatedStory.heroImageS3Key,
                currentDate, updatedStory.id() as String, isPremiumStory.toString(),
                "",
                "")

        // requireNoNulls passes because slot 0 was just filled; the array is spread into the DAO's
        // vararg.
        database?.bookmarkDao()?.delete(*bookmarks.requireNoNulls())
    }

    private fun saveBookmark(updatedStory: Story, authorName: String, currentDate: Date, isPremiumStory: Boolean) {
        val bookmarks = arrayOfNulls<BookmarkEntity>(1)
        // Unlike deleteBookmark, this prefers the alternative home hero key and falls back to the
        // story key only when it is null, so an empty alternative key is kept.
        var heroImageS3Key = updatedStory?.alternative?.home?.default?.heroImage?.heroImageS3Key
        if (heroImageS3Key == null) {
            heroImageS3Key = updatedStory.heroImageS3Key
        }
        // The slug and id are cast with as String, so a null value makes the cast throw inside the
        // io callable.
        bookmarks[0] = BookmarkEntity(updatedStory.slug as String, updatedStory.headline, authorName, heroImageS3Key, currentDate, updatedStory.id() as String, isPremiumStory.toString(), "", "")

        database?.bookmarkDao()?.insert(*bookmarks.requireNoNulls())
    }

    private fun sendShareEvent(shareMedium: String) {
        // Nothing is logged when no story has been bound.
        currentStory?.let {
            val bundle = Bundle()
            bundle.putString("action", "TapShare")
            bundle.putString("ShareMedium", shareMedium)
            // The article id key is added to the bundle only after trackEvent is called; the
            // bundle is then passed to logFirebaseEvent under "TapShare".
            trackEvent(context, TrackType.EVENT, "[NewsArticle] ", bundle, currentStory?.id()!!)
            bundle.putString(AppConstants.articleIdKey, currentStory!!.id)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapShare", bundle)
        }
    }
}
