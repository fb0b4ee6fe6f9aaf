/*
 * Renders a RecyclerView list of CollectionInnerListModel rows and turns clicks on those rows into
 * navigation. getItemViewType derives a numeric code from each row's outerViewHolderType, slug,
 * name and position. onCreateViewHolder maps that code to a holder through ListingViewType, and
 * onBindViewHolder picks a bind call by the holder's class: one branch handles rows that carry a
 * story and another handles the rest. Holders receive the adapter as their click listener. onClick
 * defers to handleItemClick, which finds the row from the view's Int tag, calls the ActionListener
 * hook, and routes by view id either to fragments through FragmentCallbacks or to activities,
 * handing story lists over through StoryStack. The list, music and access setters replace state
 * that both binding and clicks read, and each of them rebinds every row.
 */
package app.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import audio.VideoCollectionGridViewHolder
import app.collection.ui.VipAudioStoryViewHolder
import app.collection.ui.VipAudioViewHolder
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.VideoCategoryActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import app.state.UiDispatcher
import app.readmore.StoryForYouCollectionHolder
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import homefeed.CoverStoryCollectionViewHolder
import homefeed.EpisodeSliderInnerViewHolder
import app.collection2.EpisodeSliderViewHolder
import app.readmore.HomeCoverStoryViewHolder
import app.readmore.HomeTopStoryViewHolder
import app.titlerow.InnerStoryListViewHolder
import homefeed.LatestNewsFirstViewHolder
import homefeed.ListEpisodeViewHolder
import homefeed.MagazineGridViewHolder
import homefeed.PaddedListEpisodeViewHolder
import app.readmore.UserPreferenceStoryViewHolder
import app.readmore.UserPreferenceViewHolder
import listing.AppCollectionCarouselViewHolder
import app.adapters.CollectionAdapter
import app.ui.viewholder.CollectionHeaderViewHolder
import app.collection2.CollectionRowViewHolder
import listing.CollectionStoryViewHolder
import listing.ExplorerStoryViewHolder
import app.viewholder.InnerCollectionViewHolder
import app.readmore.LatestNewsLeftViewHolder
import app.readmore.LatestNewsViewHolder
import app.ui.viewholder.LeftImageMediumViewHolder
import app.ui.viewholder.LeftImageChildViewHolder
import app.ui.viewholder.NoImageChildViewHolder
import app.ui.viewholder.LoadMoreHolder
import app.viewholder.VideoGridViewHolder
import app.viewholder.VideoHorizontalViewHolder
import app.viewholder.NativeAdViewHolder
import app.viewholder.AdViewHolder
import app.viewholder.CollectionCardViewHolder
import app.collection3.SliderViewHolder
import app.viewholder.ListingViewType
import app.viewholder.MagazineListingViewHolder
import listing.SeriesBundleListViewHolder
import app.titlerow.TitleInsideImageSliderHolder
import app.readmore.TopFiveStoryCollectionViewHolder
import listing.TravelStoryCollectionViewHolder
import app.viewholder.VideoHeaderViewHolder
import listing.VipSeriesCarouselViewHolder
import app.stories.StoryStack
import pager.VipSeriesStoryViewHolder
import app.preferences.LocalPreferenceManager
import app.viewholder.MagazineListingViewHolder2
import app.ui.viewholder.RelatedLeftImageViewHolder
import app.ui.viewholder.RightImageChildViewHolder
import app.readmore.TopicChipsViewHolder
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.FragmentCallbacks
import app.ui.viewholder.BreakingNewsViewHolder
import app.ui.viewholder.BundleViewHolder
import app.viewholder.CollectionHorizontalViewHolder
import viewholder.CollectionNameHeaderViewHolder
import app.ui.viewholder.CollectionNameHolder
import viewholder.CollectionSeriesViewHolder
import app.ui.viewholder.CollectionWrapperViewHolder
import viewholder.CoverStoriesViewHolder
import app.ui.viewholder.FirstItemViewHolder
import viewholder.GreetingBannerVipViewHolder
import app.ui.viewholder.HalfLeftImageViewHolder
import app.ui.viewholder.HalfTitleBelowImageViewHolder
import app.ui.viewholder.HalfTitleImageViewHolder
import app.ui.viewholder.LargeImageStoryViewHolder
import viewholder.LeftCornerImageNewStoryViewHolder
import app.ui.viewholder.LeftImageNewStoryViewHolder
import app.ui.viewholder.LeftImageStoryViewHolder
import app.readmore.LeftImageStoryViewHolder2
import app.viewholder.MagazineCollectionCardHolder
import app.titlerow.RatingRowHolder
import app.ui.viewholder.SeriesBundleViewHolder
import app.ui.viewholder.SeriesViewHolder
import app.viewholder.SubMenuHolder
import viewholder.SubscriptionRemainderViewHolder
import app.ui.viewholder.TitleBelowImageViewHolder
import app.ui.viewholder.TitleBelowLargeImageViewHolder
import app.ui.viewholder.TrendingStoryViewHolder
import app.viewholder.VideoFirstItemViewHolder
import viewholder.VipSeriesCarouselV2ViewHolder
import app.ui.viewholder.WebContentViewHolder
import app.ui.viewholder.WebStoryViewHolder
import app.ui.viewholder.WebViewHolder
import vipholders.AudioCollectionCarouselViewHolder
import app.collection2.SeriesStoryViewHolder
import vipholders.VipAudioBooksViewHolder
import vipholders.VipAuhorViewHolder
import vipholders.VipHorizontalCollectionViewHolder
import app.vip.series.VipSeriesFragment
import app.handlers.ClickHandler
import java.util.ArrayList

/**
 * This RecyclerView adapter renders a flat list of CollectionInnerListModel rows, each holding
 * either a single story or a collection. It is also the click listener passed to every holder,
 * routing clicks by view id and the Int position stored in the view's tag.
 */
class CollectionAdapter2(
    mCollectionItem: ArrayList<CollectionInnerListModel>,
    navigator: FragmentCallbacks?,
    actionListener: ActionListener?,
    collectionListener: SubMenuAdapter.SubMenuListener?,
    context: Context?,
    homeWrapperListener: ClickHandler.CollectionObserver,
    webViewClickListener: WebContentViewHolder.OnUrlClickListener,
    paymentClickListener: VipAudioViewHolder.PaymentClickListener,
    fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Held by reference, not copied, and indexed by adapter position in every method. Only
     * updateCollectionList and setCollectionListWithMusic replace it.
     */
    private var collectionItems: ArrayList<CollectionInnerListModel> = mCollectionItem

    /**
     * Nullable. VideoCollectionGridViewHolder rows dereference it with !!, so they need a context,
     * while the click handler reads preferences through it only when it is set. Inside
     * handleItemClick, local vals named context shadow this field, which is why the preference
     * reads write this.context.
     */
    private var context: Context? = context
    /**
     * actionListener must be non-null. A null value throws here at construction.
     */
    private var actionListener: ActionListener = actionListener!!
    /**
     * Nullable, but most bind branches cast it with as FragmentCallbacks, so rows using those
     * holders need a navigator or the cast throws during bind. The click routes call it with ?.
     * instead, so there a null navigator only skips the fragment change.
     */
    private var fragmentCallbacks: FragmentCallbacks? = navigator
    /**
     * collectionListener must be non-null. A null value throws at construction even though the
     * field is nullable.
     */
    private var collectionListener: SubMenuAdapter.SubMenuListener? = collectionListener!!
    /**
     * Stays null until setActivity. It is passed to the bind of the app.ui.viewholder
     * VideoCategoryViewHolder.
     */
    private var activity: Activity? = null
    /**
     * False until setSubscribed is called. Bind passes it to VipAudioViewHolder, and the audio
     * click branch uses it to choose between the payment flow and the player.
     */
    private var hasAccess: Boolean = false
    private var screeName: String? = null
    /**
     * May be null. The audio click branch checks it first and does nothing for the payment routes
     * while it is null.
     */
    private var paymentClickListener: VipAudioViewHolder.PaymentClickListener? = paymentClickListener
    /**
     * Null until setCollectionListWithMusic or updateMusicState supplies a service. Until then,
     * audio holders receive musicService?.isPlaying() as null rather than false.
     */
    private var musicService: MusicService? = null
    /**
     * Passed on only to VideoCollectionGridViewHolder rows.
     */
    private var fragmentManager = fragmentManager
    /**
     * Passed on only to holders of type ClickHandler in the collection branch.
     */
    private var homeWrapperListener: ClickHandler.CollectionObserver = homeWrapperListener
    /**
     * Passed to WebContentViewHolder in both bind branches, together with the page to load.
     */
    private var webViewClickListener: WebContentViewHolder.OnUrlClickListener = webViewClickListener
    /**
     * Reads the size of whatever list is held now, including changes the caller made to a list it
     * handed in.
     */
    override fun getItemCount(): Int {
        return collectionItems.size
    }

    /**
     * A story row and a collection row whose ids convert to the same Long return the same value,
     * because both kinds share one id space here.
     */
    override fun getItemId(position: Int): Long {
        var itemId: Long? = null
        // A story row's id comes from the story, and any other row's id comes from its
        // collectionItem. A row with neither, or with a null id, throws here.
        val currentTCL = collectionItems[position]
        itemId = if (currentTCL.story != null) {
            currentTCL.story!!.id!!.toLong()
        } else {
            currentTCL.collectionItem!!.id!!.toLong()
        }

        return itemId
    }

    /**
     * The code alone picks the holder, and data is attached later in onBindViewHolder, which
     * matches on the holder's class. A code therefore shows content only if the class
     * ListingViewType builds for it appears in the matching branch there.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var viewHolder: RecyclerView.ViewHolder? = null
        // Logs each code for which a new holder is created. Rebinds of existing holders do not
        // reach this log.
        logdExt("ViewType :$viewType")
        // Every code returned by getItemViewType must have an entry here. 1003 and 1008 both build
        // LEFT_IMAGE_MEDIUM_ITEM. Any unlisted code, including 0, falls to the else branch, so
        // viewHolder is never null at the return.
        when (viewType) {
            // The codes are listed in no numeric order. A when over Int constants matches by
            // value, so reordering the entries changes nothing as long as each code appears once.
            1000 -> viewHolder =
                ListingViewType.TITLE_BELOW_IMAGE_TRANSPARENT_ITEM.createViewHolder(viewGroup)

            1001 -> viewHolder =
                ListingViewType.LEFT_IMAGE_CHILD_ITEM.createViewHolder(viewGroup)

            1007 -> viewHolder =
                ListingViewType.TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(viewGroup)

            1008 -> viewHolder =
                ListingViewType.LEFT_IMAGE_MEDIUM_ITEM.createViewHolder(viewGroup)

            1060 -> viewHolder =
                ListingViewType.APP_DISCOVER_STORY_ITEM.createViewHolder(viewGroup)

            1061 -> viewHolder =
                ListingViewType.LEFT_IMAGE_NEW_CHILD_ITEM.createViewHolder(viewGroup)

            1074 -> viewHolder =
                ListingViewType.LEFT_CORNER_IMAGE_NEW_CHILD_ITEM.createViewHolder(viewGroup)

            1075 -> viewHolder =
                ListingViewType.HORIZONTAL_DISCOVER_COLLECTION_LIST_ITEM.createViewHolder(viewGroup)

            1003 -> viewHolder =
                ListingViewType.LEFT_IMAGE_MEDIUM_ITEM.createViewHolder(viewGroup)

            1015 -> viewHolder = ListingViewType.HOME_TOP_SLIDER.createViewHolder(viewGroup)

            1016 -> viewHolder =
                ListingViewType.TYPE_LOAD_MORE.createViewHolder(viewGroup)

            1017 -> viewHolder =
                ListingViewType.TITLE_INSIDE_IMAGE_ITEM.createViewHolder(viewGroup)

            1018 -> viewHolder =
                ListingViewType.COLLECTION_BUNDLE_ITEM.createViewHolder(viewGroup)

            1019 -> viewHolder =
                ListingViewType.TITLE_BELOW_HALF_FEATURED_ITEM.createViewHolder(viewGroup)

            1020 -> viewHolder =
                ListingViewType.MAGAZINE_ITEM.createViewHolder(viewGroup)

            1021 -> viewHolder =
                ListingViewType.HORIZONTAL_STORY_LIST_ITEM.createViewHolder(viewGroup)

            1022 -> viewHolder =
                ListingViewType.HORIZONTAL_COLLECTION_LIST_ITEM.createViewHolder(viewGroup)

            1023 -> viewHolder =
                ListingViewType.COLLECTION_NAME_ITEM.createViewHolder(viewGroup)

            1024 -> viewHolder =
                ListingViewType.HALF_TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(viewGroup)

            1025 -> viewHolder =
                ListingViewType.BREAKING_NEWS_ITEM.createViewHolder(viewGroup)

            1026 -> viewHolder =
                ListingViewType.HALF_LEFT_IMAGE_CHILD_ITEM.createViewHolder(viewGroup)

            1027 -> viewHolder =
                ListingViewType.TITLE_WITHOUT_IMAGE_CHILD.createViewHolder(viewGroup)

            1028 -> viewHolder =
                ListingViewType.RECYCLER_VIEWPAGER_GROUP.createViewHolder(viewGroup)

            1053 -> viewHolder =
                ListingViewType.SUBSCRIPTION_REMAINDER_VIEW.createViewHolder(viewGroup)

            1055 -> viewHolder =
                ListingViewType.HOME_MAGAZINE_COLLECTION_CARD.createViewHolder(viewGroup)

            1058 -> viewHolder =
                ListingViewType.APP_DISCOVER_GRID_ITEM.createViewHolder(viewGroup)

            1077 -> viewHolder =
                ListingViewType.VIDEO_COLLECTION_HEADER_NAME_ITEM.createViewHolder(viewGroup)

            1079 -> viewHolder =
                ListingViewType.ANOUNMENT_WEBVIEW_ITEM.createViewHolder(viewGroup)

            1087 -> viewHolder =
                ListingViewType.USER_PREFERENCE_VIEW_HOLDER.createViewHolder(viewGroup)

            1101 -> viewHolder =
                ListingViewType.HOME_MAGAZINE_COLLECTION.createViewHolder(viewGroup)

            1105 -> viewHolder =
                ListingViewType.PREFERENCE_SECTION_FILTER_ITEM.createViewHolder(viewGroup)

            1106 -> viewHolder =
                ListingViewType.VIP_SERIES_TOP_ITEM.createViewHolder(viewGroup)

            1107 -> viewHolder =
                ListingViewType.VIP_SERIES_STORY_ITEM.createViewHolder(viewGroup)

            1108 -> viewHolder =
                ListingViewType.APP_EPISODE_CAROUSEL_COLLECTIONS.createViewHolder(viewGroup)

            1109 -> viewHolder =
                ListingViewType.GRID_DISCOVER_COLLECTION_LIST_ITEM.createViewHolder(viewGroup)

            1112 -> viewHolder =
                ListingViewType.VIP_AUDIO_TOP_ITEM.createViewHolder(viewGroup)

            1113 -> viewHolder =
                ListingViewType.VIP_AUDIO_STORY_ITEM.createViewHolder(viewGroup)

            1115 -> viewHolder =
                ListingViewType.AUDIO_EPISODE_SLIDER_COLLECTIONS.createViewHolder(viewGroup)

            2000 -> viewHolder =
                ListingViewType.NATIVE_ADS_ITEM.createViewHolder(viewGroup)

            2001 -> viewHolder =
                ListingViewType.WIDGET_ADS_ITEM.createViewHolder(viewGroup)

            1030 -> viewHolder =
                ListingViewType.TRENDING_STORIES_TYPE.createViewHolder(viewGroup)

            1031 -> viewHolder =
                ListingViewType.BUNDLE_SNAPSHOT_LABEL_CONTAINER.createViewHolder(viewGroup)

            1032 -> viewHolder =
                ListingViewType.RELEATED_ARTICLES_VIEW_HOLDER.createViewHolder(viewGroup)

            1033 -> viewHolder =
                ListingViewType.RIGHT_IMAGE_CHILD_ITEM.createViewHolder(viewGroup)

            1034 -> viewHolder = ListingViewType.SUBMENU_LAYOUT.createViewHolder(viewGroup)

            1035 -> viewHolder = ListingViewType.COLLECTION_CARD.createViewHolder(viewGroup)
            1036 -> viewHolder =
                ListingViewType.INFINITE_STORY_PARENT_CARD.createViewHolder(viewGroup)

            1037 -> viewHolder = ListingViewType.WEBSTORY_ITEM.createViewHolder(viewGroup)
            1038 -> viewHolder = ListingViewType.VIDEO_FIRST_ITEM.createViewHolder(viewGroup)
            1039 -> viewHolder = ListingViewType.VIDEO_HORIZONTAL_ITEM.createViewHolder(viewGroup)
            1040 -> viewHolder = ListingViewType.VIDEO_COLLECTION_NAME.createViewHolder(viewGroup)
            1041 -> viewHolder = ListingViewType.WEBVIEW_ITEM.createViewHolder(viewGroup)
            1042 -> viewHolder = ListingViewType.VIDEO_CATEGORY_ITEM.createViewHolder(viewGroup)

            1045 -> viewHolder =
                ListingViewType.COLLECTION_SERIES_BUNDLE.createViewHolder(viewGroup)

            1046 -> viewHolder = ListingViewType.VIDEO_COLLECTION_CARD.createViewHolder(viewGroup)
            1047 -> viewHolder = ListingViewType.VIDEO_COLLECTION_TITLE.createViewHolder(viewGroup)
            1048 -> viewHolder =
                ListingViewType.VIDEO_CATEGORY_FULLVIEW_ITEM.createViewHolder(viewGroup)

            1049 -> viewHolder =
                ListingViewType.MAGAZINE_COLLECTION_CARD.createViewHolder(viewGroup)

            1050 -> viewHolder =
                ListingViewType.MAGAZINE_COLLECTION_NAME.createViewHolder(viewGroup)

            1063 -> viewHolder =
                ListingViewType.COLLECTION_EXPLORER_NAME_ITEM.createViewHolder(viewGroup)

            1064 -> viewHolder =
                ListingViewType.COLLECTION_EXPLORER_FIRST_ITEM.createViewHolder(viewGroup)

            1065 -> viewHolder =
                ListingViewType.COLLECTION_HEADER_NAME_ITEM.createViewHolder(viewGroup)

            1066 -> viewHolder =
                ListingViewType.COLLECTION_WRAPPER_ITEM.createViewHolder(viewGroup)

            1067 -> viewHolder =
                ListingViewType.EXPLORER_STORY_ITEM.createViewHolder(viewGroup)

            1068 -> viewHolder =
                ListingViewType.AUTHOR_HORIZONTAL_LIST.createViewHolder(viewGroup)

            1069 -> viewHolder = ListingViewType.SERIES_WRAPPER_ITEM.createViewHolder(viewGroup)

            1070 -> viewHolder = ListingViewType.GREETING_BANNER_VIP.createViewHolder(viewGroup)

            1071 -> viewHolder =
                ListingViewType.APP_EPISODE_SLIDER_COLLECTIONS.createViewHolder(viewGroup)

            1072 -> viewHolder =
                ListingViewType.AUTHOR_COLLECTION_WRAPPER_ITEM.createViewHolder(viewGroup)

            1082 -> viewHolder =
                ListingViewType.HOME_NEW_COVER_STORIES_COLLECTION.createViewHolder(viewGroup)

            1083 -> viewHolder =
                ListingViewType.HOME_NEW_FIRST_STORY_ITEM_VIEW_HOLDER.createViewHolder(viewGroup)

            1084 -> viewHolder =
                ListingViewType.HOME_NEW_STORY_LEFT_IMAGE_VIEWHOLDER.createViewHolder(viewGroup)

            // 1090 is the code getItemViewType gives an unnamed row whose outerViewHolderType is 0
            // and that sits at adapter position 0.
            1090 -> viewHolder =
                ListingViewType.USER_PREFERENCE_STORY_FIRST_ITEM_VIEW_HOLDER.createViewHolder(
                    viewGroup
                )

            // 1091 is produced only for the latest-news slug, at adapter position 0, when the
            // row's own type is 0.
            1091 -> viewHolder =
                ListingViewType.LATEST_NEWS_STORY_FIRST_ITEM_VIEWHOLDER.createViewHolder(viewGroup)

            // 1092 is the fallback for every later type-0 row, both in the latest-news collection
            // and among unnamed rows, so both cases share one holder kind.
            1092 -> viewHolder =
                ListingViewType.LATEST_NEWS_STORY_LEFT_IMAGE_VIEWHOLDER.createViewHolder(viewGroup)

            1093 -> viewHolder =
                ListingViewType.HOME_NEW_STORY_FOR_YOU_COLLECTION.createViewHolder(viewGroup)

            1094 -> viewHolder =
                ListingViewType.HOME_NEW_STORY_FOR_YOU_ITEM.createViewHolder(viewGroup)

            1095 -> viewHolder =
                ListingViewType.HOME_NEW_TOP_PREMIUM_STORY_COLLECTION.createViewHolder(viewGroup)

            1096 -> viewHolder =
                ListingViewType.HOME_NEW_TOP_PREMIUM_STORY_ITEM.createViewHolder(viewGroup)

            1097 -> viewHolder =
                ListingViewType.HOME_NEW_TOP_FIVE_VIKATAN_STORY_COLLECTION.createViewHolder(
                    viewGroup
                )

            1098 -> viewHolder =
                ListingViewType.HOME_NEW_TOP_FIVE_VIKATAN_STORY_ITEM.createViewHolder(viewGroup)
            else -> {
                // Named rows with type 0, and any code missing above, also land here. Bad data
                // therefore shows as a large-image row instead of failing to create a holder.
                viewHolder = ListingViewType.TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(viewGroup)
            }
        }


        return viewHolder!!
    }

    override fun getItemViewType(position: Int): Int {
        // The row type comes from the data, with two fallbacks for outerViewHolderType 0. In the
        // latest-news collection, row 0 becomes 1091 and any later row becomes 1092. A named
        // collection returns its type unchanged, even 0, which onCreateViewHolder's else branch
        // turns into TITLE_BELOW_LARGE_IMAGE_ITEM. Unnamed rows with type 0 become 1090 at
        // position 0 and 1092 elsewhere.
        return if ("latest-news-app-home-page" == collectionItems[position].mOuterCollectionSlug) {
            // The slug test runs before the name test. A latest-news row that also has a name
            // still gets 1091 or 1092 for type 0 instead of its raw 0.
            if (collectionItems[position].outerViewHolderType == 0) {
                if (position == 0) 1091 else 1092
            } else {
                // A non-zero type is returned unchanged whatever the position. For example, type
                // 1021 at position 0 stays 1021.
                collectionItems[position].outerViewHolderType
            }
        } else if (collectionItems[position].outerCollectionName != null) {
            collectionItems[position].outerViewHolderType
        } else {
            if (collectionItems[position].outerViewHolderType == 0) {
                // The position test uses the adapter position, not the row's place within its
                // collection, so only the very first adapter row can get 1090. An unnamed type-0
                // row at position 4 gets 1092.
                if (position == 0) 1090 else 1092
            } else {
                collectionItems[position].outerViewHolderType
            }
        }
    }

    fun updateCollectionList(linkedCollectionList: ArrayList<CollectionInnerListModel>) {

        // The === check logs whether the caller passed the very list already held. In that case
        // the assignment below changes nothing and only the rebind has an effect.
        logdExt("linkedCollectionList size before is === " + collectionItems.size + ", " + (collectionItems === linkedCollectionList) + " } ")
        // The given list becomes the adapter's backing list itself, not a copy. Later changes the
        // caller makes to it show up on the next bind.
        collectionItems = linkedCollectionList
        logdExt("collection list size after is === " + linkedCollectionList.size)
        // Every row is rebound because no change range is known.
        notifyDataSetChanged()
    }


    /**
     * Row fields are read up front on every bind, although each holder branch uses only some of
     * them. The bind call is chosen first by whether the row has a story and then by the holder's
     * class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val associatedMetadata = collectionItems[position].associatedMetadata
        val outerCollectionName = collectionItems[position].outerCollectionName
        val viewWidthPercentage = collectionItems[position].viewWidthPercentage
        val trendingStoryNumber = collectionItems[position].trendingStoryNumber
        val isTrendingCollection = collectionItems[position].isTrendingCollection
        // The CDN prefix is read from preferences on every bind, so a change to the stored value
        // shows on the next rebind.
        val cdnPrefix =
            LocalPreferenceManager.getInstance(holder.itemView.context).getString("SP_CDN_IMAGE_NAME")
        // summary goes only to the episode-list and top-five holders.
        val summary = collectionItems[position].summary
        // outercollectionId goes only to the series story holder and the VIP audio holders.
        val collectionId = collectionItems[position].outercollectionId

        // A row with a story binds through the story branch. Every other row binds from its
        // collection data. A holder type not listed in its branch is left unbound.
        if (collectionItems[position].story != null) {
            // The !! cannot fail, because the test just above found a story in this same row.
            val story = collectionItems[position].story!!
            // A when over holder types takes the first branch that matches. A subclass placed
            // below its parent's branch would never reach its own branch, so order matters if the
            // holder classes are related.
            when (holder) {
                is TitleBelowImageViewHolder -> {
                    // Unlike most story holders, this one, the large-image holder and the
                    // half-title image holder also receive the row's viewWidthPercentage.
                    holder.bindWithRatio(story, associatedMetadata, this, viewWidthPercentage)
                }
                is TitleBelowLargeImageViewHolder -> {
                    holder.bindWithRatioAndTag(
                        story,
                        associatedMetadata,
                        this,
                        viewWidthPercentage,
                        screeName
                    )
                }
                is LeftImageNewStoryViewHolder -> {
                    // Most story holders take the same three arguments: the story, the row's
                    // metadata, and this adapter as click listener.
                    holder.bind(story, associatedMetadata, this)
                }

                is LeftCornerImageNewStoryViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is LeftImageStoryViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is RelatedLeftImageViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is RightImageChildViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is HalfLeftImageViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is HalfTitleImageViewHolder -> {
                    holder.bindWithBackgroundColor(
                        story,
                        associatedMetadata,
                        this,
                        viewWidthPercentage,
                        screeName
                    )
                }
                is HalfTitleBelowImageViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is LeftImageChildViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is TrendingStoryViewHolder -> {
                    // Only the trending holder receives trendingStoryNumber, which is read from
                    // the row alongside the story.
                    holder.bind(story, trendingStoryNumber, associatedMetadata, this)
                }
                is SubscriptionRemainderViewHolder -> {

                    // Every step of the chain is a safe call, so a row without metadata or without
                    // a snapshot passes null as the body.
                    val snapshotBody =
                        collectionItems[position].mMetaData?.snapshot?.snapshotBody()

                    // run is called without ?., so it runs even when the key is null, and the
                    // string template turns null into the text null. A prefix of p/ with no key
                    // gives p/null, and a missing prefix likewise becomes a leading null.
                    val image = collectionItems[position].mMetaData?.coverImage?.coverImageS3Key.run {
                        "$cdnPrefix$this"
                    }
                    // mTotalItemCount is cast with as Int, so rows using this holder must carry a
                    // non-null Int there or the bind throws.
                    holder.bind(
                        snapshotBody,
                        image,
                        collectionItems[position].mTotalItemCount as Int,
                        this
                    )
                }
                is CoverStoriesViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is FirstItemViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is NoImageChildViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is LargeImageStoryViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is VideoFirstItemViewHolder -> {


                    // VideoFirstItemViewHolder gets the row's slug and name next to the story. The
                    // navigator cast requires fragmentCallbacks to be non-null.
                    holder.bind(
                        story,
                        collectionItems[position].mOuterCollectionSlug,
                        collectionItems[position].outerCollectionName,
                        associatedMetadata,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }

                is VideoGridViewHolder -> {
                    // The constructor already rejected a null collectionListener, and the field is
                    // never reassigned, so this !! cannot throw.
                    holder.bind(story, associatedMetadata, this, collectionListener!!)
                }
                is WebViewHolder -> {
                    // In this branch the page is loaded from the story's slug.
                    val storySlug = story.slug
                    holder.loadHtml(storySlug, holder.itemView.context, fragmentCallbacks as FragmentCallbacks)
                }
                is WebContentViewHolder -> {
                    val storySlug = story.slug
                    holder.loadHtml(
                        storySlug,
                        holder.itemView.context,
                        fragmentCallbacks as FragmentCallbacks,
                        webViewClickListener
                    )
                }
                is app.ui.viewholder.VideoCategoryViewHolder -> {
                    // Two different classes share the name VideoCategoryViewHolder, so both are
                    // written with their package. This one also gets activity, which is null until
                    // setActivity is called.
                    holder.bind(
                        story,
                        fragmentCallbacks,
                        outerCollectionName,
                        associatedMetadata,
                        this,
                        collectionListener!!,
                        activity
                    )
                }
                is app.viewholder.VideoCategoryViewHolder -> {


                    // The other VideoCategoryViewHolder gets the row's slug instead of its name,
                    // and it gets no activity.
                    holder.bind(
                        story,
                        collectionItems[position].mOuterCollectionSlug,
                        associatedMetadata,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        collectionListener!!
                    )
                }
                is VipSeriesStoryViewHolder -> {
                    // Only the story is passed. The series holder gets no metadata and no click
                    // listener from here.
                    holder.bind(story)

                }
                is LeftImageMediumViewHolder -> {


                    holder.bind(
                        story,
                        associatedMetadata,
                        this
                    )
                }
                is VideoHorizontalViewHolder -> {


                    // Horizontal video and web story holders take the plain three-argument bind.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this
                    )

                }
                is WebStoryViewHolder -> {


                    holder.bind(
                        story,
                        associatedMetadata,
                        this
                    )

                }
                is CollectionStoryViewHolder -> {
                    // CollectionStoryViewHolder gets the same slug, name and navigator set as
                    // VideoFirstItemViewHolder.
                    holder.bind(
                        story,
                        collectionItems[position].mOuterCollectionSlug,
                        collectionItems[position].outerCollectionName,
                        associatedMetadata,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is ExplorerStoryViewHolder -> {
                    holder.bind(story, associatedMetadata, this)
                }
                is LatestNewsLeftViewHolder -> {

                    // The latest-news holders receive the adapter position and the full list size.
                    // The slug's !! means such rows must carry mOuterCollectionSlug.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        collectionItems[position].mOuterCollectionSlug!!,
                        collectionItems.size
                    )
                }
                is HomeTopStoryViewHolder -> {

                    // HomeTopStoryViewHolder is bound with exactly the same arguments as the
                    // latest-news left-image holder.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        collectionItems[position].mOuterCollectionSlug!!,
                        collectionItems.size
                    )
                }
                is UserPreferenceStoryViewHolder -> {

                    // An empty string is passed where the other position-aware holders get the
                    // slug. storyList?.size is null when the row has no storyList, and the as Int
                    // cast then throws, so these rows must carry a list.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        "",
                        collectionItems[position].storyList?.size as Int
                    )
                }

                is LeftImageStoryViewHolder2 -> {

                    // Same arguments as the holder above, plus the row's storyList itself.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        "",
                        collectionItems[position].storyList?.size as Int,
                        collectionItems[position].storyList
                    )
                }
                is LatestNewsFirstViewHolder -> {

                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        collectionItems[position].mOuterCollectionSlug!!,
                        collectionItems.size
                    )
                }
                is SeriesStoryViewHolder -> {
                    // Series stories receive the adapter position and the row's collection id.
                    holder.bind(story, associatedMetadata, this, position, collectionId)
                }
                is VipAudioStoryViewHolder -> {

                    // musicService?.isPlaying() is null, not false, while no service has been set.
                    // The service itself is passed as well.
                    holder.bind(
                        story,
                        associatedMetadata,
                        this,
                        position,
                        collectionId,
                        collectionItems.size,
                        musicService?.isPlaying(),
                        musicService
                    )
                }

            }
        } else {
            // Rows without a story reach this branch. Most of these holders read collectionItem,
            // collectionItemList or storyList rather than a single story.
            when (holder) {
                is BundleViewHolder -> {
                    // Bundle rows bind from the single collectionItem plus the width percentage,
                    // and no metadata is passed.
                    holder.bind(
                        collectionItems[position].collectionItem, this,
                        viewWidthPercentage
                    )
                }

                is MagazineListingViewHolder -> {
                    // The two magazine listing holders bind the same way, from collectionItem and
                    // metadata.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        associatedMetadata,
                        this
                    )
                }
                is MagazineListingViewHolder2 -> {
                    holder.bind(collectionItems[position].collectionItem, associatedMetadata, this)
                }
                is TitleInsideImageSliderHolder -> {
                    // The slider holder takes the row's storyList together with its name.
                    holder.bind(
                        collectionItems[position].storyList,
                        associatedMetadata,
                        outerCollectionName,
                        this
                    )
                }

                is CollectionRowViewHolder -> {
                    // The inner items take the row's own inner type (1110 or 1114 for a series grid).
                    holder.bindCollection(
                        collectionItems[position].collectionItemList,
                        collectionItems[position].innerViewHolderType,
                        0.3,
                        associatedMetadata,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is NativeAdViewHolder -> {
                    // These holders get recycle() on bind instead of being given row data.
                    holder.recycle()
                }
                is AdViewHolder -> {
                    holder.recycle()
                }


                is CollectionHeaderViewHolder -> {
                    // Header holders get the trending flag and the name rather than any list.
                    holder.bind(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        this
                    )
                }

                is BreakingNewsViewHolder -> {
                    // Breaking news is the only holder given the whole row model.
                    val model = collectionItems[position]
                    holder.bind(model)
                }
                is LoadMoreHolder -> {
                    // The load-more holder gets only the name and metadata, with this adapter as
                    // listener.
                    holder.bind(outerCollectionName, associatedMetadata, this)
                }
                is InnerStoryListViewHolder -> {
                    // Among the collection-branch holders, this is the only one given screeName
                    // and collectionListener without a !!.
                    val row = collectionItems[position]
                    val list = row.storyList

                    val rowMetadata = row.associatedMetadata


                    val type = row.innerViewHolderType

                    val ratio = row.viewWidthPercentage

                    val collectionSlug = row.mOuterCollectionSlug

                    val rowCollectionName = row.outerCollectionName
                    holder.bind(
                        list,
                        type,
                        ratio,
                        collectionSlug,
                        rowCollectionName,
                        rowMetadata,
                        fragmentCallbacks as FragmentCallbacks,
                        screeName,
                        collectionListener
                    )
                }
                is InnerCollectionViewHolder -> {

                    // Inner collection lists take the collection list, its inner type and the
                    // row's width ratio.
                    val row = collectionItems[position]

                    val list = row.collectionItemList

                    val type = row.innerViewHolderType

                    val ratio = row.viewWidthPercentage

                    holder.bind(
                        list,
                        type,
                        ratio,
                        associatedMetadata,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is app.viewholder.CollectionItemListViewHolder -> {

                    // Same inputs as the holder above plus the row's name, passed through onBind
                    // rather than bind.
                    val row = collectionItems[position]

                    val list = row.collectionItemList

                    val type = row.innerViewHolderType

                    val ratio = row.viewWidthPercentage

                    holder.onBind(
                        list,
                        type,
                        ratio,
                        associatedMetadata,
                        fragmentCallbacks as FragmentCallbacks,
                        row.outerCollectionName
                    )
                }

                is SubscriptionRemainderViewHolder -> {
                    // Story rows with this holder are caught by the story branch first, so this
                    // copy handles only rows without a story. The image string is built the same
                    // way, null keys included.
                    val collectionBody =
                        collectionItems[position].mMetaData?.snapshot?.snapshotBody()
                    val image = collectionItems[position].mMetaData?.coverImage?.coverImageS3Key.run {
                        "$cdnPrefix$this"
                    }
                    holder.bind(
                        collectionBody,
                        image,
                        collectionItems[position].mTotalItemCount as Int,
                        this
                    )
                }

                is SubMenuHolder -> {

                    // isTrendingCollection and isVideoCollection are forced with !!, so sub-menu
                    // rows need both flags set or the bind throws.
                    holder.bind(
                        collectionItems[position],
                        this,
                        collectionItems[position].isTrendingCollection!!,
                        fragmentCallbacks as FragmentCallbacks,
                        collectionItems[position].isVideoCollection!!,
                        collectionListener!!
                    )
                }
                is CollectionCardViewHolder -> {

                    // Collection cards bind their stories from storyList together with the row
                    // name.
                    holder.bindStories(
                        collectionItems[position].storyList,
                        associatedMetadata,
                        outerCollectionName,
                        this
                    )
                }
                is SeriesBundleViewHolder -> {

                    // Series bundles bind like BundleViewHolder above: collection item, listener
                    // and width.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        this, viewWidthPercentage
                    )
                }
                is app.ui.viewholder.VideoCollectionViewHolder -> {

                    // This VideoCollectionViewHolder comes from app.ui.viewholder. Another class
                    // of the same name, from app.viewholder, is bound further down with a story
                    // list. Here the slug is forced with !!.
                    holder.bind(
                        isTrendingCollection,
                        collectionItems[position].mOuterCollectionSlug!!,
                        outerCollectionName,
                        associatedMetadata,
                        this
                    )
                }
                is WebViewHolder -> {

                    // In the collection branch the page source is the first story's URL, while the
                    // story branch uses the story slug. storyList must be non-empty and its first
                    // storyUrl non-null.
                    val storyUrl = collectionItems[position].storyList!![0].storyUrl

                    holder.loadHtml(storyUrl!!, holder.itemView.context, fragmentCallbacks as FragmentCallbacks)
                }
                is WebContentViewHolder -> {

                    // The web content variant loads the same first-story URL and also gets the URL
                    // click listener.
                    val storyUrl = collectionItems[position].storyList!![0].storyUrl

                    holder.loadHtml(
                        storyUrl!!,
                        holder.itemView.context,
                        fragmentCallbacks as FragmentCallbacks,
                        webViewClickListener
                    )
                }
                is app.viewholder.VideoCollectionViewHolder -> {
                    // The app.viewholder VideoCollectionViewHolder binds the story list with the
                    // name, slug, navigator and listener. The slug and the listener are both
                    // forced with !!.
                    holder.bindStories(
                        collectionItems[position].storyList,
                        associatedMetadata,
                        collectionItems[position].outerCollectionName,
                        collectionItems[position].mOuterCollectionSlug!!,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        collectionListener!!

                    )
                }
                is MagazineCollectionCardHolder -> {

                    // The magazine card gets both the story list and the row's collection item.
                    holder.bind(
                        collectionItems[position].storyList,
                        associatedMetadata,
                        collectionItems[position].collectionItem,
                        "",
                        fragmentCallbacks as FragmentCallbacks,
                        this,
                        "test"
                    )
                }
                is CollectionNameHeaderViewHolder -> {

                    // Only the name is set, and this holder gets no click listener from the
                    // adapter.
                    holder.setName(outerCollectionName)

                }

                is VipSeriesStoryViewHolder -> {
                    // Only the first story of the row's list is bound, so storyList must be
                    // non-empty.
                    holder.bind(collectionItems[position].storyList!![0])

                }

                is ClickHandler -> {
                    // The magazine id is the first magazine entity's id. It is null when any link
                    // of the chain is missing, and also when the list is empty, because
                    // firstOrNull returns null for an empty list.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        collectionItems[position].innerViewHolderType,
                        collectionItems[position].viewWidthPercentage,
                        associatedMetadata,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        context,
                        collectionItems[position].mMetaData?.entities?.collectionEntities?.magazine?.firstOrNull()?.id, homeWrapperListener
                    )
                }
                is VideoHeaderViewHolder -> {
                    // Video headers bind with the same four arguments as
                    // CollectionHeaderViewHolder.
                    holder.bind(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        this
                    )
                }
                is CollectionWrapperViewHolder -> {
                    // Wrapper holders, and the series-bundle list holder below, also receive the
                    // row's mMetaData.
                    holder.bind(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        collectionItems[position].mMetaData,
                        this
                    )
                }
                is SeriesBundleListViewHolder -> {
                    holder.bind(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        collectionItems[position].mMetaData,
                        this
                    )
                }
                is SeriesViewHolder -> {
                    // SeriesViewHolder uses bindCover with the same inputs as the wrapper holders.
                    holder.bindCover(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        collectionItems[position].mMetaData,
                        this
                    )
                }
                is AudioCollectionCarouselViewHolder -> {
                    // The audio carousel needs the same two forced flags and the same listener as
                    // SubMenuHolder.
                    holder.bindBanner(
                        collectionItems[position],
                        this,
                        collectionItems[position].isTrendingCollection!!,
                        fragmentCallbacks as FragmentCallbacks,
                        collectionItems[position].isVideoCollection!!,
                        collectionListener!!
                    )
                }
                is SliderViewHolder -> {
                    // The slider binds from the collection list, not from the story list.
                    holder.bindSlider(
                        collectionItems[position].collectionItemList,
                        associatedMetadata,
                        outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is VideoCollectionGridViewHolder -> {
                    // context!! makes a context given at construction a requirement for video grid
                    // rows. The fragment manager is passed only here.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        associatedMetadata,
                        outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        context!!,
                        fragmentManager
                    )
                }
                is CollectionNameHolder -> {
                    holder.bind(
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        this
                    )
                }
                is HomeCoverStoryViewHolder -> {
                    // The name is passed twice, once from the local and once straight from the
                    // row, so both arguments carry the same value.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        collectionItems[position].storyList,
                        associatedMetadata,
                        outerCollectionName,
                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is EpisodeSliderInnerViewHolder -> {
                    // The same doubled name is passed here.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        outerCollectionName,

                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is ListEpisodeViewHolder -> {
                    // The episode-list holders receive storyList twice, along with fixed false,
                    // empty-string and null arguments, the row summary and the nullable context.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        collectionItems[position].storyList,
                        associatedMetadata,
                        collectionItems[position].mOuterCollectionSlug,
                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        false,
                        "",
                        null,
                        summary,
                        collectionItems[position].storyList,
                        context

                    )
                }
                is PaddedListEpisodeViewHolder -> {
                    // The padded variant is bound with exactly the same arguments as
                    // ListEpisodeViewHolder.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        collectionItems[position].storyList,
                        associatedMetadata,
                        collectionItems[position].mOuterCollectionSlug,
                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        false,
                        "",
                        null,
                        summary,
                        collectionItems[position].storyList,
                        context

                    )
                }
                is TopFiveStoryCollectionViewHolder -> {
                    // Top-five rows get the summary but no context.
                    holder.bind(
                        collectionItems[position].collectionItem,
                        collectionItems[position].storyList,
                        associatedMetadata,
                        collectionItems[position].mOuterCollectionSlug,
                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks,
                        summary
                    )
                }
                is UserPreferenceViewHolder -> {
                    // User preference rows bind from the collection list and the doubled name,
                    // with no metadata.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        outerCollectionName,
                        collectionItems[position].outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is TopicChipsViewHolder -> {
                    // Topic chips receive the story list and the forced collectionListener.
                    holder.bind(
                        collectionItems[position].storyList,
                        this,
                        collectionListener!!
                    )
                }
                is VipAudioBooksViewHolder -> {
                    // VipAudioBooksViewHolder gets the metadata, authors, stories and collection
                    // id, and the navigator uncast, so a null navigator reaches it as null instead
                    // of throwing.
                    holder.bind(
                        context,
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        collectionItems[position].mMetaData,
                        this,
                        collectionItems[position].authors,
                        collectionItems[position].storyList,
                        collectionId,
                        fragmentCallbacks
                    )
                }
                is EpisodeSliderViewHolder -> {
                    // EpisodeSliderViewHolder binds with the same arguments as SliderViewHolder.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        associatedMetadata,
                        outerCollectionName,
                        this,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is VipHorizontalCollectionViewHolder -> {
                    // VIP horizontal rows take the list, the inner type and the width, as
                    // InnerCollectionViewHolder does.
                    holder.bind(
                        collectionItems[position].collectionItemList,
                        collectionItems[position].innerViewHolderType,
                        collectionItems[position].viewWidthPercentage,
                        associatedMetadata,
                        fragmentCallbacks as FragmentCallbacks
                    )
                }
                is VipAudioViewHolder -> {
                    // The VIP audio holder is the only one given the payment listener, hasAccess
                    // and the playing state together. The first two are also what the audio click
                    // branch checks.
                    holder.bind(
                        context,
                        isTrendingCollection,
                        outerCollectionName,
                        associatedMetadata,
                        collectionItems[position].mMetaData,
                        this,
                        collectionItems[position].authors,
                        collectionItems[position].storyList,
                        collectionId,
                        fragmentCallbacks,
                        paymentClickListener,
                        hasAccess,
                        musicService?.isPlaying(),
                        collectionItems[position].mOuterCollectionSlug
                    )
                }
            }
        }
    }

    /**
     * This is called on each click before any navigation is attempted.
     */
    interface ActionListener {
        /**
         * Takes no arguments, so the listener learns that a click is being handled but not which
         * row or view was clicked.
         */
        fun onBeforeAction()
    }

    override fun onClick(view: View?) {
        // The click is handled later through UiDispatcher, not inside the click callback. The tag
        // and collectionItems are read when the scheduled block runs, so a list swapped in between
        // is the one that gets indexed.
        UiDispatcher.schedule({ handleItemClick(view) })
    }

    /**
     * Runs on the dispatcher after onClick has returned. storyList collects the stories the pager
     * or player will page through. position starts as the adapter position and is later replaced
     * by an index into storyList.
     */
    private fun handleItemClick(view: View?) {
        var storyList: ArrayList<Story>
        var position = 0
        // A null view returns before onBeforeAction, so the hook is not called for it.
        if (view == null) return
        // Any exception in the handler is swallowed, including bad indexes, failed casts and
        // missing data. A failed click produces no navigation and no error.
        try {
            // A fresh list is built on every click, so each pushed list belongs to a single
            // navigation.
            storyList = ArrayList<Story>()
            // The tag must be an Int that the holder set to its adapter position. A missing or
            // non-Int tag throws, and the catch at the end swallows it, so the click does nothing.
            position = view.getTag() as Int
            // The row is looked up once. An out-of-range tag throws here, and the outer catch
            // drops the click.
            val model = collectionItems[position]

            val outerCollectionName = model.outerCollectionName

            // The slug and the name are the extras that every collection route below sends.
            val collectionSlug = model.mOuterCollectionSlug

            // The collection id is used by the audio payment and player routes and by the VIP
            // series pager route.
            val collection_id = model.outercollectionId
            // This runs for every click that gets past the tag lookup, before any routing,
            // including ids that match no branch below.
            actionListener.onBeforeAction()
            // These ids open the collection screen for the clicked row, using its slug, name and
            // layout. The return keeps the story routing below from running.
            if (view.getId() == R.id.collection_name_row_ll_collection_name ||
                view.getId() == R.id.video_collection_name ||
                view.getId() == R.id.load_more_row_cl_main_container ||
                view.getId() == R.id.collection_card_read_more_layout
            ) {
                // The page-view event is sent only for a non-empty name, so the !! that follows
                // cannot see null.
                if (!TextUtils.isEmpty(outerCollectionName)) {
                    // getInstance is called through a safe call, so no event is sent when it
                    // returns null.
                    val quintypeAnalyticsService = QuintypeAnalyticsService.getInstance()
                    quintypeAnalyticsService?.notifyCollectionVisitPageView(outerCollectionName!!)
                }

                val collectionFragment = CollectionFragment2()
                val bundle = Bundle()
                bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                bundle.putString("EXTRA_COLLECTION_NAME", outerCollectionName)
                val metadata: AssociatedMetadata? = model.associatedMetadata
                val type = metadata?.associatedMetadataLayout
                // The layout extra is null when the row has no associatedMetadata, and the bundle
                // stores that null as is.
                bundle.putString("Form_layout", type)
                collectionFragment.arguments = bundle
                // The return runs even when fragmentCallbacks is null and nothing opens. A null
                // navigator therefore leaves these clicks doing nothing beyond onBeforeAction and
                // the analytics event.
                fragmentCallbacks?.replaceFragment(collectionFragment, collectionFragment.screenName, "slide_left")
                return
            } else if (view.getId() == R.id.collection_header_name_cl) {
                if (!TextUtils.isEmpty(outerCollectionName)) {
                    val quintypeAnalyticsService = QuintypeAnalyticsService.getInstance()
                    quintypeAnalyticsService?.notifyCollectionVisitPageView(outerCollectionName!!)
                }
                val bundle = Bundle()
                // Starts with the same slug, name and layout extras as the route above.
                bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                bundle.putString("EXTRA_COLLECTION_NAME", outerCollectionName)
                val metadata: AssociatedMetadata? = model.associatedMetadata
                val type = metadata?.associatedMetadataLayout
                bundle.putString("Form_layout", type)
                // The header route differs from the one above by the sub_collection flag and the
                // "MoreClick" UI component extras.
                bundle.putBoolean("sub_collection", true)

                bundle.putString("uicomponent", "MoreClick")
                bundle.putString("uicomponenttitle", model.outerCollectionName)
                // These logs record the title, the layout and the collection id for the more-click
                // route.
                logdExt("===title" + model.outerCollectionName)

                logdExt("====moreClick" + model.associatedMetadata?.associatedMetadataLayout)
                logdExt("====moreClick" + model.outercollectionId)

                // The comparison is case-sensitive. A null layout compares as not equal and opens
                // CollectionFragment2.
                if (model.associatedMetadata?.associatedMetadataLayout.equals("collection-discover-4", false) || model.associatedMetadata?.associatedMetadataLayout.equals("collection-discover-10", false)) {
                    // VIP series layouts get the same bundle, including sub_collection and the
                    // more-click extras.
                    val vipSeriesFragment = VipSeriesFragment()
                    vipSeriesFragment.arguments = bundle
                    fragmentCallbacks?.replaceFragment(vipSeriesFragment, vipSeriesFragment.screenName, "slide_left")
                } else {
                    val collectionFragment = CollectionFragment2()
                    collectionFragment.arguments = bundle
                    fragmentCallbacks?.replaceFragment(collectionFragment, collectionFragment.screenName, "slide_left")
                }
                return

            } else if (view.getId() == R.id.video_header_name_cl
                && model.outerCollectionName != null
                && model.mOuterCollectionSlug != null
            ) {
                // There is no return after this activity starts. Execution continues, but no id
                // check below matches video_header_name_cl, so only the default log runs.
                val intent = Intent(view.context, VideoCategoryActivity::class.java)
                // Both extras are known to be non-null here, because the condition above tested
                // them. The story extra is an empty string.
                intent.putExtra("EXTRA_COLLECTION_NAME", model.outerCollectionName)
                intent.putExtra("HomeFragment.ExtraSlug", model.mOuterCollectionSlug)
                intent.putExtra("story", "")
                view.context.startActivity(intent)
            }
            // The layout is read again here for all the story routes below.
            val metadata: AssociatedMetadata? = model.associatedMetadata
            val type = metadata?.associatedMetadataLayout
            // For this bundle layout the pager gets only the clicked story, not its siblings.
            if ("main-row-with-bundle-12s-5c-1ad" != type) {
                // Every row whose outerCollectionName equals the clicked row's name adds its
                // story, in adapter order. The match is case-sensitive, and two null names count
                // as equal. For example, with rows [A:s1, A:s2, B:s3, A:s4], a click on s4 builds
                // [s1, s2, s4].
                for (item in collectionItems) {
                    if (item.outerCollectionName.equals(model.outerCollectionName, false)) {
                        if (item.story != null) {
                            // Rows without a story, such as headers that share the name, add
                            // nothing. That is why adapter positions and storyList indexes differ.
                            storyList.add(item.story!!)
                        }
                    }
                }
            } else {
                // The list then holds just this story, so indexOf below returns 0 and the pager
                // opens on it.
                if (model.story != null) {
                    storyList.add(model.story!!)
                }
            }
            // There is no return after this block either. The later when has no
            // vip_audio_story_cv_main_container branch, so it ends in the default log.
            if (view.getId() == R.id.vip_audio_story_cv_main_container) {
                // A logged-out user always gets the payment flow, with the login flag true and an
                // empty URL, whatever the story's access. A logged-in user without access is sent
                // there only for stories whose access is "subscription". Everyone else goes to the
                // player.
                if (!GarveFen.getInstance().isUserLoggedIn) {
                    if (paymentClickListener != null) {
                        // Here position is still the adapter position, because the indexOf step
                        // below has not run yet. The index position - 1 assumes exactly one
                        // non-story row comes before the stories in storyList. For example,
                        // adapter position 3 reads storyList[2]. At adapter position 0 the index
                        // is -1, the exception is caught at the end and nothing opens.
                        val story = storyList[position - 1]
                        // The price and discounted price come from the first adapter row's
                        // metadata, not from the clicked row.
                        paymentClickListener!!.onPaymentClick(
                            collection_id,
                            story,
                            true,
                            collectionItems[0].mMetaData?.price,
                            collectionItems[0].mMetaData?.discounter_price,
                            ""
                        )
                    }
                } else if (!hasAccess && storyList[position - 1]?.access == "subscription") {
                    if (paymentClickListener != null) {
                        // In this case the URL comes from AppUtils.audioBookUrl, built from the
                        // first row's slug and the clicked row's collection id, and the login flag
                        // is false.
                        paymentClickListener!!.onPaymentClick(
                            collection_id,
                            storyList[position - 1],
                            false,
                            collectionItems[0].mMetaData?.price,
                            collectionItems[0].mMetaData?.discounter_price,
                            AppUtils().audioBookUrl(collectionItems[0].mOuterCollectionSlug, collection_id)
                        )
                    }
                } else {
                    // This local shadows the adapter's context field with the view's context,
                    // which is the one that starts the activity.
                    val context = view.context
                    val intent = Intent(context, AudioPlayerActivity::class.java)
                    val b = Bundle()
                    // The player receives the same position - 1 index that the payment routes
                    // read.
                    b.putInt("spa_args_story_position", position - 1)
                    b.putString("spa_args_collection_id", collection_id)
                    b.putBoolean("collection_access", hasAccess)
                    // The story list travels to the player through StoryStack's audio stack. The
                    // intent bundle carries only the index, the collection id and the access flag.
                    // The push happens before startActivity.
                    val audioStack = StoryStack.audioStack()
                    audioStack.push(storyList)
                    intent.putExtra("story_pager_activity_bundle", b)
                    context.startActivity(intent)
                }
            }
            if (storyList.size > 0) {
                // This turns the adapter position into an index within storyList. In the [s1, s2,
                // s4] example, adapter position 3 becomes 2. A row with no story, or a story not
                // in the list, gives -1, so storyList[position] throws and the outer catch drops
                // the click.
                position = storyList.indexOf(model.story)
            }
            // If storyList is still empty, position is still the adapter position, and every route
            // that indexes storyList throws and drops the click. The series bundle and video more
            // routes read the model instead, so they work without stories.
            when (view.id) {
                R.id.collection_explorer_main_container,
                R.id.left_image_new_story_cv_main_container -> if (storyList[position].template == "visual-story") {
                    val story = storyList[position]
                    val intent = Intent(view.context, WebStoriesActivity::class.java)
                    // Each key is read from a new WebStoriesActivity object that is built only to
                    // read that key property and is never started.
                    intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                    intent.putExtra(WebStoriesActivity().pageUrlKey, story.storyUrl)
                    intent.putExtra(
                        WebStoriesActivity().currentStoryKey,
                        com.google.gson.Gson().toJson(story)
                    )

                    view.context.startActivity(intent)
                } else {
                    val context = view.context
                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val b = Bundle()
                    // The index here points into storyList after indexOf, not to the adapter
                    // position.
                    b.putInt("spa_args_story_position", position)
                    // The previous screen name is read from preferences only when the adapter's
                    // context is set. With a null context the extra is stored as null.
                    b.putString("spa_args_page_from", this.context?.let {
                        AppUtils.getStringPref(it, "PreviousScreenName")
                    })
                    // The pager gets the list through StoryStack, and the bundle carries only the
                    // index into it. The push comes before startActivity.
                    StoryStack.pagerStack().push(storyList)
                    intent.putExtra("story_pager_activity_bundle", b)
                    context.startActivity(intent)
                }

                // This group repeats the route above but sends no page-from extra.
                R.id.explorer_first_item_cv_main_container,
                R.id.half_left_image_child_row_cv_main_container,
                R.id.half_title_below_image_row_ll_main_container,
                R.id.half_title_below_large_image_row_cl_main_container,
                R.id.latest_news_first_story_cv_main_container,
                R.id.latest_news_first_story_title,
                R.id.latest_news_story_left_image_iv_hero_icon,
                R.id.latest_news_story_left_image_tile_container,
                R.id.latest_news_story_left_image_title_tv,
                R.id.left_image_child_row_cv_main_container,
                R.id.left_image_medium_row_cv_main_container,
                R.id.no_image_child_row_cv_main_container,
                R.id.right_image_child_item_cv_main_container,
                R.id.right_image_child_row_cv_main_container,
                R.id.title_below_image_block_section_header_row_cl_main_container,
                R.id.title_below_large_image_row_cl_main_container,
                R.id.trending_stories_item_ll_main_container,
                R.id.user_preference_story_first_item_cv_main_container,
                R.id.user_preference_story_first_item_image_container,
                R.id.user_preference_story_first_item_iv_video,
                R.id.video_first_item_cv_main_container,
                R.id.video_horizontal_item_cv_main_container -> if (storyList[position].template == "visual-story") {
                    // Same visual-story check as the first group, on the same storyList index.
                    val story = storyList[position]
                    val intent = Intent(view.context, WebStoriesActivity::class.java)
                    intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                    intent.putExtra(WebStoriesActivity().pageUrlKey, story.storyUrl)
                    intent.putExtra(
                        WebStoriesActivity().currentStoryKey,
                        com.google.gson.Gson().toJson(story)
                    )

                    view.context.startActivity(intent)
                } else {
                    val context = view.context
                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val b = Bundle()
                    b.putInt("spa_args_story_position", position)
                    StoryStack.pagerStack().push(storyList)
                    intent.putExtra("story_pager_activity_bundle", b)
                    context.startActivity(intent)
                }

                // Related-article clicks always open the pager, with no visual-story check, after
                // optional tracking.
                R.id.related_left_image_child_row_cv_main_container -> {
                    try {
                        // The "recommendation_api" preference picks the analytics event name. "1"
                        // gives RecirculationClick, "2" gives Quintype_Related_Click and "3" gives
                        // Wru_Related_Click. Any other non-empty value falls back to
                        // RecirculationClick, and an empty or missing value sends nothing.
                        val recommendationApi = AppUtils.getStringPref(view.context, "recommendation_api")
                        if (recommendationApi != null && recommendationApi.length > 0) {
                            // Tracking runs only when position lies inside storyList. Its own
                            // catch keeps a tracking failure from stopping the navigation below.
                            if (storyList.size > position) when (recommendationApi) {
                                "1" -> AnalyticsTracker().trackStoryEvent(storyList[position], "RecirculationClick")
                                "2" -> AnalyticsTracker().trackStoryEvent(storyList[position], "Quintype_Related_Click")
                                "3" -> AnalyticsTracker().trackStoryEvent(storyList[position], "Wru_Related_Click")
                                else -> AnalyticsTracker().trackStoryEvent(storyList[position], "RecirculationClick")
                            }
                        }
                    } catch (e: Exception) {

                    }

                    val context = view.context
                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val b = Bundle()
                    // Outside the tracking try nothing indexes storyList, so an index of -1 from
                    // indexOf reaches the pager bundle unchanged here.
                    b.putInt("spa_args_story_position", position)
                    StoryStack.pagerStack().push(storyList)
                    intent.putExtra("story_pager_activity_bundle", b)
                    context.startActivity(intent)
                }
                R.id.vip_series_story_cv_main_container, R.id.vip_series_read_now -> {
                    // Writes to standard output rather than through logdExt.
                    println("VIP series read now is clicked")

                    if (storyList[position].template == "visual-story") {
                        val story = storyList[position]
                        val intent = Intent(view.context, WebStoriesActivity::class.java)
                        intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                        intent.putExtra(WebStoriesActivity().pageUrlKey, story.storyUrl)
                        intent.putExtra(
                            WebStoriesActivity().currentStoryKey,
                            com.google.gson.Gson().toJson(story)
                        )
                        view.context.startActivity(intent)
                    } else {
                        val context = view.context
                        val intent = Intent(context, StoryPagerActivity::class.java)
                        val b = Bundle()
                        // The same storyList index is sent as in the other pager routes, together
                        // with the collection id and the page-from extra.
                        b.putInt("spa_args_story_position", position)
                        // This is the only story-pager route that also passes the collection id.
                        b.putString("spa_args_collection_id", collection_id)
                        b.putString("spa_args_page_from", this.context?.let {
                            AppUtils.getStringPref(it, "PreviousScreenName")
                        })
                        StoryStack.pagerStack().push(storyList)
                        intent.putExtra("story_pager_activity_bundle", b)
                        context.startActivity(intent)
                    }
                }
                R.id.series_bundle_row_cv_main_container -> {

                    // This reads the clicked row's model, taken at the adapter position before
                    // position was replaced by the storyList index above.
                    var labelText = model.collectionItem?.name
                    // Series bundles open CollectionFragment, not CollectionFragment2, using the
                    // row's collectionItem slug and name, with no layout extra.
                    val collectionFragment = CollectionFragment()
                    val bundle = Bundle()

                    bundle.putString("HomeFragment.ExtraSlug", model.collectionItem?.slug)
                    bundle.putString("EXTRA_COLLECTION_NAME", labelText)
                    collectionFragment.arguments = bundle
                    fragmentCallbacks?.replaceFragment(collectionFragment, collectionFragment.screenName, "slide_left")
                    // The analytics event is logged after the fragment change is requested, with
                    // the same slug and name under different keys.
                    val bundle1 = Bundle()
                    bundle1.putString("collections-slug", model.collectionItem?.slug)
                    bundle1.putString("collectionname", labelText)
                    AnalyticsTracker().logFirebaseEvent("seriesbundle", bundle1)


                }
                // Opens the pager directly, with no visual-story check. Like the related route it
                // does not index storyList, so a -1 index is passed on.
                R.id.title_below_image_underline_section_header_row_cl_main_container -> {
                    val context = view.context
                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val b = Bundle()
                    b.putInt("spa_args_story_position", position)
                    StoryStack.pagerStack().push(storyList)
                    intent.putExtra("story_pager_activity_bundle", b)
                    context.startActivity(intent)
                }
                R.id.video_collection_more_layout -> {
                    // Uses the same extras as the video header route but needs no null check and
                    // reads no stories.
                    val intent = Intent(view.context, VideoCategoryActivity::class.java)
                    intent.putExtra("HomeFragment.ExtraSlug", model.mOuterCollectionSlug)
                    intent.putExtra("EXTRA_COLLECTION_NAME", model.outerCollectionName)
                    intent.putExtra("story", "")
                    view.context.startActivity(intent)
                }
                else -> logdExt("when default click handle.")
            }
        } catch (ignore: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCollectionListWithMusic(
        linkedCollectionList: ArrayList<CollectionInnerListModel>,
        musicService: MusicService?
    ) {
        logdExt("linkedCollectionList size before is === " + collectionItems.size + ", " + (collectionItems === linkedCollectionList) + " } ")
        // Same replacement as updateCollectionList, with the list kept by reference rather than
        // copied.
        collectionItems = linkedCollectionList
        logdExt("collection list size after is === " + linkedCollectionList.size)
        // The service is stored before the rebind so that audio holders read its playing state.
        this.musicService = musicService
        notifyDataSetChanged()
    }

    fun setActivity(activity: Activity) {
        // This activity is passed only to VideoFirstItemViewHolder. It stays null until this
        // method is called.
        this.activity = activity
    }

    fun setSubscribed(subscribed: Boolean) {
        // This rebinds every row so that audio holders pick up the new access state. Audio clicks
        // read the flag directly.
        hasAccess = subscribed
        // Every row is rebound, not only the audio rows, because no change range is tracked.
        notifyDataSetChanged()
    }

    /**
     * The service may be null. In that case audio holders receive null for the playing state on
     * the rebind.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateMusicState(
        isPlaying: Boolean,
        currentPlayingStory: Story?,
        isMiniMusicPlayer: String?,
        musicService: MusicService?
    ) {
        // Every row is rebound so that holders query the service's playing state again.
        this.musicService = musicService
        notifyDataSetChanged()
    }
}
