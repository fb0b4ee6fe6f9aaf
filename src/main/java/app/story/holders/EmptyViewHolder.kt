/*
 * A holder with no fields or binding that wraps the given view.
 */
package app.story.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
