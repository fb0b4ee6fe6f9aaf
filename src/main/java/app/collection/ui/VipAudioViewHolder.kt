/*
 * Binds one audio series card in a RecyclerView: title, author, duration, cover image and a
 * read-now button whose icon and label depend on playback, access and saved progress. bind fills
 * the views at once, then reads the series' saved progress from AppDatabase on an IO thread and
 * sets the button label on the main thread. That background step fills episodeIndex, readPercent,
 * readProgress and continueReadStories, which the click handler reads when tapped. A tap either
 * calls the PaymentClickListener or goes through startAudioPlayer, which pushes the story list
 * onto StoryStack and opens AudioPlayerActivity.
 */
package app.collection.ui

import analytics.AppUtils
import analytics.HomeNavigator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.progress.PlayedSeriesEntity
import app.state.RequestParams
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.stories.StoryStack
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.runOnUiThread

class VipAudioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var context: Context? = null
    /**
     * 1-based number of the story matched by the saved progress row, or 0 when nothing matched;
     * drives the label and getEpisodeIndex.
     */
    private var episodeIndex: Int = 0
    /**
     * Latest saved progress row for this collection; its storyScrollY is passed to the player as
     * the start position.
     */
    private var readProgress: PlayedSeriesEntity? = null
    private var paymentListener: PaymentClickListener? = null
    private var hasAccess: Boolean = false
    /**
     * Played percentage of the matched story, truncated to Int; 0 when no story matched, null when
     * the row has no percentage, which the label treats like partial progress.
     */
    private var readPercent: Int? = 0;
    fun getEpisodeIndex(): Int {
        return episodeIndex
    }

    private val imageLoader:ImageUrlBuilder2

    init {
        // Built once per holder from the CDN name in preferences; bind then sets width 500 and
        // caching on it each time.
        imageLoader= ImageUrlBuilder2(LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")).build()


    }

    private val coverImage: SimpleDraweeView =
        itemView.findViewById(R.id.vip_audio_header_cover_image)
    private val titleView: TextView = itemView.findViewById(R.id.vip_audio_tv_title)
    private val authorView: TextView = itemView.findViewById(R.id.vip_audio_tv_author)
    private val readNowLayout: RelativeLayout =
        itemView.findViewById(R.id.rl_vip_audio_read_now)
    private val readNowTextView: TextView = itemView.findViewById(R.id.tv_vip_audio_read_now)
    private val readNowIcon: ImageView = itemView.findViewById(R.id.iv_vip_audio_read_now)
    private val durationView: TextView= itemView.findViewById(R.id.vip_audio_total_durtion)
    /**
     * Each bind adds one progress subscription here.
     */
    private val disposables = CompositeDisposable()
    private var database = AppDatabase.getOrCreateDatabase(itemView.context)
    private var collectionId: String = ""
    /**
     * Story to resume from, or the one after a finished story; one entry per story whose id
     * matches the saved row, and clicks read only index 0.
     */
    private val continueReadStories: ArrayList<Story> = ArrayList()


    /**
     * Throws if collectionId is null and, through setAuthorName, if authors is null.
     */
    fun bind(
        context: Context?,
        isFree: Boolean?,
        collectionName: String?,
        associatedMetadata: AssociatedMetadata?,
        metadata: Metadata?,
        listner: View.OnClickListener,
        authors: List<Author>?,
        stories: ArrayList<Story>?,
        collectionId: String?,
        homeNavigator: HomeNavigator?,
        mlistenerpaymentclick: PaymentClickListener?,
        hasAccess: Boolean,
        isPlaying: Boolean?,
        collectionSlug: String?
    ) {
        logeExt("===outcollectionslug" + collectionSlug)
        logeExt("===outcollectionname" + collectionName)
        // Collection id stored in preferences; matching it against this card's id decides whether
        // the pause icon is shown. Null when context is null.
        val assetCollectionId: String? = context?.let { AppUtils.getStringPref(it, "collectionid") }
        this.context = context
        imageLoader.setWidth(500).setCacheEnabled(true)

        this.paymentListener = mlistenerpaymentclick
        this.hasAccess = hasAccess

        // Tag holds the adapter position as it was when bound.
        readNowLayout.tag = adapterPosition

        titleView.text = collectionName

        authorView.text = ""
        this.collectionId = collectionId!!

        // Clears the description on the caller's metadata object whenever a snapshot body exists,
        // so the branch below is taken in that case too.
        val body: String? = metadata?.snapshot?.snapshotBody()
        if (!body.isNullOrEmpty()) {
            metadata?.metadescription = ""
        }

        val metadescription = metadata?.metadescription
        if (metadescription.isNullOrEmpty()) {

            if (!metadata?.snapshot?.snapshotBody().isNullOrEmpty()) {
                val snapshot: String =
                    metadata?.snapshot?.snapshotBody()?.let {
                        if (!it.isNullOrEmpty()) {
                            HtmlCompat.fromHtml(
                                it,
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            ).toString()
                        } else {
                            " "
                        }

                    } ?: " "
            }

        }

        val iconContext = readNowIcon.context
        // Pause only when playback is on and this card's collection is the stored one; otherwise
        // play with access, cart without. runOnUiThread keeps each Glide call on the main thread.
        if (isPlaying == true && collectionId == assetCollectionId) {
            //Show as pause icon
            iconContext.runOnUiThread {
                Glide.with(readNowIcon.context).load(R.drawable.ic_pause)
                    .into(readNowIcon)
            }
        } else {
            if (hasAccess) {
                iconContext.runOnUiThread {
                    Glide.with(readNowIcon.context).load(R.drawable.ic_play_arrow_white)
                        .into(readNowIcon)
                }
            } else {
                iconContext.runOnUiThread {
                    Glide.with(readNowIcon.context).load(R.drawable.ic_shopping_cart_white)
                        .into(readNowIcon)
                }
            }
        }
        setAuthorName(authors)
        val userDetail = RequestParams.instance.userDetail
        logeExt("USer id ==== " + userDetail?.userId)

        metadata?.totalaudiolength?.let {
            durationView.text = AppUtils().formatDurationSeconds(it)
        }

        // A rebound holder starts from no progress, so a collection without saved progress shows
        // and plays none of the previous one's.
        episodeIndex = 0
        readPercent = 0
        readProgress = null
        continueReadStories.clear()
        // Reads the saved series progress off the main thread, then updates the read-now label.
        disposables.add(
            Observable.fromCallable<Unit> {
                database =
                    AppDatabase.getOrCreateDatabase(titleView.context)
                // These two queries feed only the log lines.
                val allProgress = database?.getReadProgressDao()?.getAll()
                logeExt("Series read list === " + allProgress?.size + "====" + allProgress)
                val seriesProgressList =
                    database?.getReadProgressDao()?.getAllBySeriesCollection(collectionId)
                val seriesProgress =
                    database?.getReadProgressDao()?.getLatestBySeriesCollection(collectionId)

                logeExt("Series read list === " + seriesProgressList?.size + "====" + seriesProgress)
                if (seriesProgress != null) {
                    readProgress = seriesProgress
                    // Emptied before refilling so a rebind does not keep the previous episode.
                    continueReadStories.clear()
                    stories?.let { storiesList ->
                        for (i in 0..(storiesList.size) - 1) {
                            // Example with 5 stories and the saved row on index 2: at 40%
                            // episodeIndex becomes 3 and stories[2] is queued; at 100%
                            // episodeIndex is 3 and stories[3] is queued. If the row is on index 4
                            // at 100%, episodeIndex is 5, equal to size, so stories[4] is queued
                            // again.
                            if (storiesList[i].id == readProgress?.storyId) {
                                readPercent = readProgress?.playedPercentage?.toInt()
                                // A percentage above 100 leaves episodeIndex at 0 and queues
                                // nothing.
                                if (readPercent!! <= 100) {
                                    episodeIndex = i + 1
                                    if (readPercent!! < 100) {
                                        continueReadStories.add(storiesList[i])
                                    } else {
                                        if (readPercent == 100) {
                                            // Because episodeIndex is already i + 1,
                                            // storiesList[episodeIndex] is the story right after
                                            // the finished one; after the last story, that story
                                            // itself starts again.
                                            if (episodeIndex < storiesList.size) {
                                                val storyy = storiesList[episodeIndex]
                                                continueReadStories.add(storyy)
                                                // Reset so the queued story starts from its
                                                // beginning rather than the finished story's
                                                // position.
                                                readProgress?.storyScrollY = 0
                                            }else{
                                                val storyy = storiesList[i]
                                                continueReadStories.add(storyy)
                                                readProgress?.storyScrollY = 0
                                            }
                                        }
                                    }

                                }
                            }
                            logeExt("Series continue to read pos === $episodeIndex")

                        }
                    }

                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    // Nonzero or null progress gives "Resume Episode" with a zero pad below 10,
                    // e.g. 3 gives "Resume Episode 03" and 12 gives "Resume Episode 12".
                    if (readPercent == null || readPercent != 0) {
                        if (episodeIndex < 10) {
                            readNowTextView.text = "Resume Episode 0" + episodeIndex
                        } else {
                            readNowTextView.text = "Resume Episode " + episodeIndex
                        }
                    } else {
                        if (episodeIndex == 0) {
                            // episodeIndex is 0 here, so concatenation yields "Play Episode 01".
                            readNowTextView.text = "Play Episode " + episodeIndex+"1"

                        } else {
                            readNowTextView.text = "Resume Episode 0" + episodeIndex
                        }
                    }

                }
        )
        val model = ImageSourceDataModel()
        // Cover source order: alternative URL, then the S3 key through imageLoader with its
        // metadata, then the placeholder drawable.
        if (!TextUtils.isEmpty(metadata?.alternativeimageurl)) {
            coverImage.setImageURI(metadata?.alternativeimageurl ?: null)
        } else if (!TextUtils.isEmpty(metadata?.coverImage?.coverImageS3Key)) {
            val url = metadata?.coverImage?.coverImageS3Key
            model.setSourceUrl(url)
            model.setMetaData(metadata?.coverImage?.coverImageMetadata)
            // Whether the loader handles this key is decided by imageLoader.isEnabledFor.
            model.setEnabled(imageLoader.isEnabledFor(metadata?.coverImage!!.coverImageS3Key!!))
            AppUtils.loadCollectionImage(imageLoader,model,coverImage)

        } else {
            coverImage.setActualImageResource(R.drawable.placeholder)
        }
        // Reads the holder fields at tap time, so a tap before the database read finishes sees the
        // reset values from this bind.
        readNowLayout.setOnClickListener { view: View ->
            println("VIP series Read now is clicked === " + stories?.size)
            val isUserLoggedIn = GarveFen.instance.isUserLoggedIn()
            // A logged-out user goes to payment with isAuthReq true and an empty URL; the holder's
            // position is used as the index into stories.
            if (!isUserLoggedIn) {
                paymentListener?.onPaymentClick(
                    this.collectionId,
                    stories?.get(position),
                    true,
                    metadata?.price,
                    metadata?.discounter_price,
                    ""
                )
            } else {
                // Without access, no queued story plays from index 0. A queued first story plays
                // from index 0 unless its access is "subscription"; every other case goes to
                // payment with the audiobook URL.
                if (!hasAccess) {
                    if (continueReadStories.isEmpty()) {
                        startAudioPlayer(
                            stories,
                            readProgress?.storyScrollY ?: 0,
                            0, hasAccess
                        )
                    } else {
                        val firstContinueReadStory: Story = continueReadStories[0]
                        val firstStory: Story? = stories?.get(0)
                        if (firstStory?.id == firstContinueReadStory.id) {
                            if (stories?.get(0)?.access != "subscription") {
                                startAudioPlayer(
                                    stories,
                                    readProgress?.storyScrollY ?: 0,
                                    0, hasAccess
                                )
                                return@setOnClickListener
                            }

                        }
                        paymentListener?.onPaymentClick(
                            this.collectionId,
                            stories?.get(position),
                            false,
                            metadata?.price,
                            metadata?.discounter_price,
                            AppUtils().audioBookUrl(
                                collectionSlug,
                                collectionId
                            )
                        )
                    }

                } else{
                    // With access, the queued story's index in stories is found and playback
                    // starts there at the saved position; storyPosition stays -1 if no id matches.
                    var storyPosition:Int = -1
                     if (continueReadStories.isNotEmpty()) {
                         val firstContinueReadStory: Story = continueReadStories[0]
                         if (!stories.isNullOrEmpty()) {
                             for (i in 0 until stories.size) {
                                 val storyBean = stories[i]
                                 if (storyBean.id.equals(firstContinueReadStory.id)) {
                                     storyPosition = i
                                     break
                                 }
                             }
                             startAudioPlayer(
                                 stories,
                                 readProgress?.storyScrollY ?: 0,
                                 storyPosition, hasAccess
                             )
                         }
                     }else{
                         // No saved progress: play from the first story at position 0; an empty or
                         // null list does nothing.
                         if (!stories.isNullOrEmpty()) {
                             startAudioPlayer(
                                 stories,
                                 0,
                                 0, hasAccess
                             )

                         }
                     }
                }
            }

        }
    }


    /**
     * The story list goes onto the StoryStack singleton before the activity starts; only position,
     * ids, access flag and play position go into the intent bundle.
     */
    fun startAudioPlayer(
        stories: ArrayList<Story>?,
        scrollPosition: Long,
        currentStoryPosition: Int,
        hasAccess: Boolean
    ) {
        val context = itemView.context
        val intent = Intent(context, AudioPlayerActivity::class.java)
        val arguments = Bundle()
        arguments.putInt("spa_args_story_position", currentStoryPosition)
        arguments.putString("spa_args_collection_id", collectionId)
        arguments.putString("uicomponent", "audiobook-cta")
        arguments.putBoolean("collection_access", hasAccess)
        // scrollPosition arrives as the saved storyScrollY or 0 and is sent as the play position.
        arguments.putLong("spa_args_play_pos", scrollPosition)

        val storyStack = StoryStack.getInstance()
        storyStack.push(stories)

        intent.putExtra("story_pager_activity_bundle", arguments)
        context.startActivity(intent)
    }

    /**
     * Shows the first author's name, or an empty string for an empty list; a null list or a null
     * first author or name throws through the !! operators.
     */
    fun setAuthorName(authors: List<Author>?) {
        var authorName: String? = null

        if (authors?.size!! > 0) {
            val author = authors[0]
            authorName = author!!.getName()!!
        } else {
            authorName = ""
        }

        authorView.text = authorName
    }

    /**
     * Payment callback: isAuthReq is true with an empty URL for logged-out users, and false with
     * the audiobook URL when the user lacks access.
     */
    interface PaymentClickListener {
        fun onPaymentClick(
            collectionId: String,
            story: Story?,
            isAuthReq: Boolean,
            originalPrice: String?,
            discountedPrice: String?,
            url: String
        )
    }

}
