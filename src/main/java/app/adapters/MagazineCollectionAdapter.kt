/*
 * Feeds a RecyclerView with a magazine collection's stories. Position 0 is drawn as a larger
 * first-item card with headline, issue date and hero image, and every later position as a story
 * row built on MagazineCardViewHolder plus a premium badge. getItemViewType picks the view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the story at that
 * position to the holder's bind. Both holders share one ImageUrlBuilder2 made at construction and
 * pick a hero image the same way: the alternative home hero key, then the story's own key, then a
 * placeholder. A tap on either card pushes the whole list onto StoryStack, opens
 * StoryPagerActivity with the tapped index and logs an analytics event.
 */
package app.adapters

import analytics.AnalyticsTracker
import analytics.AppUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import app.ui.viewholder.MagazineCardViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

/**
 * stories is read with !! in getItemCount and onBindViewHolder, so it must be non-null once the
 * RecyclerView asks for items. collectionItem only feeds the first card's issue date, and metadata
 * and listner are passed on to MagazineCardViewHolder.bind for the later rows.
 */
class MagazineCollectionAdapter(context: Context, private val stories: List<Story>?, private val collectionItem: CollectionItem?, private val metadata: AssociatedMetadata?, private val listner: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One builder is shared by every holder, and each bind sets width 500 and fit on it before
     * loading, so every load runs with those settings whichever holder last touched it.
     */
    val imageUrlBuilder: ImageUrlBuilder2
    /**
     * Sends the same event name both to the tracker's simple-event call and to Firebase, the
     * latter with an empty Bundle.
     */
    private fun logEvent(eventName: String) {
        AnalyticsTracker.getInstance().trackSimpleEvent(eventName)
        val bundle = Bundle()
        AnalyticsTracker.getInstance().logFirebaseEvent(eventName, bundle)
    }

    override fun getItemCount(): Int {
        return stories?.size!!
    }

    /**
     * Only the first row gets 1051, which onCreateViewHolder maps to the first-item layout; a list
     * of 4 stories yields types 1051, 1052, 1052, 1052.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            //return item type for first item
            1051
        } else 1052
    }

    /**
     * Dispatch is by holder class rather than by view type; a holder of any other class is left
     * unbound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is StoryItemViewHolder) {
            viewHolder.bind(stories?.get(position)!!)
        } else if (viewHolder is FirstItemViewHolder) {
            viewHolder.bind(stories?.get(position)!!)
        }
    }

    /**
     * Unknown view types fall back to the story-row layout, so only 1051 produces a
     * FirstItemViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1051 -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.magazine_collection_card_first_item, viewGroup, false)
                return FirstItemViewHolder(v)
            }
            1052 -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.magazine_collection_card_story_item, viewGroup, false)
                return StoryItemViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.magazine_collection_card_story_item, viewGroup, false)
                return StoryItemViewHolder(v)
            }
        }
    }

    /**
     * Row for positions 1 onward: shared card content comes from MagazineCardViewHolder, and this
     * class adds the click handling, the premium badge and the hero image.
     */
    inner class StoryItemViewHolder(itemView: View) : MagazineCardViewHolder(itemView) {
        private val ivRightImageChildHeroImage: SimpleDraweeView?
        private val mainContainer: ConstraintLayout
        private val premiumIcon: ImageView
        /**
         * Only forwards to the base implementation; bind(Story) calls it with the adapter's own
         * metadata and listener.
         */
        override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
            super.bind(collectionItem, metadata, listner)
        }

        fun bind(mStory: Story) {
            // position is read when the tap happens rather than captured at bind time, so the
            // index sent on is the holder's position at click time.
            mainContainer.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, StoryPagerActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("spa_args_story_position", position)
                // The list itself travels through StoryStack while only the index goes into the
                // Intent extras, so the pushed list and the index must describe the same ordering.
                StoryStack.getStack().push(stories as ArrayList<Story>?)
                intent.putExtra("story_pager_activity_bundle", bundle)
                context.startActivity(intent)
                logEvent("home_magazine_article_click")
            }
            bind(mStory, metadata, listner)
            // The badge shows only for the exact access value "subscription"; null, empty or any
            // other value sets GONE, and setting both branches keeps a recycled row from keeping a
            // badge from an earlier story.
            if (!TextUtils.isEmpty(mStory.access) && mStory.access == "subscription") premiumIcon.visibility = View.VISIBLE else premiumIcon.visibility = View.GONE
            imageUrlBuilder.setWidth(500).setFit(true)
            val dataMode = ImageSourceDataModel()
            val storyAlternative = mStory.alternative
            // First choice is the alternative home hero key; when it is non-empty the image loads
            // and the method returns, so the story's own key is never consulted.
            if (storyAlternative != null) {
                val alternativeImageUrl = storyAlternative.home?.default?.heroImage?.heroImageS3Key
                if (!TextUtils.isEmpty(alternativeImageUrl)) {
                    dataMode.sourceUrl = alternativeImageUrl
                    dataMode.metaData = storyAlternative.home?.default?.heroImage?.heroImageMetadata
                    dataMode.isEnabled = imageUrlBuilder.isEnabledFor(alternativeImageUrl!!)
                    AppUtils.loadCollectionImage(imageUrlBuilder, dataMode, ivRightImageChildHeroImage!!)
                    return
                }
            }
            // Fallback is the story's own hero key with its metadata; with neither key the
            // placeholder drawable is set, replacing any image left from a recycled row.
            if (!TextUtils.isEmpty(mStory.heroImageS3Key)) {
                dataMode.sourceUrl = mStory.heroImageS3Key
                dataMode.metaData = mStory.heroImageMeta()
                dataMode.isEnabled = imageUrlBuilder.isEnabledFor(mStory.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imageUrlBuilder, dataMode, ivRightImageChildHeroImage!!)
            } else {
                ivRightImageChildHeroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }

        init {
            ivRightImageChildHeroImage = itemView.findViewById(R.id.magazine_collection_card_story_iv_hero_icon)
            mainContainer = itemView.findViewById(R.id.magazine_collection_card_story_cv_main_container)
            premiumIcon = itemView.findViewById(R.id.magazine_card_child_row_premium_start_icon)
        }
    }

    /**
     * Card for position 0 only; unlike StoryItemViewHolder it extends the plain ViewHolder, so it
     * sets its own title and date and shows no premium badge.
     */
    inner class FirstItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivHeroImage: SimpleDraweeView?
        private val mainContainer: ConstraintLayout
        private val titleView: TextView
        private val dateView: TextView?
        fun bind(mStory: Story) {
            mainContainer.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, StoryPagerActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("spa_args_story_position", position)
                StoryStack.getStack().push(stories as ArrayList<Story>?)
                intent.putExtra("story_pager_activity_bundle", bundle)
                context.startActivity(intent)
                logEvent("home_magazine_article_click")
            }
            //Story headline based on alternative headline
            val headLine: CharSequence? = mStory.alternative?.home?.default?.headline
            // An empty alternative headline counts as missing, so the story headline is used
            // instead.
            if (headLine != null && headLine.isNotEmpty()) {
                titleView.text = headLine
            } else {
                titleView.text = mStory.headline
            }
            // collectionDate is parsed with toLong, so it is treated as a numeric timestamp
            // string; a non-numeric value or any other exception from formatting is swallowed and
            // dateView keeps its current text.
            try {
                if (!collectionItem?.collectionDate.isNullOrEmpty()) {
                    // dateView is nullable because findViewById may find no such view in the
                    // layout, in which case the date step is skipped.
                    if (dateView != null) dateView.text = AppUtils.formatDateWithPattern(itemView.context.resources.getString(R.string.magazine_date_format), collectionItem?.collectionDate?.toLong()!!)
                }
            } catch (e: Exception) {
            }
            // Same image choice as StoryItemViewHolder.bind: alternative key, then story key, then
            // placeholder.
            imageUrlBuilder.setWidth(500).setFit(true)
            val dataModel = ImageSourceDataModel()
            val storyAlternative = mStory.alternative
            if (storyAlternative != null) {
                val alternativeImageUrl = storyAlternative.home?.default?.heroImage?.heroImageS3Key
                if (!TextUtils.isEmpty(alternativeImageUrl)) {
                    dataModel.sourceUrl = alternativeImageUrl
                    dataModel.metaData = storyAlternative.home?.default?.heroImage?.heroImageMetadata
                    dataModel.isEnabled = imageUrlBuilder.isEnabledFor(alternativeImageUrl!!)
                    AppUtils.loadCollectionImage(imageUrlBuilder, dataModel, ivHeroImage!!)
                    return
                }
            }
            if (!TextUtils.isEmpty(mStory.heroImageS3Key)) {
                dataModel.sourceUrl = mStory.heroImageS3Key
                dataModel.metaData = mStory.heroImageMeta()
                dataModel.isEnabled = imageUrlBuilder.isEnabledFor(mStory.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imageUrlBuilder, dataModel, ivHeroImage!!)
            } else {
                ivHeroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }

        init {
            ivHeroImage = itemView.findViewById(R.id.magazine_card_first_item_hero_icon)
            mainContainer = itemView.findViewById(R.id.magazine_card_first_main_container)
            titleView = itemView.findViewById(R.id.magazine_card_first_item_title_tv)
            dateView = itemView.findViewById(R.id.magazine_card_issue_date_tv)
        }
    }

    /**
     * The CDN name stored under "SP_CDN_IMAGE_NAME" in local preferences configures the shared
     * builder once per adapter instance.
     */
    init {
        imageUrlBuilder = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context)
                .getString("SP_CDN_IMAGE_NAME")).build()
    }
}
