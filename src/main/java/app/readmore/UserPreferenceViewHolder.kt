/*
 * Shows the user's preferred topic collections in a nested vertical list with a filter button.
 * bind clears the shared selectedCollections list, sets the filter icon from the data, creates the
 * adapter on first use, then hands it the data through replaceItems. Tapping the filter asks the
 * navigator to open a filter screen in home-preference mode.
 */
package app.readmore

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.home.adapters.UserPreferenceTopicListAdapter
import app.ui.fragments.MyNewsFilterFragment
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.GarveFen

class UserPreferenceViewHolder(private val rootView:View) : RecyclerView.ViewHolder(rootView) {

    private val recyclerView:RecyclerView = itemView.findViewById(R.id.user_preference_collection_recycler_view)
    private var adapter: UserPreferenceTopicListAdapter?= null
    private val tag = UserPreferenceViewHolder::class.java.simpleName
    private val filterButton:ImageButton = itemView.findViewById(R.id.suggestion_topics_filter)
    /**
     * Passed to the adapter when it is created; bind clears it each time before the adapter
     * receives new items.
     */
    private val selectedCollections = ArrayList<CollectionItem>()
    private fun onFilterClicked(holder: UserPreferenceViewHolder,callbacks: HomeNavigator, view: View) {
        filterButton.context?.showFilterSheet(callbacks)
    }
    /**
     * Builds the filter screen with IS_SHOW_FILTER false and home_page_preference true and swaps
     * it in through the navigator with a slide_left transition; a null callbacks does nothing.
     */
    private fun Context.showFilterSheet(callbacks: HomeNavigator?) {
        val filterFragment = MyNewsFilterFragment()
        val bundle = Bundle()
        bundle.putBoolean("IS_SHOW_FILTER",false)
        bundle.putBoolean("home_page_preference",true)
        filterFragment.arguments = bundle
        callbacks?.replaceFragment(filterFragment,filterFragment.getScreenName(),"slide_left")
    }

    fun bind(
        data: List<CollectionItem>?,
        collectionId: String?,
        pageId: String?,
        listener: View.OnClickListener,
        fragmentCallbacks: HomeNavigator,
    ) {
        selectedCollections.clear()
        updateFilterIcon(data)
        // The adapter is set up once per holder, and later binds reuse it, so it keeps the
        // listener and navigator from the first bind.
        if(adapter == null){
            setupRecyclerView(listener,fragmentCallbacks)
        }
        // Passes the list itself when it is already an ArrayList, otherwise a copy, and an empty
        // list when data is null.
        adapter?.replaceItems((data as? java.util.ArrayList<CollectionItem>) ?: java.util.ArrayList(data.orEmpty()))

        filterButton.setOnClickListener{onFilterClicked(this,fragmentCallbacks,it)}
    }

    /**
     * Ends with ic_filter_1 for null or empty data and ic_filter_black otherwise, because the data
     * check runs after the interests check.
     */
    fun updateFilterIcon(data: List<CollectionItem>?) {
        val interestsData = GarveFen.getInterests()

        //if preference is empty, show default filter icon
        if(interestsData.isNullOrEmpty()) {
            filterButton.setBackgroundResource(R.drawable.ic_filter_1)
        }

        if(data.isNullOrEmpty()){
            filterButton.setBackgroundResource(R.drawable.ic_filter_1)
        }else{
            filterButton.setBackgroundResource(R.drawable.ic_filter_black)
        }
    }

    fun setupRecyclerView(
        listener: View.OnClickListener,
        fragmentCallbacks: HomeNavigator,
    ) {
        adapter = UserPreferenceTopicListAdapter(selectedCollections, listener,fragmentCallbacks)
        val layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        // Tells RecyclerView that adapter changes do not change the nested list's own size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }
}
