package utils

import analytics.OnItemClickListener

/**
 * The name the payment screen uses for [OnItemClickListener], so that it can be handed to the
 * payment method adapters.
 */
typealias ItemClickListener<T> = OnItemClickListener<T>
