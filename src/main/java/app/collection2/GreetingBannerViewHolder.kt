/*
 * Shows a greeting banner chosen by the device's local hour of day. The other bind parameters are
 * not used.
 */
package app.collection2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import analytics.HomeNavigator
import app.adapters.CollectionListAdapter

class GreetingBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val bannerImage: SimpleDraweeView = itemView.findViewById(R.id.iv_greeting_banner)

    fun bindBanner(
        grettingCollectionList: CollectionInnerListModel,
        listener: View.OnClickListener,
        isLastSubCollection: Boolean,
        mFragmentCallbacks: HomeNavigator,
        selfActive: Boolean,
        grettingBannerListener: CollectionListAdapter.CollectionItemListener?
    ) {
        val currentTime: java.util.Calendar = java.util.Calendar.getInstance()
        // HOUR_OF_DAY runs from 0 to 23. Hours 0–11, 12–15 and 16–19 take the first three images.
        // Hour 19 already matches the third range, so the last branch only covers 20–23.
        val hour: Int = currentTime[java.util.Calendar.HOUR_OF_DAY]
        if (hour in 0..11) {
            bannerImage.setImageURI("https://images.example/greetings/morning.jpg")

        } else if (hour in 12..15) {
            bannerImage.setImageURI("https://images.example/greetings/afternoon.png")

        } else if (hour in 16..19) {
            bannerImage.setImageURI("https://images.example/greetings/evening.jpg")

        } else if (hour in 19..24) {
            bannerImage.setImageURI("https://images.example/greetings/night.png")

        }

    }
}
