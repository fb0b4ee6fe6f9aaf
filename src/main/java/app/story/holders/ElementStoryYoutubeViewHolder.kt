/*
 * Plays a story's YouTube element in an inline player view that the holder initializes itself.
 * bind takes the video id from the URL's v query parameter. It then either initializes the player,
 * letting CueListener store it and cue the video once ready, or cues the video directly on the
 * stored player. Progress and fullscreen listeners are swapped on each bind, and fullscreen
 * changes are forwarded to an outer listener. Detaching the row releases the player, so the next
 * bind initializes it again.
 */
package app.story.holders

import android.content.Context
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.utils.widgets.logeExt

import analytics.AppUtils
import analytics.HomeNavigator

import app.adapters.StoryAdapter2
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions

class ElementStoryYoutubeViewHolder(itemView: View, private val story: Story?,
                                    private val mediaListener: HomeNavigator?,
                                    private val exoPauseListener: StoryAdapter2.ItemClickListener,
                                    private var fullscreenListener: FullscreenListener?) : RecyclerView.ViewHolder(itemView) {
    private var playerView: YouTubePlayerView? = itemView.findViewById(R.id.youtube_player_view)
    private var apiKey = AppUtils().youtubeApiKey(itemView.context)
    private var initialized = false
    private var currentSecond = 0;
    private val tag = ElementStoryYoutubeViewHolder::class.java.simpleName
    private var youTubePlayer: YouTubePlayer? = null
    private var playerListener: AbstractYouTubePlayerListener? = null
    private var playerFullscreenListener: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener? = null


    init {
        // Automatic initialization is off, so the player is initialized only in bind, with the
        // holder's own options.
        playerView?.enableAutomaticInitialization = false
    }

    fun bind(element: StoryElement, mContext: Context) {
        if (element.url() == null) {
            return
        }
        // Only URLs with a v query parameter yield an id; for example, watch?v=abc gives abc. Any
        // other URL gives a null id, and no video is cued.
        val youtubeVideoId: String? = Uri.parse(element.url()).getQueryParameter("v")
        val options = IFramePlayerOptions.Builder().controls(1).fullscreen(1).build()

        // youTubePlayer is null until CueListener's onReady runs, and again after release, so
        // those binds initialize the view.
        if (youTubePlayer == null) {
            playerView?.initialize(CueListener(youtubeVideoId, this), options)
        } else {
            youtubeVideoId?.let { youTubePlayer?.cueVideo(it, 0f) }
        }

        // The previous listeners are removed first, so repeated binds of a recycled holder do not
        // stack callbacks.
        playerListener?.let { playerView?.removeYouTubePlayerListener(it) }
        playerFullscreenListener?.let { playerView?.removeFullscreenListener(it) }
        playerView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                super.onCurrentSecond(youTubePlayer, second)
                // On the first progress tick while initialized is false, exoPauseListener is
                // notified once and the flag is set, so later ticks only record the second.
                if (!isInitialized()) {
                    exoPauseListener.onItemClick()
                    setInitialized(true)
                }
                setCurrentSecond(second.toInt())
            }
        }.also { playerListener = it })
        playerView?.addFullscreenListener(object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener {

            override fun onExitFullscreen() {
                playerView?.setVisibility(View.VISIBLE)
                fullscreenListener?.onExitFullscreen()
            }

            // The inline player is hidden, and the outer listener receives the fullscreen view
            // with the stored player in place of the library's exit callback. Nothing is forwarded
            // before the player is stored, and a null fullscreenListener makes the !! throw, which
            // the catch logs.
            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {

                try {
                    playerView?.setVisibility(View.GONE)

                    youTubePlayer?.let {
                        fullscreenListener!!.onEnterFullscreen(fullscreenView,
                                it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logeExt("===" + "error" + e)
                }
            }
        }.also { playerFullscreenListener = it })

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
            }

            // Releasing on detach and clearing youTubePlayer forces a fresh initialize on the next
            // bind.
            override fun onViewDetachedFromWindow(view: View) {
                itemView.removeOnAttachStateChangeListener(this)
                release()
            }
        })
    }

    // Keeps the ready player and starts the video once the player is ready
    class CueListener(private val cue: String?, val holder: ElementStoryYoutubeViewHolder) : AbstractYouTubePlayerListener() {

        /**
         * The player is stored only when an id was given, so with a null id a later bind
         * initializes the view again.
         */
        override fun onReady(youTubePlayer: YouTubePlayer) {
            cue?.let {
                holder.youTubePlayer = youTubePlayer
                youTubePlayer.cueVideo(it, 0f)
            }
        }
    }

    fun setCurrentSecond(second: Int) {
        this.currentSecond = second
    }


    fun release() {
        playerView?.release()
        youTubePlayer = null
    }


    /**
     * Outer callback contract; unlike the library interface, it receives the player on entering
     * fullscreen. The constructor's fullscreenListener is of this nested type.
     */
    interface FullscreenListener {
        fun onEnterFullscreen(fullscreenView: View, youTubePlayer: YouTubePlayer)
        fun onExitFullscreen()
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun getFullscreenListener(): FullscreenListener? {
        return fullscreenListener
    }

    fun isInitialized(): Boolean {
        return initialized
    }

}
