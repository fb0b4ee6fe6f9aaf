/*
 * Maps each kind of list row to the layout it inflates and the RecyclerView holder that wraps that
 * layout. Each constant carries one layout resource id, fixed at declaration. createViewHolder
 * inflates that layout into the given parent, then picks the holder class for the constant in a
 * single when expression. The order is always inflate first, then construct, so each holder
 * receives a view that is already inflated and never chooses its own layout. Several constants
 * share a layout but get different holders, and CollectionNameHolder is built over two different
 * layouts, so only the constant fixes which layout goes with which holder.
 */
package app.viewholder

import analytics.inflateView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.collection.ui.CarouselViewHolder
import app.collection.ui.VipAudioStoryViewHolder
import app.collection.ui.VipAudioViewHolder
import app.collection2.EpisodeSliderViewHolder
import app.collection2.GreetingBannerViewHolder
import app.collection2.HorizontalItemViewHolder
import app.collection2.SeriesHeaderViewHolder
import app.collection2.SeriesStoryViewHolder
import app.collection3.CollectionItemViewHolder
import app.collection3.SliderViewHolder
import app.magazine.MagazineSectionViewHolder
import app.magazine.MagazineViewHolder
import app.magazine.StoryCoverViewHolder
import app.readmore.CollectionItemListViewHolder
import app.readmore.HomeCoverStoryViewHolder
import app.readmore.HomeTopStoryViewHolder
import app.readmore.LatestNewsLeftViewHolder
import app.readmore.LatestNewsViewHolder
import app.readmore.MagazineCollectionViewHolder
import app.readmore.MagazineStoryViewHolder
import app.readmore.ReadMoreStoryViewHolder
import app.readmore.ReadMoreViewHolder
import app.readmore.StoryForYouCollectionHolder
import app.readmore.StoryForYouViewHolder
import app.readmore.StoryLeftImageViewHolder
import app.readmore.TopFiveStoryCollectionViewHolder
import app.readmore.TopFiveViewHolder
import app.readmore.TopPremiumStoryCollectionViewHolder
import app.readmore.TopPremiumStoryViewHolder
import app.readmore.TopicChipsViewHolder
import app.readmore.UserPreferenceStoryViewHolder
import app.readmore.UserPreferenceTopicViewHolder
import app.readmore.UserPreferenceViewHolder
import app.readmore.LeftImageStoryViewHolder2
import app.story.holders.RecommendListViewHolder
import app.titlerow.InnerStoryListViewHolder
import app.titlerow.TitleGridRowHolder
import app.titlerow.TitleInsideImageSliderHolder
import app.titlerow.TitleRowHeaderViewHolder
import app.ui.viewholder.AppDiscoverViewHolder
import app.ui.viewholder.BreakingNewsViewHolder
import app.ui.viewholder.BundleSnapshotViewHolder
import app.ui.viewholder.BundleViewHolder
import app.ui.viewholder.BundleWithHalfLabelViewHolder
import app.ui.viewholder.CollectionHeaderViewHolder
import app.ui.viewholder.CollectionNameHolder
import app.ui.viewholder.CollectionNameViewHolder
import app.ui.viewholder.CollectionRowViewHolder
import app.ui.viewholder.CollectionWrapperViewHolder
import app.ui.viewholder.FirstItemViewHolder
import app.ui.viewholder.HalfLeftImageViewHolder
import app.ui.viewholder.HalfTitleBelowImageViewHolder
import app.ui.viewholder.HalfTitleImageViewHolder
import app.ui.viewholder.InfiniteStoryViewHolder
import app.ui.viewholder.LargeImageStoryViewHolder
import app.ui.viewholder.LeftImageChildViewHolder
import app.ui.viewholder.LeftImageMediumViewHolder
import app.ui.viewholder.LeftImageNewStoryViewHolder
import app.ui.viewholder.LeftImageStoryViewHolder
import app.ui.viewholder.LoadMoreHolder
import app.ui.viewholder.NoImageChildViewHolder
import app.ui.viewholder.NotificationViewHolder
import app.ui.viewholder.NotificationViewHolder2
import app.ui.viewholder.RelatedLeftImageViewHolder
import app.ui.viewholder.RightImageChildViewHolder
import app.ui.viewholder.SeriesBundleViewHolder
import app.ui.viewholder.SeriesViewHolder
import app.ui.viewholder.TitleBelowImageViewHolder
import app.ui.viewholder.TitleBelowLargeImageViewHolder
import app.ui.viewholder.TitleInsideImageGradientHeaderHolder
import app.ui.viewholder.TitleInsideImageHeaderHolder
import app.ui.viewholder.TrendingStoryViewHolder
import app.ui.viewholder.VideoCategoryViewHolder
import app.ui.viewholder.VideoCollectionViewHolder
import app.ui.viewholder.WebContentViewHolder
import app.ui.viewholder.WebStoryViewHolder
import app.ui.viewholder.WebViewHolder
import app.handlers.ClickHandler
import com.garvefen.R
import com.garvefen.vikatan.ui.main.fragments.audio.MyLibraryVIPAudioStoryViewHolder
import subscription.StoryTitleViewHolder

/**
 * layoutResId is private and read only in createViewHolder, so the only place to change the layout
 * a constant inflates is its declaration here. The when in createViewHolder has no else branch, so
 * each new constant needs its own branch there or the file fails to compile. Constant order sets
 * each ordinal, so inserting a constant partway down the list shifts the ordinal of every constant
 * after it.
 */
enum class ListingViewType(private val layoutResId: Int) {
    MAGAZINE_ITEM(R.layout.magazine_listing_item),
    EBOOK_ITEM(R.layout.ebook_listing_item),
    RECOMMENDED_EBOOK_ITEM(R.layout.recommended_ebook_story_item),
    RECOMMENDED_EBOOK_GROUP(R.layout.recommended_ebook_group_item),
    MAGAZINE_GROUP(R.layout.magazine_group_item_view),
    AUTHOR_PROFILE_ITEM(R.layout.author_profile_list_item),
    /**
     * Shares title_inside_image_header_row with TITLE_INSIDE_IMAGE_ITEM. This one is wrapped by
     * TitleRowHeaderViewHolder and the other by TitleInsideImageHeaderHolder, so an edit to that
     * layout reaches both holders.
     */
    STORY_ITEM(R.layout.title_inside_image_header_row),
    LEFT_IMAGE_CHILD_ITEM(R.layout.left_image_child_row),
    TITLE_INSIDE_IMAGE_GRID_ITEM(R.layout.title_inside_image_grid_row),
    LEFT_IMAGE_MEDIUM_ITEM(R.layout.left_image_medium_story),
    LARGE_IMAGE_STORY_ITEM(R.layout.large_image_story),
    TITLE_BELOW_IMAGE_TRANSPARENT_ITEM(R.layout.title_below_image_transparent_bg_row),
    TITLE_BELOW_LARGE_IMAGE_ITEM(R.layout.title_below_large_image_row),
    HOME_TOP_SLIDER(R.layout.title_inside_image_slider_row),
    TYPE_LOAD_MORE(R.layout.load_more_row),
    TITLE_INSIDE_IMAGE_ITEM(R.layout.title_inside_image_header_row),
    COLLECTION_BUNDLE_ITEM(R.layout.news_bundle_row),
    TITLE_BELOW_HALF_FEATURED_ITEM(R.layout.half_title_below_image_row),
    NATIVE_ADS_ITEM(R.layout.native_ad_view_holder),
    WIDGET_ADS_ITEM(R.layout.widget_ad_view_holder),
    BREAKING_NEWS_ITEM(R.layout.breaking_news_story_item),
    /**
     * default_collection_row backs this constant, HORIZONTAL_COLLECTION_LIST_ITEM and
     * RECYCLER_VIEWPAGER_GROUP. They become InnerStoryListViewHolder, CollectionRowViewHolder and
     * InnerCollectionViewHolder respectively, so editing that one layout affects all three
     * holders.
     */
    HORIZONTAL_STORY_LIST_ITEM(R.layout.default_collection_row),
    HORIZONTAL_COLLECTION_LIST_ITEM(R.layout.default_collection_row),
    HORIZONTAL_DISCOVER_COLLECTION_LIST_ITEM(R.layout.discover_default_collection_row),
    COLLECTION_NAME_ITEM(R.layout.collection_name_row),
    SETTINGS_ITEM(R.layout.settings_list_item_view),
    HALF_TITLE_BELOW_LARGE_IMAGE_ITEM(R.layout.half_title_below_large_image_row),
    HALF_LEFT_IMAGE_CHILD_ITEM(R.layout.half_left_image_child_row),
    TITLE_WITHOUT_IMAGE_CHILD(R.layout.no_image_child_row),
    RECYCLER_VIEWPAGER_GROUP(R.layout.default_collection_row),
    RECYCLER_VIEWPAGER_MAGAZINE_SLIDER_ITEM(R.layout.recycler_viewpager_item),
    TITLE_INSIDE_IMAGE_GRADIENT_ITEM(R.layout.title_inside_image_gradient_header_row),
    ICON_WITH_RIGHT_TITLE_ITEM(R.layout.icon_with_right_title_item),
    LARGE_ICON_WITH_RIGHT_TITLE_ITEM(R.layout.large_icon_with_right_title_item),
    TRENDING_STORIES_TYPE(R.layout.trending_stories_item),
    SOCIAL_SHARE_VIEWHOLDER(R.layout.social_share_viewholder),
    EBOOKMENU_TYPE(R.layout.ebook_category_menu_row),
    BUNDLE_SNAPSHOT_LABEL_CONTAINER(R.layout.bundle_with_half_lables_viewholder),
    BUNDLE_SNAPSHOT_LABEL(R.layout.bundle_snapshot_item_view),
    SINGLE_MAGAZINE_VIEWHOLDER(R.layout.item_single_subscribe),
    ALL_MAGAZINE_VIEWHOLDER(R.layout.item_subscribe_all),
    REDEEMED_COUPON_CODE(R.layout.redeem_coupon_code_item),
    STORY_NOTIFICATION_VIEW_HOLDER(R.layout.story_notification_view_holder_layout),
    HOME_NOTIFICATION_VIEW_HOLDER(R.layout.home_notification_vh_layout),
    MY_INTEREST_VIEW_HOLDER(R.layout.item_my_interest),
    RELEATED_ARTICLES_VIEW_HOLDER(R.layout.related_left_image_child),
    RIGHT_IMAGE_CHILD_ITEM(R.layout.right_image_child_item),
    SUBMENU_LAYOUT(R.layout.submenu_layout),
    COLLECTION_CARD(R.layout.collection_card_layout),
    MAGAZINE_LARGE_IMAGE_ITEM(R.layout.magazine_large_image_item),
    COLLECTION_SERIES_BUNDLE(R.layout.series_bundle_row),
    INFINITE_STORY_PARENT_CARD(R.layout.infinite_story_parent_item),
    WEBSTORY_ITEM(R.layout.webstory_item),
    VIDEO_FIRST_ITEM(R.layout.video_first_item),
    VIDEO_HORIZONTAL_ITEM(R.layout.video_horizontal_item),
    VIDEO_COLLECTION_NAME(R.layout.video_collection_name_item),
    /**
     * WEBVIEW_ITEM and ANOUNMENT_WEBVIEW_ITEM both inflate webview_holder. Only the holder
     * differs: WebViewHolder for this constant and WebContentViewHolder for the next.
     */
    WEBVIEW_ITEM(R.layout.webview_holder),
    ANOUNMENT_WEBVIEW_ITEM(R.layout.webview_holder),
    VIDEO_CATEGORY_ITEM(R.layout.video_grid_item),
    VIDEO_COLLECTION_CARD(R.layout.video_collection_card_layout),
    VIDEO_COLLECTION_TITLE(R.layout.video_category_title_layout),
    VIDEO_CATEGORY_FULLVIEW_ITEM(R.layout.video_category_item),
    MAGAZINE_COLLECTION_CARD(R.layout.magazine_collection_card_layout),
    MAGAZINE_COLLECTION_NAME(R.layout.magazine_collection_name),
    SUBSCRIPTION_REMAINDER_VIEW(R.layout.item_subscription_remainder),
    ALL_MAGAZINE_CARD_VIEWHOLDER(R.layout.item_all_magazine_card),
    SINGLE_MAGAZINE_NEW_VIEWHOLDER(R.layout.item_new_single_subscription),
    SINGLE_SUBSCRIPTION_CARD_VIEWHOLDER(R.layout.item_magazine_subscribe_card),
    COUPON_CODE_VIEWHOLDER(R.layout.item_coupons_layout),
    SELECTED_ISSUES_VIEWHOLDER(R.layout.item_single_issue_selected),
    FAQ_VIEWHOLDER(R.layout.item_faq_layout),
    WALLET_ITEM_VIEWHOLDER(R.layout.item_wallet_layout),
    NETBANKING_ITEM_VIEWHOLDER(R.layout.item_netbanking_layout),
    SAVED_CARD_ITEM_VIEWHOLDER(R.layout.item_saved_card_layout),
    SAVED_NETBANKING_ITEM_VIEWHOLDER(R.layout.item_saved_banking_layout),
    SAVED_UPI_ITEM_VIEWHOLDER(R.layout.item_saved_upi_layout),
    UPI_ITEM_VIEWHOLDER(R.layout.item_upi_layout),
    HOME_MAGAZINE_COLLECTION_CARD(R.layout.home_magazine_collection_card),
    NEW_MAGAZINE_PERVIEW_VIEWHOLDER(R.layout.new_magazine_perview_viewholder),
    COVER_STORY_CARD_VIEWHOLDER(R.layout.cover_story_card_item),
    MAGAZINE_LEFT_IMAGE_CHILD_ROW_VIEWHOLDER(R.layout.magazine_left_image_child_row),
    NEWMAGAZINE_PREVIEW_IMAGE_VIEWHOLDER(R.layout.new_magazine_preview_image),
    /**
     * Shares story_list_item_for_you with HOME_NEW_STORY_FOR_YOU_ITEM. The holders differ:
     * ForYouStoryViewHolder here and StoryForYouViewHolder there.
     */
    RECOMMEND_STORY_VIEWHOLDER(R.layout.story_list_item_for_you),
    OTHER_STORY_VIEWHOLDER(R.layout.other_stroy_layout),
    APP_DISCOVER_GRID_ITEM(R.layout.item_app_discover_grid),
    APP_DISCOVER_COLLECTION_ITEM(R.layout.item_episode_collection_bookview),
    APP_DISCOVER_STORY_ITEM(R.layout.item_collection_horizontal),
    LEFT_IMAGE_NEW_CHILD_ITEM(R.layout.left_image_new_story_item),
    LEFT_CORNER_IMAGE_NEW_CHILD_ITEM(R.layout.left_corner_image_new_story_item),
    APP_COLLECTION_EXPLORER_ITEM(R.layout.item_collection_explorer_horizontal),
    COLLECTION_EXPLORER_NAME_ITEM(R.layout.collection_explorer_name),
    COLLECTION_EXPLORER_FIRST_ITEM(R.layout.collection_explorer_first_item),
    COLLECTION_HEADER_NAME_ITEM(R.layout.collection_header_with_read_more),
    COLLECTION_WRAPPER_ITEM(R.layout.collecton_wrapper_item_layout),
    AUTHOR_COLLECTION_WRAPPER_ITEM(R.layout.author_collection_wrapper_item_layout),
    EXPLORER_STORY_ITEM(R.layout.collection_explorer_story_layout),
    AUTHOR_HORIZONTAL_LIST(R.layout.author_horizontal_list_item),
    SERIES_WRAPPER_ITEM(R.layout.item_series_wrapper_layout),
    GREETING_BANNER_VIP(R.layout.vip_gretting_banner_layout),
    APP_EPISODE_SLIDER_COLLECTIONS(R.layout.vip_episode_sliders__layout),
    APP_DISCOVER_EPISODE_COLLECTIONS(R.layout.item_episodecollection_hotizontal),
    APP_DISCOVER_VIDEO_STORY_ITEM(R.layout.video_item_collection_horizontal),
    VIDEO_COLLECTION_HEADER_NAME_ITEM(R.layout.video_collection_header_with_read_more),
    APP_DISCOVER_COLLECTION_WIDGET_ITEM(R.layout.discover_widget_item),
    HOME_NEW_STORY_LEFT_IMAGE_VIEWHOLDER(R.layout.home_new_left_image_story_item),
    HOME_NEW_FIRST_STORY_ITEM_VIEW_HOLDER(R.layout.new_home_top_item),
    HOME_NEW_COVER_STORIES_COLLECTION(R.layout.new_home_collection),
    USER_PREFERENCE_TOPIC_LIST_VIEW_HOLDER(R.layout.user_preference_topic_list),
    USER_PREFERENCE_VIEW_HOLDER(R.layout.user_preference),
    USER_PREFERENCE_STORY_FIRST_ITEM_VIEW_HOLDER(R.layout.user_preference_story_first_item),
    USER_PREFERENCE_STORY_LEFT_IMAGE_VIEWHOLDER(R.layout.left_image_story_item),
    LATEST_NEWS_STORY_FIRST_ITEM_VIEWHOLDER(R.layout.latest_news_first_item),
    LATEST_NEWS_STORY_LEFT_IMAGE_VIEWHOLDER(R.layout.latest_news_left_image_story_item),
    HOME_NEW_STORY_FOR_YOU_ITEM(R.layout.story_list_item_for_you),
    HOME_NEW_STORY_FOR_YOU_COLLECTION(R.layout.story_collection_for_you),
    HOME_NEW_TOP_FIVE_VIKATAN_STORY_ITEM(R.layout.top_five_story_item),
    HOME_NEW_TOP_FIVE_VIKATAN_STORY_COLLECTION(R.layout.top_five_story_collection),
    HOME_NEW_TOP_PREMIUM_STORY_ITEM(R.layout.top_premium_story_item),
    HOME_NEW_TOP_PREMIUM_STORY_COLLECTION(R.layout.top_premium_story_collection),
    READ_MORE_STORY_FIRST_ITEM(R.layout.read_more_story_first_item),
    READ_MORE_STORY__LEFT_IMAGE(R.layout.read_more_left_story_item),
    HOME_MAGAZINE_COLLECTION(R.layout.home_new_magazine_collection),
    HOME_MAGAZINE_INNER_COLLECTION(R.layout.magazine_inner_collection),
    HOME_MAGAZINE_INNER_STORY_FIRST_ITEM(R.layout.home_magazine_inner_story_first_item),
    HOME_MAGAZINE_INNER_STORY_LEFT_ITEM(R.layout.home_magazine_inner_story_left_item),
    PREFERENCE_SECTION_FILTER_ITEM(R.layout.preference_sections),
    VIP_SERIES_STORY_ITEM(R.layout.vip_series_story_item),
    VIP_SERIES_TOP_ITEM(R.layout.vip_series_top_item),
    APP_EPISODE_CAROUSEL_COLLECTIONS(R.layout.episode_slide_carousel_layout),
    GRID_DISCOVER_COLLECTION_LIST_ITEM(R.layout.discover_series_collection),
    APP_DISCOVER_GRID_STORY_ITEM(R.layout.item_story_series_bookview),
    APP_DISCOVER_GRID_AUDIO_STORY_ITEM(R.layout.item_audio_story_series_bookview),
    APP_DISCOVER_AUDIOCOLLECTION_ITEM(R.layout.item_audiobook_collection),
    VIP_AUDIO_TOP_ITEM(R.layout.audio_header_layout),
    VIP_AUDIO_STORY_ITEM(R.layout.vip_audio_item),
    AUDIO_COLLECTION_ITEM(R.layout.audio_collection_item_layout),
    VIP_AUDIO_STORY_ITEM_OFFLINE(R.layout.offline_audio_item_layout),
    /**
     * The semicolon after the last constant closes the constant list. Kotlin requires it here
     * because the enum goes on to declare a function body member.
     */
    AUDIO_EPISODE_SLIDER_COLLECTIONS(R.layout.vip_audio_slider_layout);

    /**
     * Inflates this constant's layoutResId into parent through the inflateView extension, then
     * returns a new holder of the class paired with the constant, so each call yields a fresh view
     * and holder. For example, HOME_TOP_SLIDER inflates title_inside_image_slider_row and returns
     * a TitleInsideImageSliderHolder over it. The return type is RecyclerView.ViewHolder, so every
     * class named in the branches must be a ViewHolder subtype for this to compile. The parent is
     * declared nullable, yet a null parent cannot produce a holder.
     */
    fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The safe call yields null when parent is null, and casting null to the non-null View
        // type throws. A null parent therefore ends in an exception here rather than in a holder
        // with no view. The cast also requires that whatever inflateView returns is a View.
        val view = parent?.inflateView(layoutResId) as View
        // Used as an expression with no else branch, so the compiler checks that every constant is
        // covered. Each branch only hands the inflated view to a constructor.
        return when (this) {
            // MagazineListingViewHolder has neither an import nor a package prefix, so, like every
            // such holder here, it is a class of this app.viewholder package.
            MAGAZINE_ITEM -> MagazineListingViewHolder(view)
            EBOOK_ITEM -> MagazineListingViewHolder2(view)
            RECOMMENDED_EBOOK_ITEM -> RecommendedEbookViewHolder(view)
            // MAGAZINE_GROUP is built as LoadMoreViewHolder over magazine_group_item_view.
            // TYPE_LOAD_MORE uses the separately named LoadMoreHolder over load_more_row, so the
            // two load-more holders are distinct classes with distinct layouts.
            MAGAZINE_GROUP -> LoadMoreViewHolder(view)
            AUTHOR_PROFILE_ITEM -> AuthorBioViewHolder(view)
            STORY_ITEM -> TitleRowHeaderViewHolder(view)
            RECOMMENDED_EBOOK_GROUP -> EbookGroupViewHolder(view)
            LEFT_IMAGE_CHILD_ITEM -> LeftImageChildViewHolder(view)
            TITLE_INSIDE_IMAGE_GRID_ITEM -> TitleGridRowHolder(view)
            LEFT_IMAGE_MEDIUM_ITEM -> LeftImageMediumViewHolder(view)
            LARGE_IMAGE_STORY_ITEM -> LargeImageStoryViewHolder(view)
            TITLE_BELOW_IMAGE_TRANSPARENT_ITEM -> TitleBelowImageViewHolder(view)
            TITLE_BELOW_LARGE_IMAGE_ITEM -> TitleBelowLargeImageViewHolder(view)
            HOME_TOP_SLIDER -> TitleInsideImageSliderHolder(view)
            TYPE_LOAD_MORE -> LoadMoreHolder(view)
            TITLE_INSIDE_IMAGE_ITEM -> TitleInsideImageHeaderHolder(view)
            COLLECTION_BUNDLE_ITEM -> BundleViewHolder(view)
            TITLE_BELOW_HALF_FEATURED_ITEM -> HalfTitleBelowImageViewHolder(view)
            NATIVE_ADS_ITEM -> NativeAdViewHolder(view)
            WIDGET_ADS_ITEM -> AdViewHolder(view)
            BREAKING_NEWS_ITEM -> BreakingNewsViewHolder(view)
            HORIZONTAL_STORY_LIST_ITEM -> InnerStoryListViewHolder(view)
            HORIZONTAL_COLLECTION_LIST_ITEM -> CollectionRowViewHolder(view)
            // Written in full because the imported app.readmore.CollectionItemListViewHolder, used
            // for HOME_MAGAZINE_COLLECTION, has the same simple name. An explicit import takes
            // priority over a same-named class of this package.
            HORIZONTAL_DISCOVER_COLLECTION_LIST_ITEM -> app.viewholder.CollectionItemListViewHolder(
                view
            )
            COLLECTION_NAME_ITEM -> CollectionNameHolder(view)
            SETTINGS_ITEM -> SettingsViewHolder(view)
            HALF_TITLE_BELOW_LARGE_IMAGE_ITEM -> HalfTitleImageViewHolder(view)
            HALF_LEFT_IMAGE_CHILD_ITEM -> HalfLeftImageViewHolder(view)
            TITLE_WITHOUT_IMAGE_CHILD -> NoImageChildViewHolder(view)
            RECYCLER_VIEWPAGER_GROUP -> InnerCollectionViewHolder(view)
            // MagazineListingHolder is a different class from MagazineListingViewHolder and
            // MagazineListingViewHolder2, which serve MAGAZINE_ITEM and EBOOK_ITEM.
            RECYCLER_VIEWPAGER_MAGAZINE_SLIDER_ITEM -> MagazineListingHolder(view)
            TITLE_INSIDE_IMAGE_GRADIENT_ITEM -> TitleInsideImageGradientHeaderHolder(view)
            ICON_WITH_RIGHT_TITLE_ITEM -> IconWithRightTitleViewHolder(view)
            LARGE_ICON_WITH_RIGHT_TITLE_ITEM -> LargeIconWithRightTitleViewHolder(view)
            TRENDING_STORIES_TYPE -> TrendingStoryViewHolder(view)
            // This is the only branch that passes a second constructor argument. That argument is
            // always null on this path, so a holder built here never receives a value for it.
            SOCIAL_SHARE_VIEWHOLDER -> SocialShareViewHolder(view, null)
            EBOOKMENU_TYPE -> EbookCategoryViewHolder(view)
            BUNDLE_SNAPSHOT_LABEL_CONTAINER -> BundleWithHalfLabelViewHolder(view)
            BUNDLE_SNAPSHOT_LABEL -> BundleSnapshotViewHolder(view)
            SINGLE_MAGAZINE_VIEWHOLDER -> SubscriptionViewHolder(view)
            ALL_MAGAZINE_VIEWHOLDER -> AllSubscribeViewHolder(view)
            REDEEMED_COUPON_CODE -> RedeemCouponViewHolder(view)
            STORY_NOTIFICATION_VIEW_HOLDER -> NotificationViewHolder2(view)
            HOME_NOTIFICATION_VIEW_HOLDER -> NotificationViewHolder(view)
            MY_INTEREST_VIEW_HOLDER -> MyNewsViewHolder(view)
            RELEATED_ARTICLES_VIEW_HOLDER -> RelatedLeftImageViewHolder(view)
            RIGHT_IMAGE_CHILD_ITEM -> RightImageChildViewHolder(view)
            SUBMENU_LAYOUT -> SubMenuHolder(view)
            COLLECTION_CARD -> CollectionCardViewHolder(view)
            MAGAZINE_LARGE_IMAGE_ITEM -> LargeImageViewHolder(view)
            COLLECTION_SERIES_BUNDLE -> SeriesBundleViewHolder(view)
            INFINITE_STORY_PARENT_CARD -> InfiniteStoryViewHolder(view)
            WEBSTORY_ITEM -> WebStoryViewHolder(view)
            VIDEO_FIRST_ITEM -> VideoFirstItemViewHolder(view)
            VIDEO_HORIZONTAL_ITEM -> VideoHorizontalViewHolder(view)
            // Unqualified, this is the imported app.ui.viewholder.VideoCollectionViewHolder.
            // VIDEO_COLLECTION_CARD instead uses this package's class of the same name, written
            // out in full.
            VIDEO_COLLECTION_NAME -> VideoCollectionViewHolder(view)
            WEBVIEW_ITEM -> WebViewHolder(view)
            ANOUNMENT_WEBVIEW_ITEM -> WebContentViewHolder(view)
            VIDEO_CATEGORY_ITEM -> VideoGridViewHolder(view)
            VIDEO_COLLECTION_CARD -> app.viewholder.VideoCollectionViewHolder(view)
            // Likewise, VideoCategoryViewHolder here is the imported app.ui.viewholder class.
            // VIDEO_CATEGORY_FULLVIEW_ITEM names the app.viewholder class in full.
            VIDEO_COLLECTION_TITLE -> VideoCategoryViewHolder(view)
            VIDEO_CATEGORY_FULLVIEW_ITEM -> app.viewholder.VideoCategoryViewHolder(view)
            MAGAZINE_COLLECTION_CARD -> MagazineCollectionCardHolder(view)
            MAGAZINE_COLLECTION_NAME -> CollectionNameViewHolder(view)
            SUBSCRIPTION_REMAINDER_VIEW -> StoryTitleViewHolder(view)
            ALL_MAGAZINE_CARD_VIEWHOLDER -> AllMagazineSubscriptionViewHolder(view)
            SINGLE_MAGAZINE_NEW_VIEWHOLDER -> SingleIssueViewHolder(view)
            SINGLE_SUBSCRIPTION_CARD_VIEWHOLDER -> MagazineSubPlanViewHolder(view)
            COUPON_CODE_VIEWHOLDER -> CouponViewHolder(view)
            SELECTED_ISSUES_VIEWHOLDER -> SelectedIssueViewHolder(view)
            // Qualified with the top-level viewholder package, which is not this app.viewholder
            // package.
            FAQ_VIEWHOLDER -> viewholder.FaqItemViewHolder(view)
            WALLET_ITEM_VIEWHOLDER -> WalletItemViewHolder(view)
            NETBANKING_ITEM_VIEWHOLDER -> BankItemViewHolder(view)
            SAVED_CARD_ITEM_VIEWHOLDER -> SavedCardViewHolder(view)
            SAVED_NETBANKING_ITEM_VIEWHOLDER -> SavedBankingViewHolder(view)
            SAVED_UPI_ITEM_VIEWHOLDER -> SavedUpiViewHolder(view)
            UPI_ITEM_VIEWHOLDER -> UpiItemViewHolder(view)
            // ClickHandler from app.handlers serves as the holder here. Because the method returns
            // RecyclerView.ViewHolder, that class has to be a ViewHolder subtype for this branch
            // to compile.
            HOME_MAGAZINE_COLLECTION_CARD -> ClickHandler(view)
            NEW_MAGAZINE_PERVIEW_VIEWHOLDER -> MagazineSectionViewHolder(view)
            COVER_STORY_CARD_VIEWHOLDER -> StoryCoverViewHolder(view)
            // app.magazine.StoryViewHolder and app.viewholder.StoryViewHolder, the latter used for
            // EXPLORER_STORY_ITEM, share a simple name. Both branches spell out the package so
            // that each one picks the intended class.
            MAGAZINE_LEFT_IMAGE_CHILD_ROW_VIEWHOLDER -> app.magazine.StoryViewHolder(view)
            NEWMAGAZINE_PREVIEW_IMAGE_VIEWHOLDER -> MagazineViewHolder(view)
            RECOMMEND_STORY_VIEWHOLDER -> ForYouStoryViewHolder(view)
            OTHER_STORY_VIEWHOLDER -> RecommendListViewHolder(view)
            APP_DISCOVER_GRID_ITEM -> AppDiscoverViewHolder(view)
            // Three classes named CollectionItemViewHolder are used. This package's class serves
            // this branch, the imported app.collection3 class serves
            // APP_DISCOVER_GRID_AUDIO_STORY_ITEM, and the app.collection.ui class serves
            // APP_DISCOVER_AUDIOCOLLECTION_ITEM.
            APP_DISCOVER_COLLECTION_ITEM -> app.viewholder.CollectionItemViewHolder(view)
            APP_DISCOVER_EPISODE_COLLECTIONS -> CollectionHorizontalViewHolder(view)
            APP_DISCOVER_STORY_ITEM -> CollectionHorizontalViewHolder2(view)
            LEFT_IMAGE_NEW_CHILD_ITEM -> LeftImageStoryViewHolder(view)
            LEFT_CORNER_IMAGE_NEW_CHILD_ITEM -> LeftImageNewStoryViewHolder(view)
            APP_COLLECTION_EXPLORER_ITEM -> CollectionHorizontalItemViewHolder(view)
            // This is the same CollectionNameHolder class as COLLECTION_NAME_ITEM, but built over
            // collection_explorer_name instead of collection_name_row. Any change to that holder
            // class affects rows of both layouts.
            COLLECTION_EXPLORER_NAME_ITEM -> CollectionNameHolder(view)
            COLLECTION_EXPLORER_FIRST_ITEM -> FirstItemViewHolder(view)
            COLLECTION_HEADER_NAME_ITEM -> CollectionHeaderViewHolder(view)
            COLLECTION_WRAPPER_ITEM -> CollectionWrapperViewHolder(view)
            // The imported app.ui.viewholder.CollectionWrapperViewHolder serves
            // COLLECTION_WRAPPER_ITEM. This branch names this package's class of the same name in
            // full to pick it over the import.
            AUTHOR_COLLECTION_WRAPPER_ITEM -> app.viewholder.CollectionWrapperViewHolder(view)
            EXPLORER_STORY_ITEM -> app.viewholder.StoryViewHolder(view)
            AUTHOR_HORIZONTAL_LIST -> AuthorProfileViewHolder(view)
            SERIES_WRAPPER_ITEM -> SeriesViewHolder(view)
            GREETING_BANNER_VIP -> GreetingBannerViewHolder(view)
            APP_EPISODE_SLIDER_COLLECTIONS -> SliderViewHolder(view)
            APP_DISCOVER_VIDEO_STORY_ITEM -> HorizontalCollectionViewHolder(view)
            VIDEO_COLLECTION_HEADER_NAME_ITEM -> VideoHeaderViewHolder(view)
            // CollectionCardViewHolder2 is a separate class from the CollectionCardViewHolder used
            // by COLLECTION_CARD. Each is built over its own layout.
            APP_DISCOVER_COLLECTION_WIDGET_ITEM -> CollectionCardViewHolder2(view)
            HOME_NEW_STORY_LEFT_IMAGE_VIEWHOLDER -> LeftImageStoryViewHolder2(view)
            HOME_NEW_FIRST_STORY_ITEM_VIEW_HOLDER -> HomeTopStoryViewHolder(view)
            HOME_NEW_COVER_STORIES_COLLECTION -> HomeCoverStoryViewHolder(view)
            USER_PREFERENCE_VIEW_HOLDER -> UserPreferenceViewHolder(view)
            USER_PREFERENCE_TOPIC_LIST_VIEW_HOLDER -> UserPreferenceTopicViewHolder(view)
            USER_PREFERENCE_STORY_FIRST_ITEM_VIEW_HOLDER -> UserPreferenceStoryViewHolder(view)
            // Written as app.readmore.LeftImageStoryViewHolder because the unqualified name
            // resolves to the imported app.ui.viewholder class, which LEFT_IMAGE_NEW_CHILD_ITEM
            // uses.
            USER_PREFERENCE_STORY_LEFT_IMAGE_VIEWHOLDER -> app.readmore.LeftImageStoryViewHolder(
                view
            )
            LATEST_NEWS_STORY_FIRST_ITEM_VIEWHOLDER -> LatestNewsViewHolder(view)
            LATEST_NEWS_STORY_LEFT_IMAGE_VIEWHOLDER -> LatestNewsLeftViewHolder(view)
            HOME_NEW_STORY_FOR_YOU_COLLECTION -> StoryForYouCollectionHolder(view)
            HOME_NEW_STORY_FOR_YOU_ITEM -> StoryForYouViewHolder(view)
            HOME_NEW_TOP_PREMIUM_STORY_COLLECTION -> TopPremiumStoryCollectionViewHolder(view)
            HOME_NEW_TOP_PREMIUM_STORY_ITEM -> TopPremiumStoryViewHolder(view)
            HOME_NEW_TOP_FIVE_VIKATAN_STORY_COLLECTION -> TopFiveStoryCollectionViewHolder(view)
            HOME_NEW_TOP_FIVE_VIKATAN_STORY_ITEM -> TopFiveViewHolder(view)
            READ_MORE_STORY_FIRST_ITEM -> ReadMoreViewHolder(view)
            READ_MORE_STORY__LEFT_IMAGE -> ReadMoreStoryViewHolder(view)
            // Unqualified, this resolves to the imported
            // app.readmore.CollectionItemListViewHolder, not the app.viewholder class used for
            // HORIZONTAL_DISCOVER_COLLECTION_LIST_ITEM.
            HOME_MAGAZINE_COLLECTION -> CollectionItemListViewHolder(view)
            HOME_MAGAZINE_INNER_COLLECTION -> MagazineCollectionViewHolder(view)
            HOME_MAGAZINE_INNER_STORY_FIRST_ITEM -> MagazineStoryViewHolder(view)
            HOME_MAGAZINE_INNER_STORY_LEFT_ITEM -> StoryLeftImageViewHolder(view)
            PREFERENCE_SECTION_FILTER_ITEM -> TopicChipsViewHolder(view)
            VIP_SERIES_TOP_ITEM -> SeriesHeaderViewHolder(view)
            VIP_SERIES_STORY_ITEM -> SeriesStoryViewHolder(view)
            APP_EPISODE_CAROUSEL_COLLECTIONS -> EpisodeSliderViewHolder(view)
            // Qualified because the imported app.ui.viewholder.CollectionRowViewHolder already
            // backs HORIZONTAL_COLLECTION_LIST_ITEM.
            GRID_DISCOVER_COLLECTION_LIST_ITEM -> app.collection2.CollectionRowViewHolder(view)
            APP_DISCOVER_GRID_STORY_ITEM -> HorizontalItemViewHolder(view)
            // Resolves to the imported app.collection3.CollectionItemViewHolder.
            APP_DISCOVER_GRID_AUDIO_STORY_ITEM -> CollectionItemViewHolder(view)
            APP_DISCOVER_AUDIOCOLLECTION_ITEM -> app.collection.ui.CollectionItemViewHolder(view)
            VIP_AUDIO_TOP_ITEM -> VipAudioViewHolder(view)
            // Resolves to the imported app.collection.ui.VipAudioStoryViewHolder. The offline
            // variant below uses the library's own holder, MyLibraryVIPAudioStoryViewHolder.
            VIP_AUDIO_STORY_ITEM -> VipAudioStoryViewHolder(view)
            AUDIO_COLLECTION_ITEM -> AudioCollectionHolder(view)
            VIP_AUDIO_STORY_ITEM_OFFLINE -> MyLibraryVIPAudioStoryViewHolder(view)
            // CarouselViewHolder from app.collection.ui appears only in this branch.
            // APP_EPISODE_CAROUSEL_COLLECTIONS, despite its name, is built as
            // EpisodeSliderViewHolder.
            AUDIO_EPISODE_SLIDER_COLLECTIONS -> CarouselViewHolder(view)
        }
    }

}
