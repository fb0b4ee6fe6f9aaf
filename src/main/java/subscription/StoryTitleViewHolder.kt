package subscription

import android.view.View
import viewholder.SubscriptionRemainderViewHolder

/**
 * The holder ListingViewType builds for SUBSCRIPTION_REMAINDER_VIEW (item_subscription_remainder).
 * It is the subscription reminder banner, so the collection adapter binds it as a
 * SubscriptionRemainderViewHolder.
 */
class StoryTitleViewHolder(view: View) : SubscriptionRemainderViewHolder(view)
