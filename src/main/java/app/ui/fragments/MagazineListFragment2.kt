/*
 * Shows a fixed list of ebook menu entries, passed in through the fragment arguments, in a
 * vertical RecyclerView. onCreateView inflates the layout and keeps references to the swipe
 * container, loading indicator and list. onViewCreated then turns off pull-to-refresh, hides the
 * loader, reads the parcelable list under "EBOOK_MENU_ITEM" and gives it to an EbookMenuAdapter
 * wired to the shared callback. No data is loaded here, so the screen has no refresh or loading
 * path.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.ViewUtils
import app.adapters.EbookMenuAdapter
import com.garvefen.R
import com.garvefen.vikatan.ui.main.models.ebook.EbookMenu
import com.wang.avi.AVLoadingIndicatorView

class MagazineListFragment2 : BaseFragment(){

    private var refreshLayout: SwipeRefreshLayout? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clearing first removes menu items added by the activity or other fragments, so this
        // screen shows no options menu of its own.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_magazine_list, container, false)


        refreshLayout = view.findViewById(R.id.fragment_magazine_list_swipeContainer)

        loadingIndicator = view.findViewById(R.id.fragment_magazine_list_progress_bar)

        recyclerView = view.findViewById(R.id.fragment_magazine_list_recycler_view)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is turned off because the items come only from the arguments and there
        // is nothing to reload.
        refreshLayout?.isEnabled = false

        loadingIndicator?.visibility = View.GONE

        // The !! throws if the arguments bundle or the "EBOOK_MENU_ITEM" list is missing, so any
        // caller must supply both.
        val ebookMenuItems = arguments?.getParcelableArrayList<EbookMenu>("EBOOK_MENU_ITEM")!!

        val mMenuAdapter = EbookMenuAdapter(this.callback)

        if(recyclerView!=null)
        recyclerView?.layoutManager =  ViewUtils.createVerticalLayoutManager(recyclerView!!)


        recyclerView?.adapter = mMenuAdapter


        mMenuAdapter.setItems(ebookMenuItems)

    }

    override fun getTitle2(): String =
        getString(R.string.ebook_category)
}
