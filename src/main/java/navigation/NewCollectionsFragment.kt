/*
 * Builds a navigation panel in code: a single-line search field and, when the app reports a
 * signed-in user at view creation, a sign-out button. Both forward to the host activity through
 * NavInteractionListener, which is held from onAttach to onDetach. If the host lacks the interface
 * the reference stays null and searches and taps do nothing.
 */
package navigation

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.fragments.BaseFragment
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.vikatan.GarveFen

/**
 * Navigation panel with a search box and, for a signed-in reader, a sign-out button. A search is
 * handed to the host as onMenuItemSelected(query); sign-out as onSignInRequested. The host activity
 * must implement [NavInteractionListener]. The views are built in code because the app has no
 * layout for this panel.
 */
class NewCollectionsFragment : BaseFragment() {
    private var listener: NavInteractionListener? = null

    interface NavInteractionListener {
        fun onMenuItemSelected(id: String)

        fun onGroupSelected(group: NavMenuGroup)

        fun onSignInRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast gives null instead of throwing when the host does not implement the interface.
        listener = context as? NavInteractionListener
    }

    override fun onDetach() {
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        // 16 dp in pixels; for example, 32 px at a density of 2.0.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val searchInput = EditText(context).apply {
            hint = getString(R.string.search_menu_placeholder)
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
        searchInput.setOnEditorActionListener { view, actionId, event -> onSearchAction(view, actionId, event) }
        root.addView(searchInput)

        // Read once when the view is built, so signing in or out later leaves the button as it was
        // until the view is created again.
        if (GarveFen.mInstance.isUserLoggedIn) {
            val signOutButton = Button(context).apply { text = getString(R.string.menu_signout) }
            signOutButton.setOnClickListener { listener?.onSignInRequested() }
            root.addView(signOutButton)
        }
        return root
    }

    private fun onSearchAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Accepts the keyboard's search action, or a hardware Enter only on key release, so one
        // Enter press gives one search rather than one for the down event and one for the up
        // event.
        val isSearch = actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
        if (!isSearch) return false
        val query = view.text.toString().trim()
        // Input that trims to empty, such as "   ", is consumed without searching.
        if (query.isNotEmpty()) {
            listener?.onMenuItemSelected(query)
        }
        // True marks the action as handled, including an empty query.
        return true
    }
}
