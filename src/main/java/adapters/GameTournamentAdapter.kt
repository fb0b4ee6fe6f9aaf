package adapters

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.vikatan.games.wordsearch.WordSearchInfoActivity
import com.garvefen.vikatan.ui.main.models.games.GamesList

/**
 * Lists the tournament games as a banner image with the game's title below. A tap opens the game's
 * info screen, which passes the game id on to the game itself. The rows are built in code because
 * the app has no layout for them.
 */
class GameTournamentAdapter(
    private val context: Context,
    private var games: ArrayList<GamesList>
) : RecyclerView.Adapter<GameTournamentAdapter.TournamentViewHolder>() {

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TournamentViewHolder {
        val padding = dp(parent.context, 12)
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(padding, padding, padding, padding)
        }
        val banner = SimpleDraweeView(parent.context)
        banner.aspectRatio = 16f / 9f
        row.addView(
            banner,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val title = TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(0, padding / 2, 0, 0)
        }
        row.addView(title)
        return TournamentViewHolder(row, banner, title)
    }

    override fun onBindViewHolder(holder: TournamentViewHolder, position: Int) {
        val game = games[position]
        // A game that the reader has won is marked on the board.
        holder.titleText.text = if (game.game_completed == "Y") "${game.game_title} (completed)" else game.game_title
        val image = if (!game.game_img.isNullOrEmpty()) game.game_img else game.banner_bg
        if (image.isNullOrEmpty()) {
            holder.banner.setImageURI(null as String?)
        } else {
            holder.banner.setImageURI(image)
        }
        holder.itemView.setOnClickListener { openGame(game) }
    }

    private fun openGame(game: GamesList) {
        val intent = Intent(context, WordSearchInfoActivity::class.java)
        intent.putExtra("GameId", game.game_id)
        intent.putExtra("BannerImage", game.banner_bg)
        intent.putExtra("BannerTitle", game.banner_title)
        intent.putExtra("Title", game.game_title)
        context.startActivity(intent)
    }

    /**
     * Replaces the shown games with the given list, kept by reference.
     */
    fun updateList(list: ArrayList<GamesList>) {
        games = list
        notifyDataSetChanged()
    }

    private fun dp(context: Context, value: Int): Int {
        return (value * context.resources.displayMetrics.density).toInt()
    }

    class TournamentViewHolder(
        row: LinearLayout,
        val banner: SimpleDraweeView,
        val titleText: TextView
    ) : RecyclerView.ViewHolder(row)
}
