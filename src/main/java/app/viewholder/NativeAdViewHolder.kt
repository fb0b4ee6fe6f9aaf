/*
 * Shows a Google native ad inside a list row. Building the holder shows a progress bar and posts a
 * start delayed by one second on the ad view. That start requests a native ad using an ad unit id
 * taken from string resources. A loaded ad comes back through the companion's onAdLoaded to
 * populateAdView, which registers the holder's child views as the ad's asset views, fills their
 * text and images, hides the progress bar and attaches the ad. A failed load only hides the
 * progress bar. The ad is requested once per holder, at construction, and not on each bind.
 */
package app.viewholder

import analytics.isMainThread
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import java.util.concurrent.TimeUnit

class NativeAdViewHolder(mView: View): RecyclerView.ViewHolder(mView) {
    private val rootView = mView
    /**
     * Every asset view below is looked up under this NativeAdView rather than under the row root.
     */
    private var adView:NativeAdView=rootView.findViewById(R.id.native_adview_root)
    private val iconView: SimpleDraweeView = adView.findViewById(R.id.native_ad_view_iv_icon)
    private val headlineView: TextView = adView.findViewById(R.id.native_ad_view_tv_title)
    private val bodyView: TextView = adView.findViewById(R.id.native_ad_view_tv_body)
    private val advertiserView: TextView = adView.findViewById(R.id.native_ad_view_tv_advertiser)
    private val callToActionView: TextView = adView.findViewById(R.id.native_ad_view_tv_call_to_action)
    private val adChoicesView:AdChoicesView=adView.findViewById(R.id.native_ad_view_AdChoiceView)
    /**
     * Stays visible from construction until the load either fails or populateAdView runs.
     */
    private val progressBar: LinearLayout = adView.findViewById(R.id.native_ad_view_holder_ll_progressbar)
    fun recycle(){
    }

    init {
        progressBar.visibility=View.VISIBLE

            // View.postDelayed runs the task on the UI thread after TimeUnit.SECONDS.toMillis(1),
            // which is 1000 ms.
            adView.postDelayed({ onDelayedStart(this@NativeAdViewHolder) }, TimeUnit.SECONDS.toMillis(1))

    }

    private fun loadAd() {
        // The ad unit id comes from a string resource, and the loader is built with the row's
        // context.
        var adLoader: AdLoader.Builder = AdLoader.Builder(rootView.context, itemView.context.getString(R.string.full_screen_dfp_ad_300x600))
                .forNativeAd { onAdLoaded(this@NativeAdViewHolder, it) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        progressBar.visibility = View.GONE
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
        // A loaded ad goes to onAdLoaded. On failure the progress bar is hidden.
        adLoader.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Must run only with a loaded ad. The asset views are registered first and setNativeAd comes
     * last, so the ad is attached to views that are already filled.
     */
    private fun populateAdView(nativeAd: NativeAd, adView: NativeAdView) {

        progressBar.visibility=View.GONE
        // iconView is registered as the ad's image view, so the first ad image is drawn into it
        // further down.
        adView.setImageView(iconView)
        adView.setHeadlineView(headlineView)
        adView.setBodyView(bodyView)
        adView.setAdvertiserView(advertiserView)
        adView.setCallToActionView(callToActionView)
        adView.setAdChoicesView(adChoicesView)
        (adView.getHeadlineView() as TextView).setText(nativeAd.headline)
        (adView.getBodyView() as TextView).text = nativeAd.body
        (adView.getAdvertiserView() as TextView).text = nativeAd.advertiser
        (adView.getCallToActionView() as TextView).text = nativeAd.callToAction
        // The safe calls cover a missing AdChoices info, a null image list and an empty list. Only
        // when a first drawable exists is it set as the AdChoices view background.
        if (nativeAd.adChoicesInfo?.images?.getOrNull(0)?.drawable != null) {
            adView.getAdChoicesView().setBackground(nativeAd.adChoicesInfo!!.images[0].drawable)
        }
        if (nativeAd.icon?.drawable is BitmapDrawable) {
            // Only a BitmapDrawable icon is used. It is scaled to 20x20 pixels and drawn at
            // the end of the advertiser text.
            val bitmap = (nativeAd.icon!!.drawable as BitmapDrawable).bitmap
            // The scaling is a fixed 20x20 pixels whatever the screen density, with filtering
            // enabled while scaling.
            val newdrawable: Drawable = BitmapDrawable(adView.resources, Bitmap.createScaledBitmap(bitmap, 20, 20, true))
            (adView.getAdvertiserView() as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, newdrawable, null)
        }
        // With no images, or a first image without a drawable, the image view keeps whatever it
        // showed before.
        if (nativeAd.images.isNotEmpty()) {
            val image = nativeAd.images[0]
            if (image.drawable != null) {
                (adView.getImageView() as ImageView).setImageDrawable(image.drawable)
            }
        }
        // The ad is attached to the view whether or not it has an image.
        adView.setNativeAd(nativeAd)
    }

    class NativeAdListener internal constructor() : AdListener()

    companion object{
        /**
         * The companion helpers take the holder explicitly. This one logs whether it is running on
         * the main thread and then starts the ad request.
         */
        private fun onDelayedStart(nativeAdViewHolder: NativeAdViewHolder) {
          logdExt("Thread Id :"+isMainThread())
           nativeAdViewHolder.loadAd()
        }
        /**
         * The loader's forNativeAd callback calls this, and it fills the holder's own adView.
         */
        private fun onAdLoaded(nativeAdViewHolder: NativeAdViewHolder, nativeAd: NativeAd) {
            nativeAdViewHolder.populateAdView(nativeAd,nativeAdViewHolder.adView)
        }
    }

}
