/*
 * Binds one magazine collection card. It sets a top-left-focused title image and fills a nested
 * vertical story list through MagazineCollectionAdapter. It shows or hides a trending strip from
 * the collection's magStatistics. It also wires a read-more link that opens the magazine preview
 * screen and then reports an analytics event. bind stores the collection item and section name in
 * fields, and sendAnalyticsEvent reads them later from the click handler, so bind must have run
 * before any click.
 */
package app.viewholder

import analytics.AnalyticsTracker
import analytics.HomeNavigator
import analytics.createVerticalLayoutManager
import analytics.getGmtTimeMillis
import android.annotation.SuppressLint
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MagazineCollectionAdapter
import app.viewext.setClickListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity

class MagazineCollectionCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val storyRecycler: RecyclerView =
        itemView.findViewById<View>(R.id.magazine_collection_card_story_rv) as RecyclerView
    private val titleImage: SimpleDraweeView =
        itemView.findViewById<View>(R.id.magazine_collection_card_title_iv) as SimpleDraweeView
    private val readMoreText: TextView =
        itemView.findViewById<View>(R.id.magazine_collection_card_read_more_tv) as TextView
    private val trendingImage: SimpleDraweeView =
        itemView.findViewById<View>(R.id.magazine_collection_card_trending_img) as SimpleDraweeView
    private val trendingDesc: TextView =
        itemView.findViewById<View>(R.id.magazine_collection_card_trending_desc) as TextView
    private val trendingLayout: LinearLayout =
        itemView.findViewById<View>(R.id.magazine_collection_card_trending_layout) as LinearLayout

    /**
     * Set by bind and read only by sendAnalyticsEvent.
     */
    private var collectionItem: CollectionItem? = null
    private var sectionName: String? = null


    /**
     * Reports the event three ways: a simple tracked event, a Firebase event with an empty Bundle,
     * and a ping event. The ping event also carries the context, the collection name, the
     * collection date and the section name. Each of the three !! throws if bind stored a null
     * there.
     */
    private fun sendAnalyticsEvent(eventName: String) {
        AnalyticsTracker.getInstance().trackSimpleEvent(eventName)
        val params = Bundle()
        AnalyticsTracker.getInstance().logFirebaseEvent(eventName, params)
        AnalyticsTracker.getInstance().sendPingEvent(eventName, itemView.context, collectionItem?.name!!, collectionItem?.collectionDate!!, sectionName!!)
    }
    @SuppressLint("CheckResult")
    fun bind(
        list: List<Story>?,
        associatedMetadata: AssociatedMetadata?,
        collectionItem: CollectionItem?,
        sectionName: String?,
        fragmentCallbacks: HomeNavigator,
        listner: View.OnClickListener,
        titleImageUrl: String?
    ) {
        this.sectionName = sectionName
        this.collectionItem = collectionItem
        // The title image is set only for a non-empty titleImageUrl, otherwise it is left untouched.
        // FOCUS_CROP with focus point (0, 0) keeps the top-left corner when the image is cropped
        // to fit.
        if (titleImageUrl != null && titleImageUrl.isNotEmpty()) {
            (titleImage.hierarchy as GenericDraweeHierarchy?)?.actualImageScaleType =
                ScalingUtils.ScaleType.FOCUS_CROP
            (titleImage.hierarchy as GenericDraweeHierarchy?)?.setActualImageFocusPoint(
                PointF(
                    0f,
                    0f
                )
            )
            titleImage.setImageURI(titleImageUrl)
        }
        // A fresh adapter and layout manager are attached on every bind, so a recycled holder
        // never keeps the previous card's story list.
        val adapter =
            MagazineCollectionAdapter(
                itemView.context,
                list,
                collectionItem,
                associatedMetadata,
                listner
            )
        storyRecycler.layoutManager = storyRecycler.createVerticalLayoutManager()
        storyRecycler.adapter = adapter
        adapter.notifyDataSetChanged()
        readMoreText.visibility = View.GONE
        // The strip shows only when magStatistics exists and its status is true. A null status
        // throws through !!, and when shown, iconPath must be non-null.
        if (collectionItem?.magStatistics != null && collectionItem?.magStatistics?.status!!) {
            trendingLayout.visibility = View.VISIBLE
            trendingImage.setImageURI(Uri.parse(collectionItem?.magStatistics?.iconPath!!))
            trendingDesc.setText(collectionItem?.magStatistics?.text)

        } else {
            // Hiding it in the else branch keeps a recycled card from showing an earlier card's
            // trending strip.
            trendingLayout.visibility = View.GONE
        }
        // The label is reset on every bind. The link is visible whatever the trending state.
        readMoreText.text = itemView.context.resources.getString(R.string.read_more)
        readMoreText.visibility = View.VISIBLE
        // Each bind replaces the listener. The lambda uses the collectionItem and sectionName
        // passed to this bind, not the fields.
        readMoreText.setClickListener {
            collectionItem?.collectionDate
            // The launch requires the context to be an AppCompatActivity. It also needs slug, id,
            // sectionName, the first magazine entity's name and a collectionDate that converts to
            // Long. Any null throws. Without a magazine entity nothing opens.
            val magazine = collectionItem?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull() ?: return@setClickListener
            // The collection date first goes through getGmtTimeMillis and then reaches the preview
            // as a decimal string of milliseconds.
            NewMagazinePreviewActivity.launchPreview(
                itemView.context as AppCompatActivity,
                collectionItem?.slug!!,
                collectionItem.id!!.toInt(),
                sectionName!!,
                magazine.name!!,
                collectionItem.metadata?.pdfSrcKey?.pdfFileUrl,
                getGmtTimeMillis(this, collectionItem.collectionDate!!.toLong()).toString()
            )
            // The event is sent only after launchPreview returns, so a throw during the launch
            // means no analytics are reported.
            sendAnalyticsEvent("home_magazine_readmore_click")
        }
    }
}
