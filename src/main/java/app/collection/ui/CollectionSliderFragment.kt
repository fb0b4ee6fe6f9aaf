/*
 * Shows one collection as a carousel page: its cover image at half the screen's width and height.
 * newInstance puts the scale and item into the arguments. onCreate measures the screen before
 * onCreateView reads that size, the item and the scale. The view then loads the cover with Glide,
 * or a placeholder when there is no URL, and scales the root container. Tapping the image replaces
 * the current screen with a CollectionFragment in sub-collection mode for the same item.
 */
package app.collection.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.ui.fragments.BaseFragment
import app.ui.fragments.CollectionFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.ui.main.viewholders.audio.CarouselLinearLayout

class CollectionSliderFragment : BaseFragment() {

    private var screenWidth = 0
    private var screenHeight = 0
    private var collectionItem : CollectionItem? = null


    /**
     * Without an activity the metrics keep their zero defaults, so both sizes stay 0.
     */
    private fun measureScreen() {
        val outMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        screenHeight = outMetrics.heightPixels
        screenWidth = outMetrics.widthPixels
    }

    // Opens the clicked collection as a sub-collection
    private fun onSliderClick(view: View) {
        val collectionFragment = CollectionFragment()
        val bundle = Bundle()
        // The slug, name and first type's name each become null when the item or its metadata is
        // missing.
        bundle.putString("HomeFragment.ExtraSlug", collectionItem?.slug)
        bundle.putString("EXTRA_COLLECTION_NAME", collectionItem?.name)
        bundle.putBoolean("sub_collection", true)
        bundle.putString(
            "Form_layout",
            collectionItem?.metadata?.type?.get(0)?.name
        )

        collectionFragment.arguments = bundle
        // Nothing happens when callback is null.
        callback?.replaceFragment(
            collectionFragment,
            collectionFragment.screenName,"slide_left"
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        measureScreen()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a parent container no view is created.
        container ?: return null

        // When arguments exist but lack the key, Bundle.getFloat returns 0f, so scale is null only
        // when there are no arguments.
        val scale = arguments?.getFloat("scale")
        collectionItem = arguments?.getParcelable("data")
        // A 1080x1920 screen gives a 540x960 image.
        val params = LinearLayout.LayoutParams(screenWidth/2, screenHeight/2)
        val linearLayout = inflater.inflate(R.layout.silder_item_layout, container, false) as LinearLayout
        val root = linearLayout.findViewById<CarouselLinearLayout>(R.id.root_container)
        val img = linearLayout.findViewById<ImageView>(R.id.pagerImg)
        img.layoutParams = params

        val imageUrl = collectionItem?.metadata?.coverImage?.coverImageUrl

        // isEmpty is true for both null and "", so either one shows the placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .encodeQuality(100)
                        .placeholder(R.drawable.ic_big_placeholder)
                )
                .into(img)
        } else img.setImageResource(R.drawable.ic_big_placeholder)

        img.setOnClickListener(onSliderClick@{
            onSliderClick(it)
        })

        // The scale is applied only when arguments were supplied.
        if (scale != null) {
            root.setScaleBoth(scale)
        }


        return linearLayout
    }

    companion object Factory {
        /**
         * The context must not be null, because the !! throws otherwise; the item and scale travel
         * in the arguments so the fragment can read them again when it is recreated.
         */
        fun newInstance(context: Context?, scale: Float, item : CollectionItem?): Fragment {
            val bundle = Bundle()
            bundle.putFloat("scale", scale)
            bundle.putParcelable("data",item)

            return Fragment.instantiate(
                context!!,
                CollectionSliderFragment::class.java.name,
                bundle
            )
        }
    }
}
