/*
 * Shows a banner ad inside a list row. The constructor shows the progress row, hides the ad, and
 * schedules loadAd on the ad view's UI queue. The listener that loadAd installs swaps the two
 * views once the request finishes.
 */
package app.viewholder

import analytics.isMainThread
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdView
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import java.util.concurrent.TimeUnit

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val adView: AdView = itemView.findViewById(R.id.widget_ad_view_holder_adview)
    private val progressBar : LinearLayout = itemView.findViewById(R.id.widget_ad_view_holder_ll_progressbar)
    /**
     * The row starts with progress visible and the ad gone, and stays that way until a listener
     * callback runs. Each new holder makes its own delayed request.
     */
    init {
        progressBar.visibility = View.VISIBLE
        adView.visibility = View.GONE
        // The ad is requested one second after the holder is created
        adView.postDelayed({
            logdExt("Thread Id :" + isMainThread())
            loadAd()
        }, TimeUnit.SECONDS.toMillis(1))
    }

    private fun loadAd() {
        val request = AdRequest.Builder().build()
        // A failed load hides the progress row.
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                logdExt("Ad clicked successfully")
            }
            // On success the progress row is replaced by the ad.
            override fun onAdLoaded() {
                logdExt("Ad loaded successfully")
                progressBar.visibility = View.GONE
                adView.visibility = View.VISIBLE
            }
            // After a failure the ad view stays GONE, so the row shows neither view.
            override fun onAdFailedToLoad(error: LoadAdError) {
                progressBar.visibility = View.GONE
            }
        }
        adView.loadAd(request)
    }


    fun recycle(){

    }

}
