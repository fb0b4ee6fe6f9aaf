/*
 * Fills one story header view: headline, subheadline, updated time or live badge, hero image with
 * a full-screen preview, contributor rows, review rating, a banner ad, an episode picker and audio
 * player controls. The constructor looks up every view once, starts the ad load when allowed and
 * builds the episode spinner; bind() then fills the views for a story and ends by running
 * bindReview, bindAudio and wiring the player buttons. Template checks read the storyTemplate
 * passed to the constructor, except audio eligibility, which reads the story's own template. The
 * autoPlayEnabled, audioPlaying and resumeAfterPause flags are set through public setters and read
 * by the spinner and play-button handlers. eventTracker holds the pending audio-eligibility
 * subscription, so each new audio check first drops the one before it.
 */
package app.story.holders

import analytics.AppUtils
import analytics.HomeNavigator
import analytics.OnPositionListener
import analytics.isNetworkAvailable
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.adapters.SpinnerItemAdapter
import app.adapters.StoryAdapter2
import app.adapters.StoryListener
import app.state.RequestParams
import app.state.UiDispatcher
import app.ui.fragments.AuthorProfileFragment
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.AdView
import com.garvefen.R
import com.garvefen.oxygen.models.StoryElementList
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.utils.widgets.CustomRatingBar
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.ImagePreviewActivity
import com.garvefen.vikatan.utils.widgets.AuthorLayout
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import com.garvefen.vikatan.utils.widgets.SocialShareWidget
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import java.io.IOException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.runOnUiThread

/**
 * The navigator, template, episode list, row position and full-width flag are fixed per holder, so
 * bind() cannot change which template rules apply.
 */
class StoryInfoViewHolder(
    itemView: View,
    navigator: HomeNavigator?,
    storyTemplate: String?,
    list: List<String>?,
    episodeListener: OnPositionListener?,
    position: Int,
    fullWidth: Boolean,
    clickListener: StoryAdapter2.ItemClickListener,
    itemClickListener: StoryListener
) :
    CdnImageViewHolder(itemView) {
    /**
     * Notified after a contributor row click has started navigation to the author profile.
     */
    private val parentClickListener: StoryAdapter2.ItemClickListener
    /**
     * Receives the zero-based episode index chosen in the spinner.
     */
    private val episodeListener: OnPositionListener?
    private var episodeTitles: ArrayList<String>?
    private val storyTemplate: String?
    private val navigator: HomeNavigator?
    private val context: Context
    private val resources: Resources
    /**
     * Starts true so the first spinner callback, caused by setSelection(0) in init, is swallowed
     * rather than treated as a user pick.
     */
    private var autoPlayEnabled: Boolean
    /**
     * One more than the constructor position; it is only handed to SpinnerItemAdapter.
     */
    private val episodeOffset: Int
    private val fullWidth: Boolean
    /**
     * Set true when play is pressed from the idle state or through setAudioPlaying; the play
     * handler reads it to choose between onStoryAction and a toggle.
     */
    private var audioPlaying: kotlin.Boolean = false
    /**
     * Set from outside and cleared the first time the play button takes the toggle branch, so it
     * affects one click at most.
     */
    private var resumeAfterPause: kotlin.Boolean = false
    private val parentItemClickListener: StoryListener
    /**
     * Holds at most one audio-eligibility subscription at a time, because loadAudio clears it
     * before adding a new one.
     */
    private val eventTracker: CompositeDisposable = CompositeDisposable()
    private var socialShareWidget: SocialShareWidget? = null
    private var titleView: TextView? = null
    private var updatedDateView: TextView? = null
    private var heroImageView: SimpleDraweeView? = null
    private var heroCaptionView: TextView? = null
    private var authorLayout: AuthorLayout? = null
    /**
     * Non-null and looked up in init, so bind() sets its visibility without a null check.
     */
    private var subHeadlineLayout: LinearLayout
    private var liveUpdateLayout: RelativeLayout
    private var authorContainer: ConstraintLayout? = null
    private var episodeSpinnerLayout: RelativeLayout
    private var episodeSpinner: AppCompatSpinner
    private var reviewHeroImageView: SimpleDraweeView? = null
    private var reviewLayout: LinearLayout? = null
    private var reviewTitleView: TextView? = null
    private var ratingBar: CustomRatingBar? = null
    private var subHeadlineView: TextView? = null
    private var adView: AdView? = null
    private var roundImageView: ImageView? = null
    private var playerView: PlayerControlView? = null

    // Audio is offered only for text or syndicated stories published after the cutoff time
    private fun isAudioEligible(story: Story): Boolean {
        // Stays false unless both tests below pass.
        var isAudioEligibility = false
        try {
            // The template match ignores case, so "Text" also qualifies. publishedAt must be
            // strictly greater than the constant, so a story published exactly at it gets no
            // audio.
            if ((story.template.equals(
                    "text",
                    true
                ) || story.template.equals("syndicated", true)
                        ) && story.publishedAt > 1680393599000L
            ) isAudioEligibility = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return isAudioEligibility
    }

    init {
        // The safe cast leaves episodeTitles null when the list is null or is not an ArrayList,
        // which hides the spinner below. When the cast succeeds, it refers to the same list object
        // that was passed in, so the insertion at index 0 below changes the caller's list too.
        episodeTitles = list as? ArrayList<String>
        this.episodeListener = episodeListener
        this.storyTemplate = storyTemplate
        parentClickListener = clickListener
        this.navigator = navigator
        context = itemView.context
        resources = itemView.context.resources
        autoPlayEnabled = true
        // Example: a holder created for position 2 passes 3 to the spinner adapter.
        episodeOffset = position + 1
        this.fullWidth = fullWidth
        parentItemClickListener = itemClickListener

        socialShareWidget = itemView.findViewById(R.id.top_social_share_widget)
        titleView = itemView.findViewById(R.id.story_info_view_title_tv)
        updatedDateView = itemView.findViewById(R.id.story_info_view_updated_date_tv)
        heroImageView = itemView.findViewById(R.id.story_info_hero_image_view)
        heroCaptionView = itemView.findViewById(R.id.story_info_hero_image_view_caption)
        authorLayout = itemView.findViewById(R.id.story_contributor_view_holder_flow_layout)
        subHeadlineLayout = itemView.findViewById(R.id.story_info_sub_headline_layout)
        liveUpdateLayout = itemView.findViewById(R.id.story_info_view_live_update)
        authorContainer =
            itemView.findViewById(R.id.story_element_author_view_holder_main_container)
        episodeSpinnerLayout = itemView.findViewById(R.id.episode_spinner_layout)
        episodeSpinner = itemView.findViewById(R.id.story_episode_spinner)
        reviewHeroImageView =
            itemView.findViewById(R.id.story_info_hero_image_view_with_review)
        reviewLayout = itemView.findViewById(R.id.story_info_movie_review_layout)
        reviewTitleView = itemView.findViewById(R.id.story_info_movie_review_title_tv)
        ratingBar = itemView.findViewById(R.id.story_info_movie_rating_bar)
        subHeadlineView = itemView.findViewById(R.id.story_info_sub_headline_tv)
        adView = itemView.findViewById(R.id.fragment_story_detail_pager_medium_rectangle_adview)
        roundImageView = itemView.findViewById(R.id.iv_roundview)
        playerView = itemView.findViewById(R.id.playerView)
        // The ad loads only when the network is up and AppUtils allows ads for this width.
        // Otherwise loadAd is never called for this holder.
        if (isNetworkAvailable(itemView.context)) {
            if (AppUtils().shouldShowAds(context, fullWidth)) {
                loadAd()
            }
        }
        if (!episodeTitles.isNullOrEmpty()) {
            episodeSpinnerLayout.visibility = View.VISIBLE
            // A default entry goes in at index 0, so spinner position p stands for episode p - 1
            // in the original list.
            episodeTitles?.add(0, context.getString(R.string.default_Content_episode))
            episodeSpinner.adapter =
                SpinnerItemAdapter(context, episodeTitles!!, episodeOffset)
            // Selecting index 0 here fires onItemSelected once while autoPlayEnabled is still
            // true. That first call only clears the flag.
            episodeSpinner.setSelection(0)
            episodeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Once the flag is cleared, position 0 just keeps it false, and a position
                    // above 0 reports position - 1. Example: picking spinner row 3 calls
                    // onPosition(2).
                    if (!isAutoPlayEnabled()) {
                        if (position > 0) {
                            val listener = getEpisodeListener()
                            listener?.onPosition(position - 1)
                        } else {
                            setAutoPlayEnabled(false)
                        }
                    } else {
                        // This branch runs only while the flag is still true, so the first
                        // selection event is consumed without reaching the listener.
                        setAutoPlayEnabled(false)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } else {
            episodeSpinnerLayout.visibility = View.GONE
        }
        heroCaptionView?.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }

    private fun bindHeroImage(story: Story) {
        // With no hero key, the image view shrinks to a 50dp transparent strip and the caption is
        // hidden.
        if (!TextUtils.isEmpty(story.heroImageS3Key())) {
            // A template that is null or empty, or one of the six listed (compared
            // case-sensitively), loads the hero image. Any other template hides the image and
            // caption.
            if (!TextUtils.isEmpty(storyTemplate) && !storyTemplate.equals(
                    "text"
                ) && !storyTemplate.equals(
                    "visual-story"
                ) && !storyTemplate.equals(
                    "explainer"
                ) && !storyTemplate.equals(
                    "syndicated"
                ) && !storyTemplate.equals(
                    "listicle"
                ) && !storyTemplate.equals("live-blog")
            ) {
                heroImageView?.setVisibility(View.GONE)
                heroCaptionView?.setVisibility(View.GONE)
            } else {
                loadHeroImage(heroImageView, story)
            }
        } else {
            // Only the height is changed. The view keeps whatever width its layout gives it.
            heroImageView?.layoutParams?.height = resources.getDimension(R.dimen.size_50dp).toInt()
            heroImageView?.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.transparent
                )
            )
            heroCaptionView?.setVisibility(View.GONE)
        }
    }

    private fun bindHeroCaption(caption: String?) {
        // A null caption hides the caption view. An empty string is still set as text and leaves
        // the visibility as bind() set it.
        if (caption != null) {
            heroCaptionView?.setText(caption)
        } else {
            heroCaptionView?.setVisibility(View.GONE)
        }
    }

    private fun loadHeroImage(heroImageView: SimpleDraweeView?, story: Story) {
        // Height is set to 0 so the 16:9 ratio applied through authorContainer's ConstraintSet
        // computes the height from the width. The ratio only works if the view is a child of
        // authorContainer.
        val layoutParams = heroImageView?.getLayoutParams()
        if (layoutParams != null) {
            layoutParams.height = 0
        }
        val constraintSet = ConstraintSet()
        constraintSet.clone(authorContainer)
        // The !! throws when the passed view is null. Callers pass heroImageView or
        // reviewHeroImageView, which may be null if the layout lacks them.
        constraintSet.setDimensionRatio(heroImageView!!.getId(), "16:9")
        constraintSet.applyTo(authorContainer)
        // imageHelper is set to width 720 without cropping before isEnabledFor and
        // loadCollectionImage read it for this key.
        imageHelper.setWidth(720).setCrop(false).build()
        val imageSourceDataModel = ImageSourceDataModel()
        imageSourceDataModel.setSourceUrl(story.heroImageS3Key)
        imageSourceDataModel.setMetaData(story.heroImageMeta())
        imageSourceDataModel.setEnabled(imageHelper.isEnabledFor(story.heroImageS3Key!!))
        AppUtils.loadCollectionImage(imageHelper, imageSourceDataModel, heroImageView)
        heroImageView.setOnClickListener {
            // The work is scheduled through UiDispatcher rather than run inside the click
            // callback. It throws if the story has no image element list.
            UiDispatcher.schedule({
                val storyElementList = StoryElementList()
                storyElementList.mItems = story.allImageElements!!
                storyElementList.mSelectedItem = 0
                val photoElements: List<StoryElement>? = storyElementList.mItems
                // Page indices start at 1 and rise in list order, so three images get 1, 2 and 3,
                // while mSelectedItem stays 0.
                var pageIndex = 1
                if (photoElements != null) {
                    for (photoElement in photoElements) {
                        photoElement.pageIndex = pageIndex++
                    }
                }
                val intent = Intent(context, ImagePreviewActivity::class.java)
                intent.putExtra("PHOTOS_LIST", storyElementList)
                intent.putExtra("album_story_id", story.id)
                intent.putExtra(
                    "photos_list_size",
                    storyElementList.mItems.size
                )
                context.startActivity(intent)
            })
        }
    }

    private fun bindAuthors(authors: List<Author>) {
        if (authors.size > 0) {
            authorLayout?.setVisibility(View.VISIBLE)
            // Rows left over from an earlier bind of this holder are removed first. Without this,
            // contributors would pile up on each rebind.
            authorLayout?.removeAllViews()
            for (author in authors) {
                // Authors rejected by shouldShowContributor get no row. If all are rejected, the
                // layout stays visible but empty.
                if (AppUtils().shouldShowContributor(author.contributorRole?.name)) {
                    val authorLayoutRow: FrameLayout =
                        LayoutInflater.from(context).inflate(
                            R.layout.contributor_item_layout,
                            authorLayout,
                            false
                        ) as FrameLayout
                    val authorNameTextView =
                        authorLayoutRow.findViewById<TextView>(
                            R.id.contributor_name
                        )
                    authorNameTextView.text = author.name
                    // A missing or empty role name falls back to the icon for "author" in the
                    // current template.
                    val drawable: Drawable? = if (!TextUtils.isEmpty(author.contributorRole?.name)) {
                        ContextCompat.getDrawable(
                            context,
                            AppUtils().contributorIcon(author.contributorRole?.name, storyTemplate)
                        )
                    } else {
                        ContextCompat.getDrawable(
                            context,
                            AppUtils().contributorIcon("author", storyTemplate)
                        )
                    }
                    authorNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                    )
                    if (!storyTemplate.equals(
                            "photo-album"
                        ) && !storyTemplate.equals(
                            "video"
                        )
                    ) {
                        authorNameTextView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorAccent
                            )
                        )
                    } else {
                        authorNameTextView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.colorAccent
                            )
                        )
                    }
                    // Resolves the theme's selectable background so the name shows touch feedback.
                    val value = TypedValue()
                    context.getTheme()
                        .resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    authorNameTextView.setBackgroundResource(value.resourceId)
                    authorLayoutRow.setOnClickListener {
                        // Author profile navigation uses the "slide_left" animation name. The
                        // parent click listener is notified after replaceFragment has been
                        // requested.
                        UiDispatcher.schedule({
                            val fragment = AuthorProfileFragment.newInstance(author)
                            navigator?.replaceFragment(
                                fragment,
                                fragment.screenName,
                                "slide_left"
                            )
                            parentClickListener.onItemClick()
                        })
                    }
                    authorLayout?.addView(authorLayoutRow)
                }
            }
        } else {
            authorLayout?.setVisibility(View.GONE)
        }
    }

    private fun bindReview(story: Story) {
        // Only the "review" template shows the review image and rating. Every other template hides
        // both.
        if (storyTemplate.equals("review")) {
            if (!TextUtils.isEmpty(story.heroImageS3Key())) {
                reviewHeroImageView?.setVisibility(View.VISIBLE)
                loadHeroImage(reviewHeroImageView, story)
            } else {
                // Without a hero key, the placeholder is set but the view's visibility is left
                // unchanged.
                reviewHeroImageView?.setActualImageResource(R.drawable.ic_big_placeholder)
            }
            // The rating layout shows whenever reviewRating exists. The score is set only for a
            // non-empty value, and a value that is not a number makes toFloat throw.
            if (story.storyMetaData?.reviewRating != null) {
                reviewLayout?.setVisibility(View.VISIBLE)
                val rating = story.storyMetaData?.reviewRating?.value()
                if (!TextUtils.isEmpty(rating)) {
                    ratingBar?.setScore(rating?.toFloat()!!)
                }
                reviewTitleView?.setText(story.storyMetaData?.reviewTitle)
            } else {
                reviewLayout?.setVisibility(View.GONE)
            }
        } else {
            reviewHeroImageView?.setVisibility(View.GONE)
            reviewLayout?.setVisibility(View.GONE)
        }
    }

    fun bindAudio(story: Story) {
        // When offline, the pending eligibility check is cancelled so a late result cannot show
        // the player again, and the player is hidden.
        if (isNetworkAvailable(itemView.context)) {
            loadAudio(story)
        } else {
            eventTracker.clear()
            playerView?.visibility = View.GONE
        }
    }

    /**
     * Used by the Glide load in bind() to animate the live badge.
     */
    fun getRoundImageView(): ImageView? = roundImageView

    fun getEpisodeListener(): OnPositionListener? = episodeListener

    fun isAutoPlayEnabled(): Boolean = autoPlayEnabled

    fun getPlayerView(): PlayerControlView? = playerView

    fun loadAudio(story: Story) {
        try {
            // Clearing first drops any check still running for a story this holder showed earlier,
            // so only the latest story's result can change the player.
            eventTracker.clear()
            // Eligibility is computed on the io scheduler and handled on the main thread.
            eventTracker.add(Observable.fromCallable { isAudioEligible(story) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isaudioshow ->
                    try {
                        val audioBaseUrl = AppUtils.getStringPref(
                            itemView.context!!,
                            "audio_base_url"
                        )
                        // The player needs three things: the story must be eligible, and the
                        // "audio_base_url" preference must be non-null and non-empty. If any is
                        // missing, the player is hidden.
                        if (isaudioshow && audioBaseUrl != null && audioBaseUrl.length != 0) {
                            // Subscription stories for users whose userType is not "P" show the
                            // player only for userType "T". Any other type has it hidden.
                            if (RequestParams.userDetail.userType != "P" && !TextUtils.isEmpty(
                                    story.access
                                ) && story.access == "subscription"
                            ) {
                                itemView.context?.let { uiContext ->
                                    uiContext.runOnUiThread {
                                        // onStoryClick is called only on the branches that make
                                        // the player visible.
                                        if (RequestParams.userDetail.userType == "T") {
                                            getPlayerView()?.setVisibility(View.VISIBLE)
                                            parentItemClickListener.onStoryClick(story)
                                        } else {
                                            getPlayerView()?.setVisibility(View.GONE)
                                        }
                                    }
                                }
                            } else {
                                logdExt("===isaudioshow +" + storyTemplate)
                                itemView.context?.let { uiContext ->
                                    uiContext.runOnUiThread {
                                        // Non-subscription stories, or users whose type is "P",
                                        // get the player for every template except "cartoon".
                                        if (storyTemplate.equals("cartoon")) {
                                            logdExt("===isaudioshow +if")
                                            getPlayerView()?.setVisibility(View.GONE)
                                        } else {
                                            logdExt("===isaudioshow +else")
                                            getPlayerView()?.setVisibility(View.VISIBLE)
                                            parentItemClickListener.onStoryClick(story)
                                        }
                                    }
                                }
                            }
                        } else {
                            getPlayerView()?.setVisibility(View.GONE)
                            logdExt("===Audio:Exo player Audio url is invalid")
                        }
                    } catch (e: Exception) {
                        // Exceptions from the preference read or the view updates are logged and
                        // swallowed, so the player keeps its previous visibility.
                        logdExt("===Audio:Exo player visible excpetion == $e")
                    }
                }
            )
        } catch (e: Exception) {
            logdExt("===Audio:Exo player visible excpetion == $e")
        }
    }

    fun isAudioPlaying(): Boolean = audioPlaying

    /**
     * The listener is attached before loadAd so the view turns visible only when an ad actually
     * arrives. Otherwise it keeps its layout visibility.
     */
    fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        if (adView != null) {
            adView?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    if (adView != null) adView?.setVisibility(View.VISIBLE)
                }
            })
        }
        if (adView != null) {
            adView?.loadAd(adRequest)
        }
    }

    fun setResumeAfterPause(resume: kotlin.Boolean) {
        resumeAfterPause = resume
    }

    fun setAudioPlaying(playing: kotlin.Boolean) {
        this.audioPlaying = playing
    }

    fun setAutoPlayEnabled(autoPlayEnabled: Boolean) {
        this.autoPlayEnabled = autoPlayEnabled
    }

    fun bind(story: Story, hideDetails: Boolean) {
        // Runs before any template check. The story id is stored as the player's tag, so outside
        // code can match a player view to its story.
        socialShareWidget?.bind(story, story.template, parentItemClickListener, false, true)
        playerView?.tag = story.id
        // An empty headline leaves the title text as it was, which on a reused holder may be the
        // previous story's headline.
        if (!TextUtils.isEmpty(story.headline)) {
            titleView?.text = story.headline
        }
        // Cartoon, photo-album and photo templates never show a subheadline. Other templates show
        // it only when the story has one. The hideDetails block below overrides these choices.
        if (storyTemplate.equals(
                "cartoon"
            ) || storyTemplate.equals(
                "photo-album"
            ) || storyTemplate.equals("photo")
        ) {
            subHeadlineView?.visibility = View.GONE
            subHeadlineLayout.visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(story.subHeadLine)) {
                subHeadlineView?.visibility = View.VISIBLE
                subHeadlineLayout.visibility = View.VISIBLE
                subHeadlineView?.text = story.subHeadLine
            } else {
                subHeadlineView?.visibility = View.GONE
                subHeadlineLayout.visibility = View.GONE
            }
        }

        logdExt("StoryTemplate  =" + storyTemplate)
        if (!(storyTemplate.equals(
                "photo-album"
            ) || storyTemplate.equals("video"))
        ) {
            titleView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
            subHeadlineView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
            updatedDateView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
        } else {
            titleView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
            subHeadlineView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
            updatedDateView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorAccent
                )
            )
        }
        // Live blogs swap the updated-time label for the live layout and play the animated dot GIF
        // in roundImageView.
        if (storyTemplate.equals("live-blog")) {
            liveUpdateLayout.visibility = View.VISIBLE
            updatedDateView?.visibility = View.GONE
            val viewContext = roundImageView?.context
            if (viewContext != null) {
                viewContext.runOnUiThread {
                    // Both !! throw if roundImageView is gone, but this line only runs after its
                    // context was found non-null.
                    Glide.with(getRoundImageView()?.context!!)!!.asGif()
                        .load(R.drawable.live_dot_animation)
                        .into(getRoundImageView()!!)
                }
            }
        } else {
            liveUpdateLayout.visibility = View.GONE
            // A lastPublishedAt of 0 makes the date INVISIBLE, which keeps its space, rather than
            // GONE.
            if (story.lastPublishedAt() != 0L) {
                updatedDateView?.text = AppUtils().timeAgo(story.lastPublishedAt(), context)
                updatedDateView?.visibility = View.VISIBLE
            } else {
                updatedDateView?.visibility = View.INVISIBLE
            }
        }
        // hideDetails hides the headline block, hero image and authors, and skips binding them.
        // Review, audio and player controls are still bound below.
        if (hideDetails) {
            titleView?.visibility = View.GONE
            subHeadlineView?.visibility = View.GONE
            subHeadlineLayout.visibility = View.GONE
            heroImageView?.visibility = View.GONE
            heroCaptionView?.visibility = View.GONE
            authorLayout?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
            // This runs after the subheadline checks above. When details are shown, the
            // subheadline text view is visible whenever the story has a subheadline, and its
            // layout also follows the template.
            subHeadlineView?.visibility =
                if (TextUtils.isEmpty(story.subHeadLine)) View.GONE else View.VISIBLE
            // Hero image and caption are shown except for cartoon, video, photo-album and photo
            // templates. bindHeroImage and bindHeroCaption can still hide them again.
            if (!(storyTemplate.equals(
                    "cartoon"
                ) || storyTemplate.equals(
                    "video"
                ) || storyTemplate.equals(
                    "photo-album"
                ) || storyTemplate.equals("photo"))
            ) {
                heroImageView?.visibility = View.VISIBLE
                heroCaptionView?.visibility = View.VISIBLE
                subHeadlineLayout.visibility =
                    if (TextUtils.isEmpty(story.subHeadLine)) View.GONE else View.VISIBLE
            } else {
                subHeadlineLayout.visibility = View.GONE
                heroImageView?.visibility = View.GONE
                heroCaptionView?.visibility = View.GONE
            }
            bindHeroImage(story)
            bindHeroCaption(story.heroImageCaption)
            val authors = story.authors()
            bindAuthors(authors)
        }
        // Both run whatever hideDetails is. bindAudio may start an asynchronous check that changes
        // the player visibility later.
        bindReview(story)
        bindAudio(story)
        // Listeners are replaced on each bind, so every click acts on the most recently bound
        // story.
        playerView?.findViewById<ImageView>(R.id.exo_play)?.setOnClickListener(View.OnClickListener {
            val state = playerView?.getPlayer()?.getPlaybackState()
            logdExt("===== player state ====" + state + " ")
            // playback state 1 is the idle state
            if (playerView?.getPlayer()?.getPlaybackState() == Player.STATE_IDLE) {
                // From idle, the flag is set and the parent gets the state to start playback.
                audioPlaying = true
                parentItemClickListener.onStoryAction(
                    story,
                    playerView?.getPlayer()?.getPlaybackState()
                )
            } else if (audioPlaying || resumeAfterPause) {
                resumeAfterPause = false
                parentItemClickListener.onStoryToggle(
                    false,
                    playerView?.getPlayer()?.getPlaybackState(),
                    story
                )
            } else {
                parentItemClickListener.onStoryToggle(
                    true,
                    playerView?.getPlayer()?.getPlaybackState(),
                    story
                )
            }
            // The state is read again after the callbacks, so the log shows any change they made.
            println("Audio player state ==== " + playerView?.getPlayer()?.getPlaybackState())
        })
        // Declared outside the click listener so its value carries over between speed-button
        // clicks. It is overwritten by the player's current speed whenever a player exists.
        var playbackSpeed: Float = 1.0f
        playerView?.findViewById<ImageView>(R.id.iv_speed_play_btn)
            ?.setOnClickListener(View.OnClickListener {
                try {
                    val exoPlayer: Player? = playerView?.getPlayer()
                    val parameters: PlaybackParameters? = exoPlayer?.getPlaybackParameters()
                    val speed = parameters?.speed
                    playbackSpeed = speed ?: playbackSpeed
                    // Speeds cycle 1.0 → 1.2 → 1.5 → 1.0, with the button icon changed at each
                    // step. With no player, speed is null and the else branch resets to 1.0.
                    if (speed == 1.0f) {
                        playbackSpeed += 0.2f
                        val drawable =
                            ContextCompat.getDrawable(
                                itemView.context, R.drawable.ic_twox
                            )
                        playerView?.findViewById<ImageView>(R.id.iv_speed_play_btn)
                            ?.setImageDrawable(drawable)
                    } else if (speed == 1.2f) {
                        // 1.2 plus 0.3 gives 1.5. Any speed other than exactly 1.0 or 1.2,
                        // including 1.5, falls through to the reset.
                        playbackSpeed += 0.3f
                        val drawable =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_threex
                            )
                        playerView?.findViewById<ImageView>(R.id.iv_speed_play_btn)
                            ?.setImageDrawable(drawable)
                    } else {
                        playbackSpeed = 1.0f
                        val drawable =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_onex
                            )
                        playerView?.findViewById<ImageView>(R.id.iv_speed_play_btn)
                            ?.setImageDrawable(drawable)
                    }
                    // On the null-player path this call is skipped by the safe call, so only the
                    // icon changes.
                    playerView?.getPlayer()?.setPlaybackParameters(PlaybackParameters(playbackSpeed))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        playerView?.findViewById<ImageView>(R.id.exo_pause)
            ?.setOnClickListener(View.OnClickListener {
                // isPlaying is read only for the log. The pause button always sends
                // onStoryToggle(true, …) whatever the player state.
                val isPlaying: kotlin.Boolean? = playerView?.getPlayer()?.isPlaying()
                logdExt("Exo player pause  ===" + isPlaying)
                val playerState = playerView?.getPlayer()?.getPlaybackState()
                parentItemClickListener.onStoryToggle(true, playerState, story)
            })
    }
}
