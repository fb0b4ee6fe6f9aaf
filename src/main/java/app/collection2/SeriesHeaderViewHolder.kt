/*
 * Fills one series header row in a RecyclerView: title, first author, description, cover image, a
 * five-star rating breakdown, and the Read Now and Write Review buttons. bind() is the entry
 * point. It fills most views at once, then calls loadRatings(), which parses rating JSON saved in
 * preferences into the rating fields and redraws them through updateRatingViews(). It also starts
 * a background query for this series' latest reading progress; the result is posted back to the
 * main thread into readProgress and storyList, which the Read Now handler passes to openStories().
 * articleId and subscriptions hold per-bind state, so a rebound holder ignores late results from
 * an earlier bind.
 */
package app.collection2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.ReadSeriesEntity
import app.state.RequestParams
import app.text.setResizableText
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.stories.StoryStack
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.Gson
import io.reactivex.Observable
import series.rating.SeriesRatingBottomSheet
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.math.roundToInt

/**
 * ViewHolder for a series header item
 * Will be bound with heading text and button click events
 */
class SeriesHeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Built once in init from the CDN name stored in preferences; bind() sets width 500 and
     * progressive loading on it before each cover image load.
     */
    private val imageUrlBuilder: ImageUrlBuilder2
    /**
     * Set on every bind; loadRatings() reads preferences through it, and the Write Review handler
     * casts it to AppCompatActivity.
     */
    private var context: Context? = null

    /**
     * The rating fields keep their values across binds, because loadRatings() only overwrites what
     * it can parse. A star ratio whose key is missing keeps the value from an earlier bind.
     */
    private var averageRating: Double = 0.0
    private var totalRatings: Long = 0
    /**
     * Star ratios are fractions, shown as percentages by updateRatingViews(); 0.456 becomes 46%.
     */
    private var starRatio1: Float = 0.0f
    private var starRatio2: Float = 0.0f
    private var starRatio3: Float = 0.0f
    private var starRatio4: Float = 0.0f
    private var starRatio5: Float = 0.0f
    /**
     * Index in the bind's story list of the story that matches the saved progress.
     */
    private var continueReadPosition: Int = 0
    /**
     * Latest saved progress for the series; its storyScrollY is handed to the story pager and is
     * reset to 0 when the next story is chosen.
     */
    private var readProgress: ReadSeriesEntity? = null

    private val ivCollectionWrapper =
        view.findViewById<SimpleDraweeView>(R.id.vip_series_header_cover_image)
    private val titleText = view.findViewById<TextView>(R.id.vip_series_tv_title)
    private val authorText = view.findViewById<TextView>(R.id.vip_series_tv_author)
    private val ratingBar = view.findViewById<RatingBar>(R.id.vip_series_rating_bar)
    private val averageRatingText = view.findViewById<TextView>(R.id.vip_series_average_rating)
    private val tvseriesDesc = view.findViewById<TextView>(R.id.vip_series_tv_description)
    private val ratingTotalText = view.findViewById<TextView>(R.id.vip_series_rating_total)
    private val readNowButton = view.findViewById<TextView>(R.id.vip_series_read_now)
    private val writeReviewButton = view.findViewById<TextView>(R.id.vip_series_tv_write_review)
    private val ratingContentLayout = view.findViewById<ConstraintLayout>(R.id.rating_content_layout)
    private val descriptionContainer =
        view.findViewById<ConstraintLayout>(R.id.series_description_container)
    private val ratingPercent1 = view.findViewById<TextView>(R.id.vip_series_tv_rating_percent1)
    private val ratingPercent2 = view.findViewById<TextView>(R.id.vip_series_tv_rating_percent2)
    private val ratingPercent3 = view.findViewById<TextView>(R.id.vip_series_tv_rating_percent3)
    private val ratingPercent4 = view.findViewById<TextView>(R.id.vip_series_tv_rating_percent4)
    private val ratingPercent5 = view.findViewById<TextView>(R.id.vip_series_tv_rating_percent5)
    private val progressBar1 = view.findViewById<ProgressBar>(R.id.vip_series_progressbar1)
    private val progressBar2 = view.findViewById<ProgressBar>(R.id.vip_series_progressbar2)
    private val progressBar3 = view.findViewById<ProgressBar>(R.id.vip_series_progressbar3)
    private val progressBar4 = view.findViewById<ProgressBar>(R.id.vip_series_progressbar4)
    private val progressBar5 = view.findViewById<ProgressBar>(R.id.vip_series_progressbar5)
    private val overallRatingCountText =
        view.findViewById<TextView>(R.id.vip_series_tv_overall_rating_count)
    private val totalRatingCountText =
        view.findViewById<TextView>(R.id.vip_series_tv_total_rating_count)
    private val overallRatingLayout =
        view.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
            R.id.overall_collection_rating
        )
    private val loadingProgressBar =
        view.findViewById<ProgressBar>(R.id.loading_progressBar)
    private val viewAllReviewsButton =
        view.findViewById<TextView>(R.id.vip_series_view_all_reviews)

    /**
     * Cleared at the start of each bind, which disposes the previous bind's database query.
     */
    private val subscriptions = CompositeDisposable()
    private var database: AppDatabase? = null

    /**
     * Current series id. The posted progress callback compares against it, and it is passed to the
     * rating sheet and the story pager.
     */
    private var articleId: String = ""
    /**
     * Holds the one story chosen from reading progress. While it is empty, Read Now falls back to
     * the full list given to bind().
     */
    private var storyList: ArrayList<Story> = arrayListOf()

    init {
        val cdnName =
            LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnName).build()
        database = AppDatabase.getOrCreateDatabase(view.context)

    }

    /**
     * Binds the view according to [metaData] and [title]
     */
    fun bind(
        context: Context?,
        isFree: Boolean?,
        title: String?,
        colDetails: AssociatedMetadata?,
        metaData: Metadata?,
        listner: View.OnClickListener,
        authorDetails: List<Author>?, storyList: ArrayList<Story>?,
        seriesId: String?,
        homeNavigator: HomeNavigator?
    ) {
        // Must be an AppCompatActivity for the Write Review click to work, since the handler casts
        // it.
        this.context = context
        subscriptions.clear()
        imageUrlBuilder.setWidth(500).setProgressive(true)

        // Both tags record the adapter position at bind time, not at click time.
        readNowButton.tag = adapterPosition
        writeReviewButton.tag = adapterPosition
        // Hidden until loadRatings() finishes, on either its success or its failure path.
        overallRatingLayout?.visibility = View.GONE
        titleText.text = title
        // seriesId must not be null; the !! throws otherwise.
        articleId = seriesId!!
        authorText.text = ""
        // A snapshot body takes the place of the meta description
        if (!metaData?.snapshot?.snapshotBody().isNullOrEmpty()) {
            // This mutates the caller's Metadata object, so the cleared description stays cleared
            // if the same object is bound again.
            metaData?.metadescription = ""
        }
        // Order: meta description, then the snapshot body converted from HTML, else the container
        // is hidden. Because of the clearing above, the first branch only runs when there is no
        // snapshot body.
        if (!metaData?.metadescription.isNullOrEmpty()) {
            tvseriesDesc.text = metaData?.metadescription
            descriptionContainer.visibility = View.VISIBLE
            tvseriesDesc.setResizableText(metaData?.metadescription!!, 5, true)
        } else if (!metaData?.snapshot?.snapshotBody().isNullOrEmpty()) {
            val snapshotBody = metaData?.snapshot?.snapshotBody()
            if (!snapshotBody.isNullOrEmpty()) {
                descriptionContainer.visibility = View.VISIBLE
                // toString() drops the HTML formatting spans, so only plain text reaches
                // setResizableText.
                val metaDes = HtmlCompat.fromHtml(
                    snapshotBody,
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                ).toString()
                tvseriesDesc.text = metaDes
                tvseriesDesc.setResizableText(metaDes, 5, true)
            } else descriptionContainer.visibility = View.GONE
        } else {
            tvseriesDesc.text = ""
            descriptionContainer.visibility = View.GONE
        }

        // Draws the rating fields as they stand, zeros or values from an earlier bind, before
        // loadRatings() replaces them.
        updateRatingViews()
        bindAuthors(authorDetails)
        val userDetail = RequestParams.userDetail
        logeExt("USer id ==== ${userDetail?.userId}")
        loadRatings()

        // Restores the reading progress of this series from the local database
        subscriptions.add(
            Observable.fromCallable {
                database = AppDatabase.getOrCreateDatabase(tvseriesDesc.context)
                var readListFromDB = database?.getSeriesDao()?.getAll()
                logeExt("Series read list === ${readListFromDB?.size}====${readListFromDB}")
                readListFromDB = database?.getSeriesDao()?.getByCollectionId(seriesId)
                // When there is no saved progress, nothing is posted, and the button text and
                // storyList are left as they are.
                var latestProgress = database?.getSeriesDao()?.findLatestByCollectionId(seriesId)
                logeExt("Series read list === ${readListFromDB?.size}====${latestProgress}")
                if (latestProgress != null) view.post {
                    // The holder may have been rebound to another series before this runs, so a
                    // stale result is dropped.
                    if (articleId != seriesId) return@post
                    readProgress = latestProgress
                    this.storyList.clear()
                    if (storyList != null) {
                        for (i in 0 until storyList.size) {
                            val story = storyList[i]
                            if (story.id == readProgress?.storyId) {
                                // Example with 4 stories and progress on index 1. At 40%, story 1
                                // is kept with its scroll. At 100%, story 2 is chosen with scroll
                                // 0. If the match is index 3 at 100%, story 3 is chosen again with
                                // scroll 0. Above 100%, nothing is added. A null percentage
                                // throws.
                                val readPercentage = readProgress?.readPercentage?.toInt()!!
                                if (readPercentage <= 100) {
                                    continueReadPosition = i
                                    if (readPercentage < 100) {
                                        this.storyList.add(story)
                                    } else if (readPercentage == 100) {
                                        if ((continueReadPosition + 1) < storyList.size) {
                                            this.storyList.add(storyList[continueReadPosition + 1]!!)
                                            readProgress?.storyScrollY = 0L
                                        } else {
                                            this.storyList.add(storyList[continueReadPosition]!!)
                                            readProgress?.storyScrollY = 0L
                                        }
                                    }
                                }
                                // Set whenever a matching story is found, whatever the percentage.
                                readNowButton.text = "Continue Reading"
                            }
                            logeExt("Series continue to read pos === $continueReadPosition")
                        }
                    }
                }
            }.subscribeOn(Schedulers.io()).subscribe()
        )

        val model = ImageSourceDataModel()

        // An alternative image URL wins. Otherwise the S3 key goes through the URL builder, and
        // with neither set the placeholder drawable is shown.
        if (!TextUtils.isEmpty(metaData?.alternativeimageurl))
            ivCollectionWrapper?.setImageURI(metaData?.alternativeimageurl)
        else {
            if (!TextUtils.isEmpty(metaData?.coverImage?.coverImageS3Key)) {
                model.sourceUrl = metaData?.coverImage?.coverImageS3Key
                model.metaData = metaData?.coverImage?.coverImageMetadata
                model.isEnabled =
                    imageUrlBuilder.isEnabledFor(metaData?.coverImage?.coverImageS3Key!!)
                AppUtils.loadCollectionImage(imageUrlBuilder, model, ivCollectionWrapper)
            } else ivCollectionWrapper?.setActualImageResource(R.drawable.placeholder)
        }

        writeReviewButton?.setOnClickListener {
            var ratingFragment = SeriesRatingBottomSheet()
            // The cast fails if the context passed to bind() is null or is not an
            // AppCompatActivity.
            var fragmentManager = (context as AppCompatActivity).supportFragmentManager
            val bundle = Bundle()
            bundle.putString("coverimageurl", metaData?.coverImage?.coverImageS3Key)
            bundle.putString("alternateimageurl", metaData?.alternativeimageurl)
            bundle.putString("seriesname", title)
            bundle.putParcelable("imagemetadata", metaData?.coverImage?.coverImageMetadata)
            // These bundle keys are what SeriesRatingBottomSheet.newInstance receives; articleId
            // is the series id from this bind.
            bundle.putString("articleId", articleId)
            ratingFragment = SeriesRatingBottomSheet.newInstance(bundle)
            fragmentManager?.let { ratingFragment.show(it, ratingFragment.tag) }
        }



        // Uses the progress-chosen story with its saved scroll if one exists. Otherwise it opens
        // the full list from bind() with the saved scroll, or 0.
        readNowButton.setOnClickListener {
            println("VIP series Read now is clicked === ${storyList?.size}")
            if (!this.storyList.isNullOrEmpty())
                openStories(
                    this.storyList,
                    readProgress?.storyScrollY ?: 0L
                )
            else openStories(storyList, readProgress?.storyScrollY ?: 0L)
        }
    }

    /**
     * The first story's template decides the screen. "visual-story" opens WebStoriesActivity with
     * that story's URL and its JSON; anything else opens StoryPagerActivity at position 0 with the
     * given scroll offset.
     */
    fun openStories(storyList: ArrayList<Story>?, scrollY: Long) {
        // An empty list opens nothing.
        if (storyList?.isEmpty() == true) return
        if (storyList?.get(0)?.template.equals("visual-story")) {
            var currentStory = storyList!![0]
            val intent =
                Intent(view.context, WebStoriesActivity::class.java)
            // A WebStoriesActivity instance is created here only to read its extra key names.
            intent.putExtra(WebStoriesActivity().pageTitleKey, "")
            intent.putExtra(WebStoriesActivity().pageUrlKey, currentStory.storyUrl)
            intent.putExtra(
                WebStoriesActivity().currentStoryKey,
                Gson().toJson(currentStory)
            )
            view.context.startActivity(intent)
        } else {
            var intent = Intent(view.context, StoryPagerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("spa_args_story_position", 0)
            bundle.putLong("spa_args_scrolly_pos", scrollY)
            bundle.putString(
                "spa_args_page_from",
                readNowButton.context?.let {
                    AppUtils.getStringPref(
                        it, "PreviousScreenName"
                    )
                }
            )
            // The story list goes to the pager through StoryStack.stack rather than inside the
            // intent.
            StoryStack.stack.push(storyList)

            intent.putExtra("story_pager_activity_bundle", bundle)
            bundle.putString("spa_args_collection_id", articleId)
            view.context.startActivity(intent)
        }
    }

    fun bindAuthors(list: List<Author?>?) {
        // Only the first author's name is shown. A null or empty list clears
        // the text.
        authorText.text = if (!list.isNullOrEmpty()) list[0]?.name ?: "" else ""
    }

    /**
     * Fills both rating areas from the fields. An average of 4.3 is shown as "4.3" in two views,
     * and 1234 ratings as "( 1234 Ratings )" in two views. Each ratio is multiplied by 100 and
     * rounded for its bar and its percent label.
     */
    fun updateRatingViews() {
        averageRatingText.text = averageRating.toString()
        ratingTotalText.text = "( ${totalRatings.toDouble().roundToInt()} Ratings )"
        overallRatingCountText.text = averageRating.toString()
        totalRatingCountText.text = "( ${totalRatings.toDouble().roundToInt()} Ratings )"
        progressBar1.progress = (starRatio1 * 100).roundToInt()
        progressBar2.progress = (starRatio2 * 100).roundToInt()
        progressBar3.progress = (starRatio3 * 100).roundToInt()
        progressBar4.progress = (starRatio4 * 100).roundToInt()
        progressBar5.progress = (starRatio5 * 100).roundToInt()
        ratingPercent1.text = "${(starRatio1 * 100).roundToInt()}%"
        ratingPercent2.text = "${(starRatio2 * 100).roundToInt()}%"
        ratingPercent3.text = "${(starRatio3 * 100).roundToInt()}%"
        ratingPercent4.text = "${(starRatio4 * 100).roundToInt()}%"
        ratingPercent5.text = "${(starRatio5 * 100).roundToInt()}%"
    }

    /**
     * Parses the JSON saved under "collection_rating_json". JsonObject.get returns null for a
     * missing key, so a missing or mistyped required field throws and ends in the catch block.
     */
    private fun loadRatings() {
        try {
            val ratingJson =
                context?.let { AppUtils.getStringPref(it, "collection_rating_json") }
            val ratingData: JsonObject? = JsonParser().parse(ratingJson)
                .asJsonObject
            if (ratingData != null) {
                val articleId = ratingData.get("articleID").asString
                val articleTitle = ratingData.get("articleTitle").asString
                averageRating = ratingData.get("averageRating").asDouble
                averageRating = String.format(Locale.US, "%.1f", averageRating).toDouble()
                totalRatings = ratingData.get("totalRating").asLong
                context?.let {
                    // The user's own rating is copied into the "userRating" long preference.
                    AppUtils.putLongPref(
                        it, "userRating", ratingData.get("userRating").asLong
                    )
                }
                val overallRating = ratingData.get("overallRating").asJsonObject
                val ratings = ratingData.get("ratings").asJsonObject
                // The keys "1" to "5" map to star ratios; a key that is absent leaves its field
                // unchanged.
                if (ratings != null) {
                    if (ratings.has("1")) starRatio1 = ratings.get("1").asFloat
                    if (ratings.has("2")) starRatio2 = ratings.get("2").asFloat
                    if (ratings.has("3")) starRatio3 = ratings.get("3").asFloat
                    if (ratings.has("4")) starRatio4 = ratings.get("4").asFloat
                    if (ratings.has("5")) starRatio5 = ratings.get("5").asFloat
                }
                if (ratings != null) {
                    updateRatingViews()
                    overallRatingLayout.visibility = View.VISIBLE
                    loadingProgressBar.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // On failure the rating views are still redrawn and shown, using whatever values the
            // fields already hold.
            updateRatingViews()
            overallRatingLayout.visibility = View.VISIBLE
            loadingProgressBar.visibility = View.GONE
        }
    }

}
