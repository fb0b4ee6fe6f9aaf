/*
 * Builds a two-column grid from the image URLs of one category of the greeting data stored in
 * preferences. Each cell is a fixed-height image view, and tapping one starts the editor with that
 * image's URL and the category name.
 */
package com.garvefen.vikatan.photoeditor

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Shows the images of one greeting category in a grid. The category is the "position" extra,
 * an index into the categories of the greeting stored under "image_editor_pref"; its name comes
 * in "CategoryName". Tapping an image opens it in [EditImageActivity].
 */
class GridImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val categoryName = intent.getStringExtra("CategoryName") ?: ""
        val position = intent.getIntExtra("position", 0)
        val greetingsModel = AppUtils.parseGreeting(AppUtils.getStringPref(this, "image_editor_pref"))
        // The page title from the stored data takes precedence, and the category name is used only
        // when that title is null.
        title = greetingsModel.imagePageTitle ?: categoryName
        // A missing category list or an out-of-range position gives an empty list, so the grid
        // shows nothing instead of throwing.
        val images: List<String> = greetingsModel.categories?.getOrNull(position)?.categoryImage ?: emptyList()

        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = SimpleDraweeView(parent.context)
                // The height is 160 dp in pixels: at a density of 2.0 each cell is 320 px tall.
                image.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (parent.resources.displayMetrics.density * 160).toInt()
                )
                // The holder keeps no state of its own, because every bind reads the URL from the
                // list again.
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val imageUrl = images[position]
                (holder.itemView as SimpleDraweeView).setImageURI(imageUrl)
                // The listener is replaced on every bind, so a recycled cell always opens the
                // image it currently shows.
                holder.itemView.setOnClickListener {
                    val editIntent = Intent(this@GridImageActivity, EditImageActivity::class.java)
                    editIntent.putExtra("ImageUrl", imageUrl)
                    editIntent.putExtra("category_name", categoryName)
                    startActivity(editIntent)
                }
            }
        }
        setContentView(recyclerView)
    }
}
