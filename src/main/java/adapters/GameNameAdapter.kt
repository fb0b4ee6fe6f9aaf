/*
 * onCreateViewHolder builds each row and keeps its image and text views in the holder, so
 * onBindViewHolder only fills them from the entry at the bound position. updateList swaps the
 * backing list and redraws the rows, and getItemCount reads that same list, so count and binding
 * always agree.
 */
package adapters

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.vikatan.ui.main.models.GameNameList

/**
 * Lists the games of the games home screen, each as its image followed by its name. The rows are
 * built in code because the app has no layout for them.
 */
class GameNameAdapter(
    private val context: Context,
    private var games: ArrayList<GameNameList>
) : RecyclerView.Adapter<GameNameAdapter.GameNameViewHolder>() {

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameNameViewHolder {
        val padding = dp(parent.context, 12)
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(padding, padding, padding, padding)
        }
        val image = SimpleDraweeView(parent.context)
        val imageSize = dp(parent.context, 48)
        row.addView(image, LinearLayout.LayoutParams(imageSize, imageSize))
        val name = TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(padding, 0, 0, 0)
        }
        // Width 0 with weight 1 lets the name take all the width left after the 48 dp image and
        // the padding.
        row.addView(
            name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        )
        return GameNameViewHolder(row, image, name)
    }

    override fun onBindViewHolder(holder: GameNameViewHolder, position: Int) {
        val game = games[position]
        holder.nameText.text = game.gameName
        if (game.gameImage.isNullOrEmpty()) {
            // Clearing the image stops a recycled row from keeping the previous game's picture;
            // the cast selects the String overload, since a bare null would be ambiguous with the
            // Uri one.
            holder.image.setImageURI(null as String?)
        } else {
            holder.image.setImageURI(game.gameImage)
        }
    }

    /**
     * Replaces the shown games with the given list, kept by reference.
     */
    fun updateList(list: ArrayList<GameNameList>) {
        games = list
        // Every row is rebound, because no per-item change is computed.
        notifyDataSetChanged()
    }

    private fun dp(context: Context, value: Int): Int {
        // The result is truncated: 12 dp at density 2.625 gives 31.5, so 31 px.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    class GameNameViewHolder(
        row: LinearLayout,
        val image: SimpleDraweeView,
        val nameText: TextView
    ) : RecyclerView.ViewHolder(row)
}
