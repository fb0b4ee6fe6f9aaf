/*
 * Turns a collection's story list into rows for a nested vertical RecyclerView driven by
 * CollectionAdapter4. bindStories builds a header row and a big card for the first story, then one
 * horizontal row holding all the other stories. Each row carries a view type number together with
 * the collection's metadata, name and slug. A new adapter is then installed with the caller's
 * click, navigation and filter listeners.
 */
package app.viewholder

import analytics.HomeNavigator
import analytics.createVerticalLayoutManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CollectionAdapter4
import app.adapters.SubMenuAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class VideoCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.video_collection_card_story_rv)

    fun bindStories(
            storyList: List<Story>?,
            metadata: AssociatedMetadata?,
            collectionName: String?,
            outerCollectionSlug: String,
            listner: View.OnClickListener,
            fragmentCallbacks: HomeNavigator?,
            onvideoCollectionFilter: SubMenuAdapter.SubMenuListener
    ) {
        val recyclerAdapterListObjects = ArrayList<CollectionInnerListModel>()
        val remaining = ArrayList<Story>()
        // The first story gets a header row and a big card; the rest go into one horizontal row.
        for (i in storyList!!.indices) {
            if (i == 0) {
                recyclerAdapterListObjects.add(CollectionInnerListModel.CollectionInnerListBuilder().setOuterViewHolderType(1040).setAssociatedMetadata(metadata).setOuterCollectionName(collectionName).setOuterCollectionSlug(outerCollectionSlug).buildCollectionInnerListModel())
                val bigCardBuilder = CollectionInnerListModel.CollectionInnerListBuilder().setStory(storyList[i]).setOuterViewHolderType(1038)
                // Metadata and name are set on the big card only when non-null, while the header
                // passes them on as they are.
                metadata?.let { bigCardBuilder.setAssociatedMetadata(it) }
                collectionName?.let { bigCardBuilder.setOuterCollectionName(it) }
                bigCardBuilder.setOuterCollectionSlug(outerCollectionSlug)
                recyclerAdapterListObjects.add(bigCardBuilder.buildCollectionInnerListModel())
            } else {
                remaining.add(storyList[i])
            }

        }
        // Always added, even with nothing in remaining; for three stories the adapter gets a
        // header, a big card for story 0 and this row holding stories 1 and 2, three items in all.
        recyclerAdapterListObjects.add(CollectionInnerListModel.CollectionInnerListBuilder().setStoryList(remaining).setOuterViewHolderType(1021).setInnerViewHolderType(1039).setAssociatedMetadata(metadata).setOuterCollectionName(collectionName).setViewWidthPercentage(0.75).setOuterCollectionSlug(outerCollectionSlug).buildCollectionInnerListModel())
        // Built anew on every bind, so a recycled holder never shows the previous collection's
        // rows.
        val adapter = CollectionAdapter4(itemView.context, recyclerAdapterListObjects, collectionName, outerCollectionSlug, metadata, listner, fragmentCallbacks, onvideoCollectionFilter)
        recyclerView.layoutManager = createVerticalLayoutManager(recyclerView)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

}
