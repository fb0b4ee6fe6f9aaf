/*
 * Generic base that keeps a row's root view, with T naming the bound model type.
 */
package app.viewholder

import android.view.View

abstract class BaseViewHolder<T>(val itemView: View)
