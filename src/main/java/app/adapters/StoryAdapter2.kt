/*
 * Feeds a RecyclerView the rows of one story. A StoryPresenter built from the story's template
 * turns the story's elements into an indexed list, and the adapter maps each position to a view
 * type, a holder class and a bind call. initPresenter runs from the constructor: it picks the
 * presenter, inserts extra rows such as the header at index 0, an ad, a banner and trailing slots,
 * then signals the ReadyListener and subscribes to the app event bus. getItemViewType fixes the
 * types of the header and tail rows by their offset, onCreateViewHolder turns a type into a
 * holder, and onBindViewHolder binds by holder class and reports the element as seen to analytics.
 * When StoryPagerFragment.pageFrom is "FROM_GURUPEYARCHI", a different set of extra rows is used
 * and every type comes from the presenter.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Space
import io.reactivex.disposables.Disposable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.OnPositionListener
import analytics.inflateView
import analytics.isNetworkAvailable
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import app.models.AstroItemList
import app.story.holders.AlsoReadViewHolder
import app.story.holders.AnswerViewHolder
import app.story.holders.AttachmentViewHolder
import app.story.holders.BigFactViewHolder
import app.story.holders.BlockQuoteViewHolder
import app.story.holders.BlurbViewHolder
import app.story.holders.DailyMotionViewHolder
import app.story.holders.ElementStoryShareViewHolder
import app.story.holders.ElementStorySlideShowViewHolder
import app.story.holders.ElementStoryTweetViewHolder
import app.story.holders.ElementStoryYoutubeViewHolder
import app.story.holders.EmptyViewHolder
import app.story.holders.ImageElementHolder
import app.story.holders.JsEmbedViewHolder
import app.story.holders.ListicleViewHolder
import app.story.holders.NullViewHolder
import app.story.holders.PlaceholderHolder
import app.story.holders.PlaceholderViewHolder
import app.story.holders.QaElementHolder
import app.story.holders.QuoteElementHolder
import app.story.holders.ReferenceViewHolder
import app.story.holders.SoundCloudViewHolder
import app.story.holders.StoryInfoViewHolder
import app.story.holders.StoryMeTypeHolder
import app.story.holders.StoryQuestionViewHolder
import app.story.holders.StoryTextViewHolder
import app.story.holders.SummaryViewHolder
import app.story.holders.TableViewHolder
import app.story.holders.TimestampViewHolder
import app.story.holders.WebViewHolder
import app.ui.fragments.StoryPagerFragment
import app.ui.viewholder.AdViewHolder
import app.viewholder.LargeIconWithRightTitleViewHolder
import app.viewholder.ListingViewType
import app.viewholder.SocialShareViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.story.Card
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.models.storypresenter.StoryPresenter
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import org.jsoup.Jsoup

/**
 * Takes the story, its sibling stories, listeners and display flags. init copies them into fields
 * and then builds the presenter, so the adapter can count rows as soon as it is constructed.
 */
class StoryAdapter2(
    mContext: Context,
    story: Story?,
    storyConfig: HomeNavigator?,
    stories: ArrayList<Story>?,
    options: OnPositionListener?,
    mode: Int,
    enableExtras: Boolean,
    alsoReadClickListener: ItemClickListener,
    readyListener: ReadyListener?,
    hasSocialShare: Boolean,
    parentItemClickListener: StoryListener,
    activity: Activity,
    elementClickListener: StoryTextViewHolder.OnStoryLinkClickListener,
    youtubeClickListener: ElementStoryYoutubeViewHolder.FullscreenListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the flattened element list and the inserted binders. Every count, type and element
     * lookup goes through it, and most of them dereference it with !!, so initPresenter must have
     * set it before the list asks for rows.
     */
    private var presenter: StoryPresenter? = null
    /**
     * The last header holder created for view type 51. getInfoViewHolder hands it out, and it
     * stays null until a header row has been created.
     */
    private var infoViewHolder: StoryInfoViewHolder? = null
    private var story: Story?
    private var storyConfig: HomeNavigator?
    private val template: String?
    private var context: Context? = null
    private var stories: ArrayList<Story>? = null
    private val alsoReadClickListener: ItemClickListener
    private val readyListener: ReadyListener?
    private var mode = 0
    /**
     * The subscription to the app event bus. subscribeToEvents replaces it, and it is disposed
     * when the adapter leaves its RecyclerView.
     */
    private var eventsSubscription: Disposable? = null
    private var enableExtras = false
    private val hasSocialShare: Boolean
    private val parentItemClickListener: StoryListener
    private val activity: Activity
    private val elementClickListener: StoryTextViewHolder.OnStoryLinkClickListener
    private val youtubeClickListener: ElementStoryYoutubeViewHolder.FullscreenListener?
    private var parentAdapterPosition = 0
    /**
     * Set in initPresenter. It is true only when a context was present and the network was
     * available at that moment, which is exactly when the three extra tail rows were appended.
     */
    private var tailSlotsOnline = false
    private val options: OnPositionListener?

    interface ItemClickListener {
        fun onItemClick()
    }

    /**
     * Called at the end of every initPresenter run, including the one made from init. A listener
     * can therefore be called before the constructor has returned.
     */
    interface ReadyListener {
        fun onReady()
    }

    init {
        this.context = mContext
        this.story = story
        this.storyConfig = storyConfig
        this.stories = stories
        this.mode = mode
        this.enableExtras = enableExtras
        this.alsoReadClickListener = alsoReadClickListener
        this.readyListener = readyListener
        this.hasSocialShare = hasSocialShare
        this.parentItemClickListener = parentItemClickListener
        this.activity = activity
        this.elementClickListener = elementClickListener
        this.youtubeClickListener = youtubeClickListener
        this.options = options
        // Captured once from the constructor's story. It is null when no story is given, and later
        // changes to the story's template do not reach it.
        this.template = if (story != null) story.template() else null
        // Runs last in init because it reads context, template and readyListener, which must
        // already be assigned.
        initPresenter()
    }

    /**
     * Returns the headline of each sibling story in list order for the header holder. When there
     * are no siblings it returns null, so an empty list is never passed on.
     */
    private fun headlines(): ArrayList<String>? {
        if (stories != null && !stories!!.isEmpty()) {
            val headlines = ArrayList<String>()
            for (story in stories!!) {
                headlines.add(story.headline)
            }
            return headlines
        }
        return null
    }

    /**
     * Resolves the accent colour handed to most holders. onCreateViewHolder calls it for every new
     * holder.
     */
    private fun resolveAccentColor(context: Context): Int {
        val accent: Int
        if (!TextUtils.isEmpty(template)) {
            accent = if (template.equals("video")) {
                ContextCompat.getColor(context, R.color.colorAccent)
            } else if (template.equals("photo-album")) {
                ContextCompat.getColor(context, R.color.colorAccent)
            } else {
                ContextCompat.getColor(context, R.color.colorAccent)
            }
        } else {
            accent = ContextCompat.getColor(context, R.color.colorAccent)
        }
        return accent
    }

    /**
     * Reports a bound element to QuintypeAnalyticsService. It looks the element up in the
     * presenter's flattened list by adapter position, skips position 0 and elements with an empty
     * id, and reports only when the id maps to a card of the story.
     */
    private fun notifyElementVisible(position: Int) {
        val elementList = presenter?.FlattenedStoryElementList()
        val element = if (presenter != null && elementList != null) elementList[position] else null
        if (element != null && position > 0 && !TextUtils.isEmpty(element.id())) {
            val card: Card? = presenter?.getStoryElementToCardMap()?.get(element.id())
            if (card != null) {
                val analyticsService = QuintypeAnalyticsService.getInstance()
                analyticsService?.notifyStoryElementVisible(story!!, card, element)
            }
        }
    }

    /**
     * Only login and logout events trigger a full redraw of every row; any other event on the bus
     * is ignored.
     */
    private fun onEventReceived(storyAdapter: StoryAdapter2, event: Any?) {
        if (event is LoginEventLogger || event is LogoutEventLogger) {
            storyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Assumes initPresenter has set the presenter; with a null presenter the !! throws.
     */
    override fun getItemCount(): Int {
        val count = presenter?.getElementCount()
        return count!!
    }

    /**
     * Derives the item id from the hash of the element's id. Every row, inserted ones included,
     * must therefore have an element with a non-null id, or this throws.
     */
    override fun getItemId(position: Int): Long {
        val element = presenter?.getElement(position)

        return element?.id()!!.hashCode().toLong()
    }

    /**
     * Trailing slots are matched by offset from the end and must mirror the order initPresenter
     * appends them in. Online, with a count of 20, positions 15 to 19 get 52, 61, 60, 59 and 53;
     * offline only 18 and 19 get 52 and 59. The offsets use the connectivity recorded when
     * initPresenter ran.
     */
    override fun getItemViewType(position: Int): Int {
        // The header and the trailing slots added in initPresenter get fixed view types
        if (StoryPagerFragment.pageFrom != "FROM_GURUPEYARCHI") {
            if (tailSlotsOnline) {
                if (position == presenter?.getElementCount()!! - 5) {
                    return 52
                } else if (position == presenter?.getElementCount()!! - 4) {
                    return 61
                } else if (position == presenter?.getElementCount()!! - 3) {
                    return 60
                } else if (position == presenter?.getElementCount()!! - 2) {
                    return 59
                } else if (position == presenter?.getElementCount()!! - 1) {
                    return 53
                }
            } else {
                if (position == presenter?.getElementCount()!! - 2) {
                    return 52
                } else if (position == presenter?.getElementCount()!! - 1) {
                    return 59
                }
            }
            // The header check comes after the tail checks. Online with only five rows, position 0
            // equals count minus 5 and gets 52 instead of 51.
            if (position == 0) {
                return 51
            }
        }
        // In FROM_GURUPEYARCHI mode every type, the first row included, comes straight from the
        // presenter.
        return presenter?.getElementViewType(position)!!
    }


    /**
     * Fetches the element for the position first, so every position must have one even when its
     * holder ignores it. It then dispatches on the holder's class, and the first matching check
     * wins.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = presenter?.getElement(position)!!
        if (holder is StoryTextViewHolder) {
            holder.bindStoryElement(element)
        } else if (holder is ListicleViewHolder) {
            holder.bindElement(element)
        } else if (holder is ImageElementHolder) {
            holder.bind(element)
        } else if (holder is BigFactViewHolder) {
            holder.bindElement(element)
        } else if (holder is BlockQuoteViewHolder) {
            holder.bindElement(element)
        } else if (holder is QuoteElementHolder) {
            holder.bind(element)
        } else if (holder is WebViewHolder) {
            holder.bindElement(element)
        } else if (holder is SummaryViewHolder) {
            holder.bind(element)
        } else if (holder is QaElementHolder) {
            holder.bind(element)
        } else if (holder is BlurbViewHolder) {
            holder.bind(element)
        } else if (holder is JsEmbedViewHolder) {
            holder.bind(element)
        } else if (holder is ElementStorySlideShowViewHolder) {
            // The slideshow holder needs the story id, so a null story throws here.
            holder.bind(element, story?.id!!)
        } else if (holder is StoryQuestionViewHolder) {
            holder.bind(element)
        } else if (holder is AnswerViewHolder) {
            holder.bind(element)
        } else if (holder is AlsoReadViewHolder) {
            holder.bind(element)
        } else if (holder is TableViewHolder) {
            holder.bind(element)
        } else if (holder is ElementStoryTweetViewHolder) {
            holder.bind(element)
        } else if (holder is ElementStoryYoutubeViewHolder) {
            holder.bind(element, context!!)
        } else if (holder is SoundCloudViewHolder) {
            holder.bind(element)
        } else if (holder is StoryInfoViewHolder) {
            // The header binds the story itself rather than an element and receives
            // hasSocialShare.
            holder.bind(story!!, hasSocialShare)
        } else if (holder is ElementStoryShareViewHolder) {
            holder.bind(story!!)
        } else if (holder is TimestampViewHolder) {
            holder.bindElement(element)
        } else if (holder is StoryMeTypeHolder) {
            holder.bindStory(story!!)
        } else if (holder is PlaceholderViewHolder) {
            holder.bind()
        } else if (holder is PlaceholderHolder) {
            holder.clear()
        } else if (holder is AttachmentViewHolder) {
            holder.bindElement(element)
        } else if (holder is ReferenceViewHolder) {
            holder.bind(element)
        } else if (holder is SocialShareViewHolder) {
            holder.bindStory(story!!, hasSocialShare)
        } else if (holder is LargeIconWithRightTitleViewHolder) {
            // A new AstroItemList is built on every bind. The item is picked by the index set
            // through setParentAdapterPosition, and when that index is past the end of the list
            // the holder is left unbound.
            val astroItems = AstroItemList().items

            if (parentAdapterPosition < astroItems.size) {
                holder.bind(
                    astroItems[parentAdapterPosition],
                    null
                )
            }

        } else if (holder is DailyMotionViewHolder) {
            holder.bind(story!!)
        } else if (holder is app.ui.viewholder.WebViewHolder) {
            // The CTA banner is described by a JSON string kept in preferences under
            // homepage_cta_banner. An empty or missing value leaves visibility empty, so no banner
            // is loaded.
            val body = AppUtils.getStringPref(context!!, "homepage_cta_banner")
            var json: JsonObject? = null
            var visibility = ""

            if (!TextUtils.isEmpty(body)) {
                val jsonReader = Gson()
                json = jsonReader.fromJson(body, JsonObjectType().type)
                if (json != null) {
                    // A JSON body without a visibility key throws here.
                    visibility = json.get("visibility")!!.asString

                    val position = json.get("position")?.asInt
                }
            }


            // Only "Y" loads the banner, and the title and banner_url keys must then be present.
            // For example, {"visibility":"Y","title":"T","banner_url":"u"} loads u as HTML with
            // storyConfig, while {"visibility":"N"} loads nothing.
            if (visibility == "Y") {
                val bannerStory = Story()
                bannerStory.headline = json?.get("title")!!.asString
                bannerStory.slug = json!!.get("banner_url")!!.asString
                bannerStory.storyUrl = json!!.get("banner_url")!!.asString
                holder.loadHtml(bannerStory.storyUrl!!, context!!, storyConfig)
            }

        } else if (holder is AdViewHolder) {
            // The ad holder is given the element's pageIndex, which must be set for the ad row.
            holder.checkAndLoadAd(presenter?.getElement(position)?.pageIndex!!)
        }
        // Runs for every bound row, whatever the holder class.
        notifyElementVisible(position)
    }

    /**
     * Maps a view type to a holder across two when blocks. Any type matched by neither block,
     * including 52, 59, 60 and 61 from getItemViewType, gets an EmptyViewHolder around a new Space
     * view.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        val accent = resolveAccentColor(context)
        logdExt("STORYelement $viewType")
        when (viewType) {
            // Type 66 uses the CTA text layout; both types share StoryTextViewHolder.
            1, 66 -> {
                val layoutId =
                    if (viewType == 66) R.layout.story_text_cta_element_holder else R.layout.story_text_element_holder
                return StoryTextViewHolder(
                    inflateView(
                        parent,
                        layoutId
                    ), accent, story, elementClickListener
                )
            }
            51 -> {
                // Each creation of a header replaces infoViewHolder, so getInfoViewHolder returns
                // the most recently created one.
                infoViewHolder = StoryInfoViewHolder(
                    inflateView(
                        parent,
                        R.layout.element_story_info_view_holder
                    ),
                    storyConfig, template, headlines(), options, mode,
                    enableExtras, alsoReadClickListener, parentItemClickListener
                )
                return infoViewHolder!!
            }
            2, 9 -> return ImageElementHolder(
                inflateView(
                    parent,
                    R.layout.story_image_element_holder
                ), story, accent
            )
            7 ->
                return QuoteElementHolder(
                    inflateView(
                        parent,
                        R.layout.story_quote_element_holder
                    ), accent
                )
            // Types 18 and 19 build the same holder, passing the type on together with the
            // parent's current width.
            18 -> return ElementStorySlideShowViewHolder(
                inflateView(
                    parent,
                    R.layout.story_slide_show_view_holder
                ), viewType, parent.width, accent, enableExtras, story
            )

            19 -> return ElementStorySlideShowViewHolder(
                inflateView(
                    parent,
                    R.layout.story_slide_show_view_holder
                ), viewType, parent.width, accent, enableExtras, story
            )

            6 -> return SummaryViewHolder(
                inflateView(
                    parent,
                    R.layout.story_summary_holder
                ), accent
            )
            35 -> return AlsoReadViewHolder(
                inflateView(
                    parent,
                    R.layout.item_story_also_read_card
                ), story, storyConfig, accent, alsoReadClickListener
            )
            36 -> return StoryQuestionViewHolder(
                inflateView(
                    parent,
                    R.layout.story_question_view_holder
                )
            )
            37 -> return AnswerViewHolder(
                inflateView(parent, R.layout.story_answer_view_holder),
                accent
            )
            38 -> return TimestampViewHolder(
                inflateView(
                    parent,
                    R.layout.live_blog_time_stamp_layout
                ), story
            )
            // Online, type 53 is the last tail row.
            53 -> return StoryMeTypeHolder(
                inflateView(
                    parent,
                    R.layout.web_view_layout
                ), story, enableExtras, parentItemClickListener
            )
            58 -> return SocialShareViewHolder(
                inflateView(
                    parent,
                    R.layout.social_share_viewholder
                ), parentItemClickListener
            )
            5 -> return ListicleViewHolder(
                inflateView(
                    parent,
                    R.layout.story_title_element_holder
                ), accent, story
            )
            3 -> return ElementStoryYoutubeViewHolder(
                inflateView(
                    parent,
                    R.layout.story_layout_youtube_view_holder
                ), story, storyConfig, alsoReadClickListener, youtubeClickListener
            )
            23 -> return JsEmbedViewHolder(
                inflateView(
                    parent,
                    R.layout.story_js_embed_view_holder
                ), story
            )
            16 -> return BlurbViewHolder(
                inflateView(
                    parent,
                    R.layout.story_blurb_element_view_holder
                ), accent
            )
            25 -> return QaElementHolder(
                inflateView(
                    parent,
                    R.layout.story_question_answer_element_holder
                ), accent
            )
            62 -> return DailyMotionViewHolder(
                inflateView(
                    parent,
                    R.layout.element_story_dailymotion_video_ad
                ),accent,activity
            )
            // This is the app.ui WebViewHolder that onBindViewHolder fills from the CTA banner
            // preference.
            63 -> return  app.ui.viewholder.WebViewHolder(
                inflateView(
                    parent,
                    R.layout.webview_holder
                )
            )

        }
        // This second lookup is reached only when the first when returned nothing.
        when (viewType) {
            64 -> return AdViewHolder(inflateView(parent, R.layout.item_google_box_ad), enableExtras)
            4 -> return SoundCloudViewHolder(
                inflateView(
                    parent,
                    R.layout.story_web_element_holder
                )
            )
            // Types 8, 21 and 22 share the story WebViewHolder. Type 4 uses the same web element
            // layout with SoundCloudViewHolder.
            8, 21, 22 -> return WebViewHolder(
                inflateView(
                    parent,
                    R.layout.story_web_element_holder
                )
            )

            10 -> return TableViewHolder(
                inflateView(
                    parent,
                    R.layout.story_element_table_view_holder
                )
            )
            17 -> return BigFactViewHolder(
                inflateView(
                    parent,
                    R.layout.story_bigfact_element_holder
                ), accent
            )
            20 -> return BlockQuoteViewHolder(
                inflateView(
                    parent,
                    R.layout.story_block_quote_element_holder
                )
            )
            56 -> return ReferenceViewHolder(
                inflateView(
                    parent,
                    R.layout.story_element_references_view_holder
                ), accent
            )
            24 -> return ElementStoryTweetViewHolder(
                inflateView(
                    parent,
                    R.layout.twitter_element_layout
                )
            )

            55 -> return AttachmentViewHolder(
                inflateView(
                    parent,
                    R.layout.story_attachment_element_holder
                ), storyConfig
            )

            57 -> {
                // Created through ListingViewType rather than inflated here; onBindViewHolder
                // binds it from AstroItemList.
                return ListingViewType.LARGE_ICON_WITH_RIGHT_TITLE_ITEM.createViewHolder(parent)
            }
        }
        return EmptyViewHolder(Space(parent.context))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Listens again when a list takes this adapter after its last list let it go.
        if (eventsSubscription?.isDisposed == true) {
            subscribeToEvents()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        logdExt("onView  onDetachedFromRecyclerView")
        // The bus holds the subscription, and through it this adapter and its context, until it
        // is disposed.
        eventsSubscription?.dispose()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        logdExt("onViewDetachedFromWindow")
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        logdExt("onViewRecycled")
        super.onViewRecycled(holder)
    }

    /**
     * Returns null until a header holder has been created.
     */
    fun getInfoViewHolder(): StoryInfoViewHolder? {
        return infoViewHolder
    }

    /**
     * Builds plain text from a story using its own presenter, not this adapter's. The headline,
     * the sub-headline and the text of each text element are joined with no separator, HTML is
     * stripped with Jsoup, and backticks, "...", double quotes and # are removed.
     */
    fun extractStoryText(updatedStory: Story): String {
        val presenter = StoryPresenter.createDefaultStoryPresenter(updatedStory)
        val builder = StringBuilder()
        builder.append(presenter?.story()!!.headline)
        builder.append(presenter.story()!!.subHeadLine)
        val elementList = presenter.FlattenedStoryElementList()!!
        for (position in 0 until elementList.size) {
            val element = presenter!!.getElement(position)
            if (element!!.isTypeText) {
                // Text elements that carry a subtype are skipped, as are those with null text.
                if (element.text() != null && element.subType() == null) {
                    builder.append(element.text())
                }
            }
        }

        // For example, <p>Say "hi"...</p> becomes Say "hi"... after parsing, and Say hi after the
        // removals below.
        var result = Jsoup.parse(builder.toString()).text()
        result = result.replace("`", "")
        result = result.replace("...", "")
        result = result.replace("\"", "")
        result = result.replace("#", "")
        return result
    }

    /**
     * Builds the presenter and its inserted rows, then signals readiness and subscribes to events.
     * It is public, so it can run again after construction, and each run builds a new presenter
     * from the same story and template.
     */
    fun initPresenter() {
        // The default presenter is used when there is no template or in FROM_GURUPEYARCHI mode.
        // Otherwise, live blogs and listicles get named templates, and video, photo and
        // photo-album stories get the presenter's video or photo list update.
        if (TextUtils.isEmpty(template)||  StoryPagerFragment.pageFrom=="FROM_GURUPEYARCHI") {
            presenter = StoryPresenter.createDefaultStoryPresenter(story)
        } else {
            // A non-empty template can only have come from a non-null story, so story!! holds
            // here.
            if (story?.isLiveBlogTemplate!!) {
                presenter = StoryPresenter.createTemplateStoryPresenter(story, "default_live_blog_story")
            } else {
                presenter = if (story?.template().equals("listicle")) {
                    StoryPresenter.createTemplateStoryPresenter(story, "listicle_story")
                } else StoryPresenter.createDefaultStoryPresenter(story)
            }
            if (template.equals("video")) {
                if (presenter != null) {
                    presenter?.updateVideoStoryElementList()
                }
            } else if (template.equals("photo")) {
                if (presenter != null) {
                    presenter?.updatePhotoStoryElementList()
                }
            } else if (template.equals("photo-album")) {
                if (presenter != null) {
                    presenter?.updatePhotoStoryElementList()
                }
            }
        }
        // Order matters here. The header goes in at 0 first, so indices 6 and 4 are taken with it
        // already in place. The tail is appended last so that getItemViewType can find it by
        // offset from the end.
        if (StoryPagerFragment.pageFrom != "FROM_GURUPEYARCHI") {
            if (presenter != null) {
                presenter?.insertElementBinder(0, StoryInfoViewHolder::class.java)
            }
            // Video and photo-album stories get neither the Dailymotion ad row nor the CTA banner
            // row.
            if (!template.equals("video") && !template.equals("photo-album")) {
                if (presenter != null) {
                    presenter?.insertDailymotionVideoAdBinder(
                        6, DailyMotionViewHolder::class.java
                    )
                }

                if (presenter != null) {
                    presenter?.insertCtaBannerBinder(
                        4, app.ui.viewholder.WebViewHolder::class.java
                    )
                }
            }
            // Here is the tail traced by the indices passed, assuming each insert raises the count
            // by one. With a count of 15, the share row goes in at 15 and the NullViewHolder at
            // 16. Online, with the count then at 17, the placeholder goes in at 15, the
            // PlaceholderHolder at 18 − 1 = 17 and the StoryMeTypeHolder at 19, leaving 20 rows.
            if (presenter != null) {
                val count = presenter?.getElementCount()
                presenter?.insertElementBinder(
                    count!!,
                    ElementStoryShareViewHolder::class.java
                )
            }
            if (presenter != null) {
                val count = presenter?.getElementCount()
                presenter?.insertElementBinder(
                    count!!,
                    NullViewHolder::class.java
                )
            }
            // Needs a context. Without one the tail stays at two rows, which matches the offline
            // branch of getItemViewType.
            tailSlotsOnline = context != null && isNetworkAvailable(context!!)
            if (tailSlotsOnline) {
                if (presenter != null) {
                    val count = presenter?.getElementCount()
                    presenter?.insertElementBinder(
                        count!! - 2,
                        PlaceholderViewHolder::class.java
                    )
                }
                if (presenter != null) {
                    val count = presenter?.getElementCount()
                    presenter?.insertElementBinder(
                        count!! - 1,
                        PlaceholderHolder::class.java
                    )
                }
                if (presenter != null) {
                    val count = presenter?.getElementCount()
                    presenter?.insertElementBinder(
                        count!!,
                        StoryMeTypeHolder::class.java
                    )
                }
            }
        } else {
            // This mode adds only an icon row at 0 and a share widget at the end, and leaves
            // tailSlotsOnline as it was.
            if (presenter != null) {
                presenter?.insertIconWithTitleBinder(
                    0, LargeIconWithRightTitleViewHolder::class.java
                )
            }
            if (presenter != null) {
                val count = presenter?.getElementCount()
                presenter?.insertShareWidgetBinder(
                    count!!, SocialShareViewHolder::class.java
                )
            }
        }
        // Fires after all rows are inserted, so getItemCount is final by the time the listener
        // runs.
        if (readyListener != null) {
            readyListener.onReady()
        }
        // Subscribes on every run, including the one made from init.
        subscribeToEvents()
    }

    /**
     * Selects which AstroItemList entry the icon row binds. onBindViewHolder reads it at bind
     * time, so set it before the row is bound.
     */
    fun setParentAdapterPosition(position: Int) {
        this.parentAdapterPosition = position
    }



    /**
     * Subscribes to the app-wide Rx event bus and routes every event to onEventReceived. When
     * observe() returns null, eventsSubscription becomes null, and onAttachedToRecyclerView will
     * not subscribe again.
     */
    fun subscribeToEvents() {
        val observable =
            GarveFen.getInstance().getRxEventBus().observe()
        eventsSubscription = observable?.subscribe { event: Any? ->
            onEventReceived(
                this,
                event
            )
        }
    }

    /**
     * Gives Gson the JsonObject target type for parsing the banner preference.
     */
    class JsonObjectType : TypeToken<JsonObject?>() {}
}
