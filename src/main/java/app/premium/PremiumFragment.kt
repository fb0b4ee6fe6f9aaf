/*
 * Shows a collection screen in non-video mode, reading its collection name from the fragment
 * arguments.
 */
package app.premium

import android.os.Bundle
import android.text.TextUtils
import app.ui.fragments.CollectionFragment3
import com.garvefen.oxygen.utils.widgets.logeExt

class PremiumFragment : CollectionFragment3() {
    private var collectionName:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setVideoCollection(false)
        // A missing or empty argument keeps the empty default, so the !! below only runs on a
        // non-empty value.
        if (!TextUtils.isEmpty(arguments?.getString("EXTRA_COLLECTION_NAME"))) {
            this.collectionName = arguments?.getString("EXTRA_COLLECTION_NAME")!!
        }
        logeExt("====== Premium page slug ===="+collectionName +" ")
    }

    override fun onPositionChanged(position: Int) {
        TODO("Not yet implemented")
    }
}
