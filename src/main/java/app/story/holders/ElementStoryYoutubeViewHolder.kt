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

import adapters.StoryAdapter

import rg.a_2

/**
 * Plays a story's YouTube element inline and hands fullscreen over to the listener.
 */
class ElementStoryYoutubeViewHolder(itemView: View, private val story: Story?,
                                    private val mediaListener: HomeNavigator?,
                                    private val exoPauseListener: StoryAdapter.ItemClickListener,
                                    private var fullscreenListener: FullscreenListener?) : RecyclerView.ViewHolder(itemView) {
    private var playerView: YouTubePlayerView? = itemView.findViewById(R.id.youtube_player_view)
    private var apiKey = AppUtils().youtubeApiKey(itemView.context)
    private var initialized = false
    private var currentSecond = 0;
    private val tag = ElementStoryYoutubeViewHolder::class.java.simpleName
    private var youTubePlayer: pg.e_2? = null


    init {
        // Initialization is done by hand in bind so the player options can be passed.
        playerView?.setEnableAutomaticInitialization(false)
    }

    fun bind(element: StoryElement, mContext: Context) {
        if (element.url() == null) {
            return
        }
        // The video id comes from the "v" query parameter; without it the id is null and nothing
        // is cued.
        val youtubeVideoId: String? = Uri.parse(element.url()).getQueryParameter("v")
        val options = a_2.a_3().d(1).e(1).c()

        // youTubePlayer is set only once the player is ready and is cleared by release, so
        // initialization runs again after a release.
        if (youTubePlayer == null) {
            playerView?.l(CueListener(youtubeVideoId, this), options)
        }

        playerView?.k(object : qg.a_2() {
            override fun j(youTubePlayer: pg.e_2, second: Float) {
                super.j(youTubePlayer, second)
                // The first reported second fires exoPauseListener once per holder.
                if (!isInitialized()) {
                    exoPauseListener.onItemClick()
                    setInitialized(true)
                }
                setCurrentSecond(second.toInt())
            }
        })
        playerView?.j(object : qg.b_2 {

            override fun a() {
                playerView?.setVisibility(View.VISIBLE)
                fullscreenListener?.onExitFullscreen()
            }

            override fun b(fullscreenView: View, exitFullscreen: () -> Unit) {

                try {
                    playerView?.setVisibility(View.GONE)

                    // Fullscreen is handed over only after the player is ready; a null listener
                    // throws and is caught below.
                    youTubePlayer?.let {
                        fullscreenListener!!.onEnterFullscreen(fullscreenView,
                                it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    logeExt("===" + "error" + e)
                }
            }
        })

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
            }

            override fun onViewDetachedFromWindow(view: View) {
                itemView.removeOnAttachStateChangeListener(this)
                // Releases the player on detach so the next bind initializes afresh.
                release()
            }
        })
    }

    // Keeps the ready player and starts the video once the player is ready
    class CueListener(private val cue: String?, val holder: ElementStoryYoutubeViewHolder) : qg.a_2() {

        override fun e(youTubePlayer: pg.e_2) {
            // Stores the ready player and passes the video id with start time 0; a null id leaves
            // the holder without a player.
            cue?.let {
                holder.youTubePlayer = youTubePlayer
                youTubePlayer.d(it, 0f)
            }
        }
    }

    fun setCurrentSecond(second: Int) {
        this.currentSecond = second
    }


    fun release() {
        playerView?.o()
        youTubePlayer = null
    }


    interface FullscreenListener {
        fun onEnterFullscreen(fullscreenView: View, youTubePlayer: pg.e_2)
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
