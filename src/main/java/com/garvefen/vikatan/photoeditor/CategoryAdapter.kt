/*
 * Rows are built in code rather than inflated: a vertical LinearLayout holding a 120dp-tall image
 * with the name beneath it. Binding reads the category at each position from greetingsModel every
 * time, so a change to that list shows only after the adapter is notified. The click handler
 * passes the whole model rather than the category, leaving the listener to pick it out by
 * position.
 */
package com.garvefen.vikatan.photoeditor

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Lists the greeting categories of [greetingsModel], one row each with the category background
 * and name. A tap reports the model and the row position to [listener].
 */
class CategoryAdapter(
    private val context: Context,
    private val greetingsModel: GreetingsModel,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    interface OnCategoryClickListener {
        fun onCategoryClick(item: GreetingsModel, position: Int)
    }

    class CategoryViewHolder(
        val row: LinearLayout,
        val image: SimpleDraweeView,
        val name: TextView
    ) : RecyclerView.ViewHolder(row)

    /**
     * A null category list shows as an empty list, not an error.
     */
    override fun getItemCount(): Int = greetingsModel.categories?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val image = SimpleDraweeView(context)
        image.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (context.resources.displayMetrics.density * 120).toInt()
        )
        val name = TextView(context)
        row.addView(image)
        row.addView(name)
        return CategoryViewHolder(row, image, name)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = greetingsModel.categories?.get(position)
        holder.image.setImageURI(category?.categoryImageBg)
        holder.name.text = category?.categoryName
        holder.row.setOnClickListener {
            // adapterPosition is read at tap time, so it follows moves since binding, and can be
            // NO_POSITION (-1) while the row is being removed.
            listener.onCategoryClick(greetingsModel, holder.adapterPosition)
        }
    }
}
