/*
 * Binds a collection header card: it shows the title with each word capitalised, decides whether
 * the card is visible, and sets the layout background from the theme. Visibility follows the
 * metadata's show-collection-name flag first and only then the show argument. When there is no
 * metadata, the card is shown with the page background. Clicks go to the listener passed in, with
 * the adapter position stored in the card's tag.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import java.util.regex.Pattern

class CollectionWrapperViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val cardView: CardView = view.findViewById(R.id.collection_wrapper_cv)
    private val mainLayout: ConstraintLayout = view.findViewById(R.id.cc_mainlayout)

    private val titleText: TextView = view.findViewById(R.id.collection_wrapper_title_tv)
    private val image = view.findViewById<SimpleDraweeView>(R.id.collection_wrapper_iv)
    private val imageBuilder =
        ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(
                view.context
            ).getString("SP_CDN_IMAGE_NAME")
        ).build()


    /**
     * Each run of ASCII letters becomes an uppercase first letter followed by lowercase letters.
     * Everything else is copied as it is, so "SHORT stories-2u" becomes "Short Stories-2U".
     */
    private fun capitalizeWords(str: String): String {
        val b = StringBuffer()
        val p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
        val m = p.matcher(str)
        while (m.find()) {
            m.appendReplacement(b, m.group(1).toUpperCase() + m.group(2).toLowerCase())
        }
        return m.appendTail(b).toString()
    }


    /**
     * With metadata whose show-collection-name flag is false, show must not be null, because it is
     * asserted in that branch and a null throws.
     */
    fun bind(show:Boolean?,title: String?,associatedMetadata: AssociatedMetadata?,metadata: Metadata?,listner: View.OnClickListener) {

        cardView.setOnClickListener(listner)
        // Lets the shared listener find the clicked row's position.
        cardView.tag = adapterPosition

        var theme: String? = null

        // An empty or null title leaves the text from the previous bind in place.
        if(!TextUtils.isEmpty(title)) {
            title?.trim()?.let {
                var collectionTitle = capitalizeWords(it)
                titleText.text = collectionTitle
            }

        }


        associatedMetadata?.let {
            // When the flag is true, the card is always visible, whatever the value of show.
            if (it.associatedMetadataShowCollectionName) {
                cardView.visibility = View.VISIBLE
            } else {
                if(!show!!){
                    cardView.visibility = View.GONE
                }else {
                    cardView.visibility = View.VISIBLE
                }
            }
            theme = it.associatedMetadataTheme
            // "light" ends in the inner else and gets the page background, and "dark" gets the
            // accent colour. Any other theme string leaves the background from the previous bind.
            when {
                theme.equals("light") -> {
                    when {
                        theme.equals("dark") -> mainLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                cardView.context,
                                R.color.colorAccent
                            )
                        )
                        else -> mainLayout.setBackgroundColor(ContextCompat.getColor(cardView.context, R.color.vip_page_bg_color))
                    }
                }
                theme.equals("dark") -> {
                    when {
                        theme.equals("dark") -> mainLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                cardView.context,
                                R.color.colorAccent
                            )
                        )
                        else -> mainLayout.setBackgroundColor(ContextCompat.getColor(cardView.context, R.color.vip_page_bg_color))
                    }
                }
            }

        } ?: run {
            // The theme is still null on this path, so the when below always takes its else
            // branch.
            cardView.visibility = View.VISIBLE
            when {
                theme.equals("dark") -> mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        cardView.context,
                        R.color.colorAccent
                    )
                )
                else -> mainLayout.setBackgroundColor(ContextCompat.getColor(cardView.context, R.color.vip_page_bg_color))
            }
        }

        imageBuilder.setWidth(500).setProgressive(true)

        // Every bind loads the same fixed image address, whatever the arguments are.
        image.setImageURI("https://images.media.example/app/2023-02/86512aa1-5653-4420-abbf-d0f7acab6916/short_stories.png")
    }


}
