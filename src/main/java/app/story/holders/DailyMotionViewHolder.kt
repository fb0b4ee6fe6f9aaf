/*
 * Shows a Dailymotion player in a story list row, configured from a JSON string stored in app
 * preferences. bind parses that config and uses the story's access level to decide whether the
 * player may appear. setupPlayer then loads the video and registers an event listener. Player
 * events update the stored playback position and the fullscreen and sound flags. Fullscreen
 * toggles, and sound being turned back on, schedule a full-screen player activity that gets the
 * video id and last known position.
 */
package app.story.holders

import analytics.AppUtils
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.state.UiDispatcher
import com.dailymotion.android.player.sdk.PlayerWebView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.DailyMotionPlayerActivity
import playerevents.FullscreenToggleEvent
import playerevents.IgnoredPlayerEvent
import playerevents.SkippedPlayerEvent
import playerevents.SoundToggleEvent
import playerevents.TimeUpdateEvent

class DailyMotionViewHolder internal constructor(
    view: View,
    bgColor: Int,
    private val context: Activity
) : RecyclerView.ViewHolder(view) {
    private val videoPlayer: PlayerWebView?
    private val videoTitle: TextView?
    private var videoId = ""
    /**
     * Last playback time reported by TimeUpdateEvent, sent to the full-screen activity as its
     * start point.
     */
    private var position = 0.0
    private var isFullScreen = false
    private var isSoundOn = true

    init {
        videoPlayer = view.findViewById(R.id.dm_player_web_view)
        videoTitle = view.findViewById(R.id.video_title)

        // White rows give the title medium_text_color as background; any other bgColor gives
        // medium_grey_bg_color.
        if (bgColor == ContextCompat.getColor(itemView.context, R.color.white)) {
            videoTitle?.setBackgroundColor(
                ContextCompat.getColor(itemView.context, R.color.medium_text_color)
            )
        } else {
            videoTitle?.setBackgroundColor(
                ContextCompat.getColor(itemView.context, R.color.medium_grey_bg_color)
            )
        }
    }

    private fun bindStory(oxygenStory: Story) {
        val jsonData = AppUtils.getStringPref(itemView.context, "dailymotion_video_ad")
        // An empty or missing preference yields no config, so the defaults below apply.
        val oAD_CONFIG_DATA: JsonObject? = if (TextUtils.isEmpty(jsonData)) {
            null
        } else {
            val gson = Gson()
            gson.fromJson(jsonData, AdConfigTypeToken().type)
        }
        val videoVisibility: String?
        val mute: String?
        val autoPlay: String?
        val visibilityOnSubscription: String?
        if (oAD_CONFIG_DATA != null) {
            // With a config present, visibility, video_id, mute and visibe_for_preminum_story must
            // all exist; only autoplay may be absent, falling back to "Y".
            videoVisibility = oAD_CONFIG_DATA.get("visibility")!!.asString
            videoId = oAD_CONFIG_DATA.get("video_id")!!.asString
            mute = oAD_CONFIG_DATA.get("mute")!!.asString
            autoPlay = if (oAD_CONFIG_DATA.get("autoplay") == null)
                "Y"
            else
                oAD_CONFIG_DATA.get("autoplay")!!.asString
            visibilityOnSubscription = oAD_CONFIG_DATA.get("visibe_for_preminum_story")!!.asString
        } else {
            // With no config, visibility is empty, so setupPlayer shows nothing and the other
            // defaults never take effect.
            videoVisibility = ""
            mute = "Y"
            autoPlay = "Y"
            visibilityOnSubscription = "N"
        }
        // Stories with access "subscription" get the player only when visibe_for_preminum_story is
        // "Y"; every other story goes straight to setupPlayer.
        if (!TextUtils.isEmpty(oxygenStory.access) && oxygenStory.access == "subscription") {
            if (visibilityOnSubscription == "Y") {
                setupPlayer(videoVisibility, videoId, mute, autoPlay)
            }
        } else {
            setupPlayer(videoVisibility, videoId, mute, autoPlay)
        }
    }

    private fun setupPlayer(
        videoVisibility: String?,
        videoId: String?,
        mute: String?,
        autoPlay: String?
    ) {
        // Any value other than "Y" leaves both views as they already were.
        if (videoVisibility == "Y") {
            videoPlayer?.visibility = View.VISIBLE
            videoTitle?.visibility = View.VISIBLE

            videoPlayer?.setEventListener { event ->
                when (event) {
                    is FullscreenToggleEvent -> toggleFullscreen()
                    is IgnoredPlayerEvent -> { /* Not used */ }
                    is TimeUpdateEvent -> setPosition(event.time!!.toDouble())
                    is SkippedPlayerEvent -> { /* Not used */ }
                    is SoundToggleEvent -> toggleSound()
                }
            }

            if (mute == "Y") videoPlayer?.mute()
            // The load always passes autoplay false; setPlayWhenReady(false) is added only when
            // autoplay is not "Y".
            videoPlayer?.load(mapOf("video" to videoId, "autoplay" to false))
            if (autoPlay != "Y") videoPlayer?.setPlayWhenReady(false)
        }
    }

    private fun scheduleLaunch() {
        UiDispatcher.schedule {
            launchPlayerActivity(this)
        }
    }

    /**
     * Every toggle, on or off, schedules the full-screen launch.
     */
    private fun toggleFullscreen() {
        isFullScreen = !isFullScreen
        videoPlayer?.setFullscreenButton(isFullScreen)
        scheduleLaunch()
    }

    private fun toggleSound() {
        isSoundOn = !isSoundOn
        // Turning sound off only flips the flag; turning it back on also launches the full-screen
        // activity.
        if (isSoundOn) scheduleLaunch()
    }

    private class AdConfigTypeToken : TypeToken<JsonObject>()

    companion object {
        private fun launchPlayerActivity(viewholder: DailyMotionViewHolder) {
            // The inline player is paused so it does not keep playing behind the new activity.
            viewholder.videoPlayer?.pause()
            val intent = Intent(viewholder.itemView.context, DailyMotionPlayerActivity::class.java).apply {
                putExtra(DailyMotionPlayerActivity.videoUrlKey(), viewholder.videoId)
                putExtra(DailyMotionPlayerActivity.secondKey(), viewholder.position)
                putExtra(DailyMotionPlayerActivity.videoTypeKey(), "video")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val options = ActivityOptions.makeCustomAnimation(
                viewholder.context,
                R.anim.slide_up_slow,
                R.anim.slide_down_slow
            )
            viewholder.itemView.context.startActivity(intent, options.toBundle())
        }
    }

    fun bind(oxygenStory: Story) {
        bindStory(oxygenStory)
    }

    fun setPosition(position: Double) {
        this.position = position
    }
}
