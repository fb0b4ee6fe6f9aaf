/*
 * Shows a list of Book objects as RecyclerView rows, each with a title and a cover image.
 * onCreateViewHolder inflates the row layout, and BookViewHolder looks up the title and cover
 * views once per row. onBindViewHolder fills those views for a position and sends clicks and long
 * clicks to the ItemListener with that position.
 */
package app.books

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.books.Book
import app.ui.setOnClick

import com.garvefen.R

import java.io.ByteArrayInputStream

open class BookAdapter(private val activity: Activity, private var books: List<Book>, private var itemListener: ItemListener) : RecyclerView.Adapter<BookAdapter.BookViewHolder>() {

    interface ItemListener {
        fun onItemClick(itemView: View, position: Int)
        fun onItemLongClick(itemView: View, position: Int)
    }

    override fun getItemCount(): Int = books.size

    override fun onBindViewHolder(viewHolder: BookViewHolder, position: Int) {
        val book = books[position]
        viewHolder.titleView.text = book.title
        viewHolder.titleView.contentDescription = "\u00a0"
        // The default cover is set first so that a recycled row never keeps the previous book's
        // bitmap when this book has no cover bytes.
        viewHolder.coverView.setImageResource(R.drawable.cover)
        if(book.title.length > 0) {
            viewHolder.coverView.contentDescription = book.title
        }
        val cover = book.cover
        if(cover != null) {
            // The cover bytes are decoded on every bind; decodeStream returns null for undecodable
            // data, which leaves the view without an image.
            val bmp = BitmapFactory.decodeStream(ByteArrayInputStream(cover))
            viewHolder.coverView.setImageBitmap(bmp)
        }
        viewHolder.itemView.setOnClick { v ->
            itemListener.onItemClick(v, position)
        }
        viewHolder.itemView.setOnLongClickListener { v ->
            itemListener.onItemLongClick(v, position)
            // Returning true marks the long click as consumed.
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.item_recycle_opds, parent, false)
        return BookViewHolder(view)
    }
    inner class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<View>(R.id.titleTextView) as TextView
        val coverView: ImageView = view.findViewById<View>(R.id.coverImageView) as ImageView
    }
}
