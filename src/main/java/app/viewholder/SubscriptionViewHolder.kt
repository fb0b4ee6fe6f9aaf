/*
 * Shows one subscription scheme: cover image, name, period and two price lines prefixed with the
 * INR symbol resource. It also wires two tap targets. Each target runs a handler that first sends
 * an analytics event through trackEvent, with a dash-joined string of ids, the user id and the
 * device's Android id. The handler then adds magazine and issue ids to the same bundle, logs a
 * named event through AnalyticsTracker, and passes the adapter position, tapped view and item to
 * onItemLongClick. bind must run before any tap, because the listeners and the data they capture
 * are set there.
 */
package app.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.OnItemLongClickListener
import analytics.TrackingSource
import analytics.trackEvent
import app.state.RequestParams
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.SubscriptionSchemesItem

class SubscriptionViewHolder(view: View):RecyclerView.ViewHolder(view) {
    private val context: Context=view.context!!
    private var coverImage: SimpleDraweeView=view.findViewById(R.id.item_single_subscribe_magazine_wrap)
    private var title: TextView=view.findViewById(R.id.item_single_magazine_title)
    private var date: TextView=view.findViewById(R.id.item_single_magazine_date)
    private var offerPrice: TextView=view.findViewById(R.id.item_single_sub_offer_price)
    private var issuePrice: TextView=view.findViewById(R.id.item_single_issue_price)
private var yearLayout: LinearLayout=view.findViewById(R.id.item_single_year_subscription)
private var singleLayout: LinearLayout=view.findViewById(R.id.item_single_single_subscription)
    private fun onBuySubscription(data: SubscriptionSchemesItem, holder: SubscriptionViewHolder, callback: OnItemLongClickListener<SubscriptionSchemesItem>, it: View) {
        // For example, subId 12, subName Yearly and user id 7 give "AllMagazine-12-Yearly-[7]-"
        // followed by the Android id.
        val analyticsData = "AllMagazine-" + data.subId + "-" + data.subName + "-[" + RequestParams.getInstance().userDetail.userId + "]-" + AppConstants.getAndroidId(holder.context)

        val bundle = Bundle()
        bundle.putString("action", "TappedBuySubscription")
        // At this call the bundle holds only the action key. Magazine_Id and Issue_Id are put in
        // afterwards, so they go with the second event.
        analytics.trackEvent(holder.context, TrackingSource.EVENT, "[Subcribe] ", bundle, analyticsData)

        //TappedBuySubscription
        bundle.putString("Magazine_Id", data.mid)
        bundle.putString("Issue_Id", data.issueId)
        AnalyticsTracker.getInstance().logFirebaseEvent("TappedBuySubscription", bundle)


        // The adapter position is read at tap time, not bind time, so it follows moves. It is
        // RecyclerView.NO_POSITION (-1) if the holder is no longer bound, which becomes -1L here.
        val x = holder.adapterPosition.toLong()
        callback.onItemLongClick(x, it, data)
    }
    private fun onBuySingleIssue(data: SubscriptionSchemesItem, holder: SubscriptionViewHolder, callback: OnItemLongClickListener<SubscriptionSchemesItem>, it: View) {
        // For example, mid 5, issueId 30 and user id 7 give "SingleMagazine-5-30-[7]-" followed by
        // the Android id.
        val analyticsData = "SingleMagazine-" + data.mid + "-" + data.issueId + "-[" + RequestParams.getInstance().userDetail.userId + "]-" + AppConstants.getAndroidId(holder.context)

        val bundle = Bundle()
        bundle.putString("action", "TappedBuySingleIssue")
        analytics.trackEvent(holder.context, TrackingSource.EVENT, "[Subcribe] ", bundle, analyticsData)

        //TappedBuySingleIssue
        bundle.putString("Magazine_Id", data.mid)
        bundle.putString("Issue_Id", data.issueId)
        AnalyticsTracker.getInstance().logFirebaseEvent("TappedBuySingleIssue", bundle)

        val x = holder.adapterPosition.toLong()
        callback.onItemLongClick(x, it, data)
    }
    fun bind(data: SubscriptionSchemesItem, callback: OnItemLongClickListener<SubscriptionSchemesItem>) {
        Paint().color = Color.RED
        coverImage.setImageURI(data.imgUrl)
        title.text=data.subName
        date.text=data.subPeriod

        // For example, subOfferPriceINR 499 shows as "SUBSCRIBE - " plus the symbol and "499".
        val offerPriceTemp="SUBSCRIBE - " + context.resources.getString(R.string.symbol_inr) + data.subOfferPriceINR
        offerPrice.text=offerPriceTemp
        val issuePriceTemp="SINGLE ISSUE - " + context.resources.getString(R.string.symbol_inr) + data.issuePriceINR
        issuePrice.text=issuePriceTemp


        // Each bind replaces any earlier listener on these layouts, so a recycled holder reports
        // only its newest item. Taps on yearLayout go to the single-issue handler, and taps on
        // singleLayout go to the subscription handler.
        yearLayout.setOnClickListener {
            onBuySingleIssue(data,this,callback,it)
        }
        singleLayout.setOnClickListener {
            onBuySubscription(data,this,callback,it)
        }
    }
}
