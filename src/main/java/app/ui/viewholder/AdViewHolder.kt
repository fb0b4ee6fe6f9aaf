/*
 * Shows a medium-rectangle banner ad inside a list row. checkAndLoadAd loads only when the network
 * is available and shouldShowAds allows it. loadBannerAd swaps any earlier AdView out of the
 * container for a new one and requests an ad, so a rebound row holds at most one AdView.
 */
package app.ui.viewholder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import analytics.AppUtils
import analytics.isNetworkAvailable
import com.garvefen.R

class AdViewHolder(itemView: View, private val adsEnabled: Boolean) :
        RecyclerView.ViewHolder(itemView) {
    private var adContainer: LinearLayout? = null
    private var currentAdView: AdView? = null

    init {
        adContainer = itemView.findViewById(R.id.box_ad_constraint_layout)
    }

    fun checkAndLoadAd(adIndex: Int) {
        if (isNetworkAvailable(itemView.context) && AppUtils().shouldShowAds(itemView.context, adsEnabled)) {
            loadBannerAd(adIndex)
        }
    }

    fun loadBannerAd(adIndex: Int) {
        // The unit id ends with adIndex, so each slot number asks for its own ad unit; for
        // example, adIndex 3 gives an id ending in _ad_3.
        val adUnitId = "/YOUR_NETWORK_CODE/Android_Story_Rectangle_ad_$adIndex"
        currentAdView?.let {
            adContainer?.removeView(it)
            it.destroy()
        }
        val adView = AdView(itemView.context)
        currentAdView = adView
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView.setAdUnitId(adUnitId)
        adView.setAdListener(AdVisibilityListener(adView))
        adContainer?.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.visibility = View.VISIBLE
    }


    class AdVisibilityListener(private val adView: AdView) : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            adView.visibility = View.VISIBLE
        }
    }
}
