/*
 * Holds the views of one author bio row so a RecyclerView adapter can fill them, with every view
 * looked up once in the item layout when the holder is built. There is no bind method, so the
 * caller writes to the public views directly, while the four stat counters are private.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class AuthorBioViewHolder(authorListItemLayout: View)
    : RecyclerView.ViewHolder(authorListItemLayout) {

    // Author layout
    val avatarView: SimpleDraweeView = itemView.findViewById(R.id.author_profile_list_item_avatar)
    val authorNameView: TextView = itemView.findViewById(R.id.author_bio_author_name_tv)
    val twitterFollowView: TextView = itemView.findViewById(R.id.author_bio_twitter_follow_tv)
    val profileView: TextView = itemView.findViewById(R.id.author_bio_profile_tv)
    // Stats layout
    private val followerCountView: TextView = itemView.findViewById(R.id.author_profile_list_follower_count)
    private val clapsCountView: TextView = itemView.findViewById(R.id.author_profile_list_claps_count)
    private val socialInteractionCountView: TextView = itemView.findViewById(R.id.author_profile_list_social_interaction_count)
    private val commentsCountView: TextView = itemView.findViewById(R.id.author_profile_list_comments_count)


}
