package app.library.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The episode list of the audio players: one row per story title. The playing story, at
 * [selectedPosition], is shown in bold; a tap reports the row's position to the listener.
 */
class StoryTitleListAdapter(
    private val context: Context,
    private val titles: ArrayList<String>,
    private val selectedPosition: Int,
    private val listener: OnStorySelectedListener
) : RecyclerView.Adapter<StoryTitleListAdapter.TitleViewHolder>() {

    interface OnStorySelectedListener {
        fun onStorySelected(position: Int)
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return TitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.titleText.text = titles[position]
        holder.titleText.setTypeface(null, if (position == selectedPosition) Typeface.BOLD else Typeface.NORMAL)
        holder.itemView.setOnClickListener { listener.onStorySelected(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = titles.size
}
