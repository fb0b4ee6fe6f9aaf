/*
 * Fills the audiobook header from collection fields the adapter passes separately. When listen is
 * tapped, it pushes the episode list onto StoryStack and starts AudioPlayerActivity with a bundle
 * holding position 0 and the collection id. The click lambda captures the stories and id of the
 * latest bind, since each bind replaces it.
 */
package vipholders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.FragmentCallbacks
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity

/**
 * Header of an audiobook on the VIP page (audio_header_layout): cover, title, authors and total
 * length, with a listen button that opens the audio player on the first episode. The player
 * decides what may be played; this row grants no access of its own.
 */
class VipAudioBooksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val coverImage = view.findViewById<View>(R.id.vip_audio_header_cover_image) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.vip_audio_tv_title) as? TextView
    private val authorText = view.findViewById<View>(R.id.vip_audio_tv_author) as? TextView
    private val durationText = view.findViewById<View>(R.id.vip_audio_total_durtion) as? TextView
    private val listenButton: View? = view.findViewById(R.id.rl_vip_audio_read_now)

    fun bind(
        context: Context?,
        showTitle: Boolean?,
        collectionName: String?,
        associatedMetadata: AssociatedMetadata?,
        metadata: Metadata?,
        listener: View.OnClickListener,
        authors: List<Author>?,
        stories: ArrayList<Story>,
        collectionId: String?,
        navigator: FragmentCallbacks?
    ) {
        titleText?.text = collectionName
        // Authors without a name are dropped, so the names A, null and B give "A, B"; a null list
        // gives an empty line.
        authorText?.text = authors?.mapNotNull { it.name }?.joinToString(", ") ?: ""
        // A null total length leaves the text empty; otherwise AppUtils formats the value.
        durationText?.text = metadata?.totalaudiolength?.let { AppUtils().formatDurationSeconds(it) } ?: ""

        val coverKey = metadata?.coverImage?.coverImageS3Key
        if (coverKey.isNullOrEmpty()) {
            coverImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            coverImage?.setImageURI("$cdn$coverKey")
        }

        // With no stories the button is hidden, since the player is opened at position 0 of this
        // list.
        listenButton?.visibility = if (stories.isEmpty()) View.GONE else View.VISIBLE
        // Falls back to the holder's own context when the adapter passes none.
        listenButton?.setOnClickListener { openPlayer(context ?: itemView.context, stories, collectionId) }
    }

    private fun openPlayer(context: Context, stories: ArrayList<Story>, collectionId: String?) {
        val extras = Bundle()
        extras.putInt("spa_args_story_position", 0)
        extras.putString("spa_args_collection_id", collectionId)
        extras.putBoolean("collection_access", false)
        // The episodes must be on the stack before startActivity, since the bundle carries only
        // the position, collection id and access flag, not the stories.
        StoryStack.getInstance().push(stories)
        val intent = Intent(context, AudioPlayerActivity::class.java)
        intent.putExtra("story_pager_activity_bundle", extras)
        context.startActivity(intent)
    }
}
