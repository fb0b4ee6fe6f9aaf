/*
 * Feeds a RecyclerView from a list of CollectionItem in which every row shares one view type, set
 * in the constructor or by updateItems. onCreateViewHolder turns that type code into a holder,
 * mostly through ListingViewType. onBindViewHolder binds each holder by its class and passes the
 * adapter itself as the click listener. A tap goes from onClick through UiDispatcher.schedule to
 * handleClick, which reads the row position from the view's tag. Depending on the tapped view's
 * id, it then opens the story pager, pushes a CollectionFragment or RasipalanFragment through the
 * navigator, or opens WebActivity.
 */
package app.adapters

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebActivity
import analytics.HomeNavigator
import app.ui.fragments.CollectionFragment
import app.ui.fragments.RasipalanFragment
import app.state.UiDispatcher
import app.titlerow.RatingRowHolder
import app.ui.viewholder.AppDiscoverViewHolder
import app.ui.viewholder.BundleViewHolder
import app.ui.viewholder.LoadMoreHolder
import app.viewholder.AdViewHolder
import app.viewholder.AuthorProfileViewHolder
import app.viewholder.CollectionCardViewHolder
import app.viewholder.CollectionCardViewHolder2
import app.viewholder.CollectionHorizontalItemViewHolder
import app.viewholder.CollectionHorizontalViewHolder2
import app.viewholder.CollectionItemViewHolder
import app.viewholder.ListingViewType
import app.viewholder.MagazineCollectionCardHolder
import app.viewholder.MagazineListingHolder
import app.viewholder.NativeAdViewHolder
import app.stories.StoryStack
/**
 * A null items list shows as an empty list. Magazine card rows force navigator to be non-null
 * while binding, so they need it set. title is passed on only when an audio collection is tapped.
 */
class CollectionAdapter3(private var items: List<CollectionItem>?,
                         private var viewType: Int,
                         private var navigator: HomeNavigator?,
                         private var associatedMetadata: AssociatedMetadata?,
                         private var title : String?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {



    /**
     * Width-to-height ratio handed only to BundleViewHolder rows. It stays 1.00 until
     * setAspectRatio is called.
     */
    private var aspectRatio: Double = 1.00

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Ignores the position, so every row gets the same holder kind.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    /**
     * Dispatches on the holder's class rather than on viewType. A holder with no matching branch,
     * such as RatingRowHolder, is left as it was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A fresh AssociatedMetadata stands in when none was supplied, so holders always receive a
        // non-null value.
        val metadata: AssociatedMetadata = associatedMetadata ?: AssociatedMetadata()
        when (holder) {
            is BundleViewHolder -> {
                holder.bind(items?.get(position), this,aspectRatio)
            }
            is CollectionItemViewHolder -> {
                holder.bind(items?.get(position), metadata, this)
            }
            is LoadMoreHolder -> {
                // The load-more row carries no item data, so an empty string is bound in its
                // place.
                holder.bind("", metadata, this)
            }
            is AdViewHolder->{
                // Ad rows get no item data; only their recycle method is called.
                holder.recycle()
            }
            is NativeAdViewHolder->{
                holder.recycle()
            }
            is CollectionCardViewHolder -> {
                holder.bindStories(items?.get(position)?.storyList, metadata, "", this)
            }
            is MagazineCollectionCardHolder -> {
                // Reads the id of the item's first magazine entity and forces both it and
                // navigator to be non-null, so this row kind needs both present.
                holder.bind(items?.get(position)?.storyList, metadata ,items?.get(position),items?.get(position)?.metadata?.entities?.collectionEntities?.magazine?.get(0)?.id!!,navigator!!, this,items?.get(position)?.magazinelogo)
            }
            is AppDiscoverViewHolder -> {
                holder.bind(items?.get(position), this)
            }
            is CollectionHorizontalItemViewHolder -> {
                holder.onBind(items?.get(position), metadata, this)
            }
            is CollectionHorizontalViewHolder2 -> {
                holder.bind(items?.get(position), metadata, this)
            }
            is AuthorProfileViewHolder->{
                holder.bind(items?.get(position), metadata, this)
            }
            is MagazineListingHolder -> {
                holder.bind(items?.get(position),metadata,this)
            }
            is CollectionCardViewHolder2 ->{
                // This holder alone also receives the adapter position.
                holder.bind(items?.get(position), metadata, this,position)
            }
            is app.collection.ui.CollectionItemViewHolder -> {
                // Fully qualified because its simple name matches the imported
                // CollectionItemViewHolder from another package.
                holder.bind(items?.get(position), metadata, this)
            }

        }

    }

    /**
     * Clicks from all bound holders arrive here, and the handling is passed to
     * UiDispatcher.schedule instead of running inline.
     */
    override fun onClick(view: View?) {
        UiDispatcher.schedule({ handleClick(view, this) })
    }

    /**
     * Each listed code maps to one ListingViewType entry, and 1010 inflates a layout into a
     * RatingRowHolder. Any other code falls back to RIGHT_IMAGE_CHILD_ITEM. For example,
     * updateItems(list, 1035) makes every row a COLLECTION_CARD holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1016 -> ListingViewType.TYPE_LOAD_MORE.createViewHolder(parent)
            1001 -> ListingViewType.LEFT_IMAGE_CHILD_ITEM.createViewHolder(parent)
            1003 -> ListingViewType.LEFT_IMAGE_MEDIUM_ITEM.createViewHolder(parent)
            1027 -> ListingViewType.TITLE_WITHOUT_IMAGE_CHILD.createViewHolder(parent)
            1000 -> ListingViewType.TITLE_BELOW_IMAGE_TRANSPARENT_ITEM.createViewHolder(parent)
            1007 -> ListingViewType.TITLE_BELOW_LARGE_IMAGE_ITEM.createViewHolder(parent)
            1002 -> ListingViewType.LARGE_IMAGE_STORY_ITEM.createViewHolder(parent)
            1058 -> ListingViewType.APP_DISCOVER_GRID_ITEM.createViewHolder(parent)
            1078 -> ListingViewType.APP_DISCOVER_COLLECTION_WIDGET_ITEM.createViewHolder(parent)
            1062 -> ListingViewType.APP_COLLECTION_EXPLORER_ITEM.createViewHolder(parent)
            1059 -> ListingViewType.APP_DISCOVER_COLLECTION_ITEM.createViewHolder(parent)
            1061 -> ListingViewType.LEFT_IMAGE_NEW_CHILD_ITEM.createViewHolder(parent)
            1017 -> {
                ListingViewType.TITLE_INSIDE_IMAGE_ITEM.createViewHolder(parent)
            }
            1019 -> ListingViewType.TITLE_BELOW_HALF_FEATURED_ITEM.createViewHolder(parent)
            1073 ->ListingViewType.APP_DISCOVER_EPISODE_COLLECTIONS.createViewHolder(parent)
            1111 -> ListingViewType.APP_DISCOVER_AUDIOCOLLECTION_ITEM.createViewHolder(parent)
            1020 -> ListingViewType.RECYCLER_VIEWPAGER_MAGAZINE_SLIDER_ITEM.createViewHolder(parent)
            1018 -> ListingViewType.COLLECTION_BUNDLE_ITEM.createViewHolder(parent)
            1049->ListingViewType.MAGAZINE_COLLECTION_CARD.createViewHolder(parent)
            1015 -> ListingViewType.HOME_TOP_SLIDER.createViewHolder(parent)
            // This is the only code built outside ListingViewType. The row is inflated without
            // attaching it to parent, because RecyclerView attaches it itself.
            1010 ->{   val view = LayoutInflater.from(parent.context).inflate(R.layout.title_below_image_block_section_horizontal_scroll_row, parent, false)
                RatingRowHolder(view)}
            1009 -> ListingViewType.TITLE_INSIDE_IMAGE_GRID_ITEM.createViewHolder(parent)
            1026 -> ListingViewType.HALF_LEFT_IMAGE_CHILD_ITEM.createViewHolder(parent)
            1035->ListingViewType.COLLECTION_CARD.createViewHolder(parent)
            1068 -> ListingViewType.AUTHOR_HORIZONTAL_LIST.createViewHolder(parent)
            2000 ->ListingViewType.NATIVE_ADS_ITEM.createViewHolder(parent)
            2001 ->ListingViewType.WIDGET_ADS_ITEM.createViewHolder(parent)
            else -> ListingViewType.RIGHT_IMAGE_CHILD_ITEM.createViewHolder(parent)
        }
    }

    /**
     * Does not notify the adapter, so only rows bound after this call use the new ratio.
     */
    fun setAspectRatio(aspectRatio: Double) {
        this.aspectRatio = aspectRatio
    }

    /**
     * Replaces the list and the shared row type together, and notifyDataSetChanged then rebinds
     * every row with the new type.
     */
    fun updateItems(updatedItems: List<CollectionItem>, updatedItemViewType: Int) {
        items = updatedItems
        viewType = updatedItemViewType
        notifyDataSetChanged()
    }



    /**
     * collectionAdapter is the adapter passed from onClick. The method returns at once on a null
     * view, and with no network it only shows a toast.
     */
    private fun handleClick(view: View?, collectionAdapter: app.adapters.CollectionAdapter3) {
        view ?: return
        val context = view.context
        if (NetworkUtils.isConnected(context)) {
            // Builds two lists from items, both in item order: collection keeps every non-null
            // item, and storyList keeps only the stories that exist.
            val collection: MutableList<CollectionItem> = ArrayList()
            val storyList: ArrayList<Story> = ArrayList()
            // Holders must store the row's adapter position as an Int in the view's tag, or this
            // cast throws.
            val itemPosition = view.tag as Int
            for (i in 0 until (collectionAdapter.items?.size as Int)) {
                if (collectionAdapter.items?.get(i) != null) {
                    collection.add(collectionAdapter.items?.get(i) as CollectionItem)
                }
                collectionAdapter.items?.get(i)?.story?.let { storyList.add(it) }
            }

            when (view.id) {
                // Story rows open the pager with every story in the list, starting at the tapped
                // one.
                R.id.large_image_story_cv_main_container,
                R.id.left_image_child_row_cv_main_container,
                R.id.pager_carousel_half_slider_row_cl_main_container,
                R.id.pager_carousel_full_screen_simple_slider_row_cl_main_container,
                R.id.pager_carousel_title_inside_image_row_cl_main_container,
                R.id.left_image_medium_row_cv_main_container,
                R.id.title_below_large_image_row_cl_main_container,
                R.id.title_below_image_block_section_header_row_cl_main_container,
                R.id.title_below_image_transparent_bg_row_cl_main_container,-> {
                    val intent = Intent(context, StoryPagerActivity::class.java)
                    val bundle = Bundle()
                    // Maps the adapter position to an index in storyList, which skips items
                    // without a story. With items A(story s1), B(no story), C(story s2), tapping C
                    // gives 1. Tapping B, or a story not found, gives 0.
                    val storyPosition = collectionAdapter.items?.getOrNull(itemPosition)?.story
                        ?.let { storyList.indexOf(it) }?.takeIf { it >= 0 } ?: 0
                    bundle.putInt("spa_args_story_position", storyPosition)
                    //set the data in the story stack instance
                    StoryStack.getInstance().push(storyList)
                    // The story list itself goes through StoryStack, pushed before the activity
                    // starts. The intent carries only the start index.
                    intent.putExtra("story_pager_activity_bundle", bundle)
                    context.startActivity(intent)
                }
                // Collection rows open the tapped collection as a sub-collection fragment keyed by
                // slug, name and id.
                R.id.author_profile_cl,
                R.id.news_bundle_row_cv_main_container,
                R.id.collection_horizontal_item_cv,
                R.id.app_discover_grid_cv_main_container -> {
                    logdExt("==== clicked from VIP Screen screen Grid view item")
                    val collectionFragment = CollectionFragment()
                    val bundle = Bundle()
                    // collection skips null items, so itemPosition lines up with its entries only
                    // while items holds no nulls.
                    bundle.putString(
                            "HomeFragment.ExtraSlug",
                            collection[itemPosition].slug
                    )
                    bundle.putString(
                        "EXTRA_COLLECTION_NAME",
                        collection[itemPosition].name
                    )
                    bundle.putBoolean("sub_collection",true)
                    bundle.putString("collection_id",collection[itemPosition].id)
                    collectionFragment.arguments = bundle
                    // Nothing happens when no navigator was supplied.
                    navigator?.replaceFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                }
                // Works like the collection branch, adding the layout name, the optional title and
                // a fixed uicomponent value.
                R.id.audio_collection_item_cv -> {
                    logdExt("==== clicked from VIP Screen screen audio ")
                    val collectionFragment = CollectionFragment()
                    val bundle = Bundle()
                    bundle.putString(
                            "HomeFragment.ExtraSlug",
                            collection[itemPosition].slug
                    )
                    bundle.putString(
                            "EXTRA_COLLECTION_NAME",
                            collection[itemPosition].name
                    )
                    bundle.putBoolean("sub_collection",true)
                    bundle.putString("collection_id",collection[itemPosition].id)
                    // Takes the name of the first metadata type, or null when metadata or type is
                    // null.
                    val form_layout=collection[itemPosition].metadata?.type?.get(0)?.name
                    // uicomponenttitle is stored only when the adapter was given a title.
                    bundle.putString("Form_layout",form_layout).apply { if (title != null) {
                        bundle.putString("uicomponenttitle",title)
                    } }
                    bundle.putString("uicomponent","collection_cta")
                    collectionFragment.arguments = bundle
                    navigator?.replaceFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                }
                // Discover widget rows choose by collection name. A name holding either of two
                // fixed spellings opens RasipalanFragment. Otherwise, a non-empty slug and name
                // open WebActivity, and anything else does nothing.
                R.id.discover_widget_main_container -> {
                    val slug = collection[itemPosition].slug
                    val collectionName = collection[itemPosition].name

                    // && binds tighter than ||, so each half checks for null before calling
                    // contains.
                    if(collectionName!=null && collectionName.contains("ராசிபலன்") || collectionName!=null && collectionName.contains("ராசி பலன்"))
                    {
                        val rasipalanFragment = RasipalanFragment()
                        val bundle = Bundle()
                        // The fragment always receives the fixed horoscope/rasipalan slug, not the
                        // collection's own slug.
                        bundle.putString(
                                RasipalanFragment().storySlugKey,
                                "horoscope/rasipalan"
                        )
                        bundle.putString(
                                "EXTRA_COLLECTION_NAME",
                                collectionName
                        )
                        bundle.putBoolean("sub_collection",true)
                        rasipalanFragment.arguments = bundle
                        navigator?.replaceFragment(rasipalanFragment, rasipalanFragment.getScreenName(), "slide_left")
                    }else if(!slug.isNullOrEmpty() && !collectionName.isNullOrEmpty()){
                        // The slug goes in as the URL extra and the name as the title, under keys
                        // taken from WebActivity's getters.
                        val intent = Intent(context, WebActivity::class.java)
                        intent.putExtra(WebActivity().getTitleExtraKey(), collectionName)
                        intent.putExtra(WebActivity().getUrlExtraKey(), slug)
                        context.startActivity(intent)
                    }
                }
                R.id.load_more_row_cl_main_container -> {
                    // A tap on the load-more row only writes a log line.
                    logdExt("clicked on loadmore container")
                }
                else -> Unit
            }
        }
        else {
            // Offline taps of any kind only show the no_internet message and navigate nowhere.
            Toast.makeText(context, context.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }
}
