/*
 * Shows one magazine collection as a list row: a cover image, a formatted publish date and a
 * vertical list of the collection's stories built by HomeMagazineAdapter. bind must run before any
 * click, because it stores the collection item and magazine id that openMagazine and trackEvent
 * read later. bind also registers this holder as the click listener for the title container and
 * the load-more layout. A click on either goes through onClick to openMagazine. openMagazine picks
 * the magazine id, name and PDF path from the collection metadata, launches the preview screen and
 * then sends analytics events.
 */
package app.readmore

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.facebook.drawee.drawable.ScalingUtils
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.HomeNavigator
import analytics.getGmtTimeMillis
import app.home.adapters.HomeMagazineAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class MagazineCollectionViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
    private val rootView = view
    private val logTag = MagazineCollectionViewHolder::class.java.simpleName
    private val titleContainer:ConstraintLayout = view.findViewById(R.id.home_new_magazine_title_container)
    private var storyRecyclerView: RecyclerView? =
        itemView.findViewById<View>(R.id.home_new_magazine_collection_card_story_rv) as RecyclerView
    private var titleImage: SimpleDraweeView? =
        itemView.findViewById<View>(R.id.home_new_magazine_collection_title_iv) as SimpleDraweeView
    private val publishedTime: TextView = view.findViewById(R.id.home_new_magazine_published_time)
    private var readMoreIcon: ImageView? =
        itemView.findViewById<View>(R.id.home_new_magazine_collection_header_read_more_iv) as ImageView
    private var loadMoreLayout: LinearLayout? =
        itemView.findViewById<View>(R.id.home_new_magazine_load_more) as LinearLayout
    /**
     * Set by bind and read later by openMagazine and trackEvent; null until the first bind.
     */
    private var collectionItem: CollectionItem? = null
    private var adapter: HomeMagazineAdapter? = null
    /**
     * Starts as the id passed to bind; openMagazine may replace it with the first magazine
     * entity's id.
     */
    private var magazineId: String? = null

    /**
     * Sends the same event name to three sinks in order: a simple tracked event, a Firebase event
     * with an empty bundle, and a ping event carrying the collection name, date and magazine id.
     */
    private fun trackEvent(eventname: String) {
        AnalyticsTracker.getInstance().trackSimpleEvent(eventname)
        val bundle = Bundle()
        AnalyticsTracker.getInstance().logFirebaseEvent(eventname, bundle)
        // The collection date and magazineId must be non-null, or this throws after the
        // first two events are logged. A missing name is sent as empty.
        AnalyticsTracker.getInstance().sendPingEvent(
            eventname, itemView.context,
            collectionItem?.name ?: "",
            collectionItem?.collectionDate!!,
            magazineId!!
        )
    }

    /**
     * Rebinding a recycled holder overwrites magazineId and collectionItem, so clicks act on the
     * most recently bound row. A null collectionItem throws at the first date read.
     */
    @SuppressLint("CheckResult")
    fun bind(
        story: List<Story>?,
        associatedMetadata: AssociatedMetadata?,
        collectionItem: CollectionItem?,
        magazineId: String?,
        fragmentCallbacks: HomeNavigator,
        listner: View.OnClickListener, coverImage:String?) {
        this.magazineId = magazineId
        this.collectionItem = collectionItem
        logeExt("Home Magazine collection enitity id  $magazineId ")
        loadMoreLayout?.setOnClickListener(this)
        titleContainer.setOnClickListener(this)

        // A collectionDate that is missing or does not parse as a Long leaves the text empty.
        collectionItem!!.collectionDate?.toLongOrNull()?.let { getGmtTimeMillis(this, it).toString() }
        publishedTime.text = collectionItem.collectionDate?.toLongOrNull()?.let { formatDate(it) } ?: ""

        // When the date string is non-empty, the slash-formatted text is replaced by AppUtils'
        // dd-MM-yyyy pattern. A non-numeric string makes toLong throw NumberFormatException, which
        // the catch swallows.
        try {
            if (collectionItem.collectionDate != null && collectionItem.collectionDate!!.isNotEmpty()) {
                val timestamp: Long = collectionItem?.collectionDate!!.toLong()
                publishedTime.text= AppUtils.formatDateWithPattern("dd-MM-yyyy", timestamp)
            }
        }catch (e : Exception){
            // an unparsable date keeps the text set above
        }
        // A null or empty cover clears the image view.
        if (coverImage.isNullOrEmpty()) titleImage?.setImageURI(null as String?)
        if (coverImage != null) {
        if (!coverImage.isNullOrEmpty())
        { titleImage?.hierarchy?.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
            // FOCUS_CROP with focus point (0,0) keeps the top-left corner of the cover visible
            // when the image is cropped to fit the view.
            titleImage?.hierarchy?.setActualImageFocusPoint(PointF(0.0f,0.0f))
            titleImage?.setImageURI(coverImage)

        }}

        // A new adapter is built on every bind from the story list, metadata, shared click
        // listener and collection slug; a null story list is passed on as is.
        adapter = HomeMagazineAdapter(associatedMetadata, story, listner, collectionItem.slug)
        val mLayoutManager = LinearLayoutManager(
            rootView.context,
            RecyclerView.VERTICAL, false
        )
        storyRecyclerView?.layoutManager = mLayoutManager
        storyRecyclerView?.setHasFixedSize(true)
        // With nested scrolling off, the inner story list does not take part in nested scrolling
        // with the scrolling parent that holds this row.
        storyRecyclerView?.isNestedScrollingEnabled = false
        storyRecyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }
    /**
     * The UTC zone set first is replaced before formatting, so the result is the calendar day in
     * the device's zone. For example, 0L gives 01/01/1970 on a UTC device and 31/12/1969 on a
     * device west of UTC.
     */
    fun formatDate(timestamp:Long): String {
        var dateToString: String = ""
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // Convert the long timestamp value to a Calendar object
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        // Convert the UTC time to the device's time zone
        val deviceTimeZone = TimeZone.getDefault()
        sdf.timeZone = deviceTimeZone

        // Format the date string for the device's time zone
         dateToString = sdf.format(calendar.time)
        return dateToString
    }

    /**
     * Needs a non-null collectionItem with a slug, a numeric id and a numeric collection date,
     * since each is forced non-null or parsed before the launch. The analytics event is sent only
     * after launchPreview returns.
     */
    fun openMagazine() {
        collectionItem?.collectionDate
        val context = itemView.context
        val metaData = collectionItem?.metadata
        // Overwrites the id given to bind with the first magazine entity's id, when there is one,
        // which trackEvent then sends. With no id there is no magazine to open.
        magazineId = collectionItem?.metadata?.entities?.collectionEntities?.magazine?.getOrNull(0)?.id ?: magazineId
        magazineId ?: return
        var magazineName: String = ""
        var filePath = ""
        if (metaData != null) {
            // When metadata exists, a missing pdfFileUrl leaves the path empty, and a non-empty
            // magazine list needs a non-null first name.
            filePath = metaData.pdfSrcKey?.pdfFileUrl ?: ""
            val collectionEntities = metaData.entities?.collectionEntities
            val magazine = collectionEntities?.magazine
            if (magazine != null && magazine.size > 0) {
                magazineName = magazine[0]?.name!!
            }
        }

        // The row's context is cast to AppCompatActivity, so the list must be hosted in one. The
        // collection date is converted by getGmtTimeMillis and passed on as a string.
        NewMagazinePreviewActivity.launchPreview(
            context as AppCompatActivity,
            collectionItem?.slug!!,
            collectionItem?.id!!.toInt(),
            magazineId!!, magazineName, filePath,
            getGmtTimeMillis(this, collectionItem?.collectionDate!!.toLong()).toString()
        )
        trackEvent("home_magazine_readmore_click")
    }

    /**
     * All three ids lead to the same openMagazine call, so any registered view acts as a read-more
     * tap; clicks on other views do nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.home_new_magazine_collection_header_read_more_iv-> {
                openMagazine()
            }
            R.id.home_new_magazine_title_container-> {
                openMagazine()
            }
            R.id.home_new_magazine_load_more-> {
                openMagazine()
            }
        }
    }
}
