/*
 * Backs the navigation drawer list. Row 0 is a header showing the user, the last row is a footer
 * with an external link and a privacy policy link, and the rows between are menu groups with child
 * entries handled by the section base adapter. The hosting activity serves as the
 * NavInteractionListener and as the Context for colours, and the header and footer holders also
 * cast it to MainActivity for its presenter. A group or child click clears the previously selected
 * group, flags the new one, redraws the list and reports it through onGroupSelected.
 */
package app.adapters

import analytics.AppUtils
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewholder.ChildSectionViewHolder
import app.viewholder.ParentSectionViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenu
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import expandable.BaseSectionAdapter
import expandablemodel.ListItem

class NavMenuAdapter(private val activity: Activity, parentItemList: List<ListItem>) : BaseSectionAdapter<ParentSectionViewHolder, ChildSectionViewHolder>(parentItemList) {
    private val context: Context = activity
    private val inflater: LayoutInflater? = LayoutInflater.from(activity)
    private var listener: NavInteractionListener?
    private var selectedGroup: NavMenuGroup? = null

    /**
     * Construction fails at once unless the activity implements NavInteractionListener, so later
     * listener calls and the casts of listener to Context in onBindParentViewHolder can rely on
     * it.
     */
    init {
        if (activity !is NavInteractionListener) {
            throw RuntimeException(activity!!.toString() + " must implement OnAddItemsInteractionListener")
        } else {
            this.listener = activity as NavInteractionListener
        }
    }

    /**
     * The last adapter position is the privacy-policy footer row, so itemCount counts the header
     * and footer as well as the groups.
     */
    private fun isLastPosition(position: Int): Boolean {
        return position == itemCount - 1
    }

    private fun isFirstPosition(position: Int): Boolean {
        return position == 0
    }

    override fun onCreateChildViewHolder(parent: ViewGroup): ChildSectionViewHolder {
        val v = inflater?.inflate(R.layout.section_child_list_item, parent, false)
        return ChildSectionViewHolder(v, listener) //inflate your layout and pass it to view holder
    }

    override fun onCreateParentViewHolder(parent: ViewGroup): ParentSectionViewHolder {

        val v = inflater?.inflate(R.layout.section_parent_list_item, parent, false)
        return ParentSectionViewHolder(this, v, listener, 1) //inflate your layout and pass it to view holder
    }

    override fun onBindChildViewHolder(holder: ChildSectionViewHolder?, position: Int, item: Any) {

        val menu = item as NavMenu
        holder?.bind(menu)
        holder?.getNameView()?.setOnClickListener { view -> onSubsectionClicked(menu, view) }
    }

    /**
     * Binding is skipped for the last position because that row is the footer, not a menu group.
     * The title colour is drawer_title_color in both the selected and unselected branches, and a
     * title reading exactly "Login" is then recoloured with colorPrimaryDark.
     */
    override fun onBindParentViewHolder(holder: ParentSectionViewHolder?, position: Int, item: ListItem) {

        val navMenuGroup = item as NavMenuGroup
        if (!isLastPosition(position)) {
            holder?.bind(navMenuGroup)
            if (navMenuGroup.isSelected) {
                val selectedTextColor = ContextCompat.getColor(listener as Context, R.color.drawer_title_color)
                holder?.titleView?.setTextColor(selectedTextColor)
                if (holder?.titleView?.text == "Login") {
                    holder?.titleView?.setTextColor(ContextCompat.getColor(listener as Context, R.color.colorPrimaryDark))
                }
            } else {
                val unSelectedTextColor = ContextCompat.getColor(listener as Context, R.color.drawer_title_color)
                holder?.titleView?.setTextColor(unSelectedTextColor)
                if (holder?.titleView?.text == "Login") {
                    holder?.titleView?.setTextColor(ContextCompat.getColor(listener as Context, R.color.colorPrimaryDark))
                }
            }
            // Click routing depends on menuItem.type(). A non-empty, non-placeholder type goes to
            // onGroupClicked, an empty type goes to onPlaceholderGroupClicked, and a non-empty
            // placeholder type gets no listener assigned here.
            if (!TextUtils.isEmpty(navMenuGroup.menuItem.type()) && !navMenuGroup.menuItem.isTypePlaceholder) {
                holder?.clickView?.setOnClickListener { view -> onGroupClicked(navMenuGroup, view) }
            } else if (TextUtils.isEmpty(navMenuGroup.menuItem.type())) {
                holder?.clickView?.setOnClickListener { view -> onPlaceholderGroupClicked(navMenuGroup, view) }
            }
        }
    }

    /**
     * Position 0 maps to the header type (1000) and position itemCount - 1 maps to the footer type
     * (2000); with 6 items, rows 1 to 4 take the base adapter's type. With a single item, position
     * 0 counts as the header.
     */
    override fun getItemViewType(position: Int): Int {
        if (isFirstPosition(position)) {
            return TYPE_HEADER
        } else if (isLastPosition(position)) {
            return TYPE_PRIVACY_POLICY_VIEW
        } else {
            return super.getItemViewType(position)
        }
    }

    /**
     * Position 0 is bound here only when its holder is a HeaderViewHolder; every later position,
     * footer included, is handed to the base class's onBindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val context = holder.itemView.context
        if (position > 0) {
            super.onBindViewHolder(holder, position)
        } else if (holder is HeaderViewHolder) {
            // For a logged-in user, the second line shows the email, or else the phone number, or
            // else it is hidden. In both branches the sign-in label gets the sign-out or login
            // text but stays GONE.
            if (GarveFen.getInstance().isUserLoggedIn) {
                val USER_PROFILE = RequestParams.userDetail
                if (!TextUtils.isEmpty(USER_PROFILE.email)) {
                    holder.emailView.text = USER_PROFILE.email
                    holder.emailView.visibility = View.VISIBLE
                } else if (!TextUtils.isEmpty(USER_PROFILE.phoneNumber)) {
                    holder.emailView.text = USER_PROFILE.phoneNumber
                    holder.emailView.visibility = View.VISIBLE

                } else {
                    holder.emailView.visibility = View.GONE
                }
                holder.headingView.text = USER_PROFILE.name
                holder.signInView.text = context.getString(R.string.menu_signout)
                holder.signInView.visibility = View.GONE

            } else {
                holder.headingView.text = context.getString(R.string.guest_user)
                holder.emailView.visibility = View.GONE
                holder.signInView.text = context.getString(R.string.menu_login)
                holder.signInView.visibility = View.GONE
            }

            holder.signInView.setOnClickListener { view -> onSignInHeaderClicked(holder, context, view) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.nav_header_main, parent, false)
            return HeaderViewHolder(view)
        } else if (viewType == TYPE_PRIVACY_POLICY_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_privacy_policy, parent, false)
            return PrivacyPolicyViewHolder(view)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }

    }

    /**
     * The sign-in work is wrapped in a Runnable and handed to UiDispatcher.schedule instead of
     * running inside the click callback.
     */
    private fun onSignInHeaderClicked(holder: RecyclerView.ViewHolder, context: Context, view: View) {
        UiDispatcher.schedule(Runnable { signIn(holder, context) })
    }

    /**
     * When the user is logged in, the label is set to the sign-in string and onSignInRequested is
     * called on the listener. Otherwise LoginActivity is started from the activity with request
     * code 2000.
     */
    private fun signIn(holder: RecyclerView.ViewHolder, context: Context) {
        if (GarveFen.getInstance().isUserLoggedIn) {
            (holder as HeaderViewHolder).signInView.text = context.getString(R.string.menu_signin)
            listener?.onSignInRequested()
        } else {
            LoginActivity.LAUNCHER.start(activity, LOGIN_REQUEST_CODE)
        }
    }

    private fun onGroupClicked(navMenuGroup: NavMenuGroup, view: View) {
        selectGroup(navMenuGroup)
        listener?.onGroupSelected(navMenuGroup)
    }

    private fun onPlaceholderGroupClicked(navMenuGroup: NavMenuGroup, view: View) {
        selectGroup(navMenuGroup)
        listener?.onGroupSelected(navMenuGroup)
    }

    /**
     * Only one group is flagged selected at a time: the previous selectedGroup is cleared before
     * the new one is set and the list is redrawn. The position is then reset to -1, whereas
     * onSubsectionClicked records the tapped child's index through setPosition.
     */
    fun selectGroup(navMenuGroup: NavMenuGroup) {
        if (selectedGroup != null) {
            selectedGroup!!.isSelected = false
        }
        navMenuGroup.isSelected = true
        selectedGroup = navMenuGroup
        notifyDataSetChanged()
        navMenuGroup.position = -1
    }

    /**
     * Finds the tapped child's parent by scanning items from index 1, past the header, and
     * comparing subsection.parentId() with each group's menuItem id as integers. In the matching
     * group, it records the index of the child whose id equals the tapped one. For example, a
     * group with id 12 and child ids 5, 7 and 9 gives setPosition(1) for a tapped id 7. If no
     * child matches, position is left unchanged. The group is then selected as in selectGroup,
     * without the reset to -1, and the scan stops.
     */
    private fun onSubsectionClicked(subsection: NavMenu, view: View) {
        val outerLoopSize = items.size
        for (i in 1..outerLoopSize - 1) {
            val navMenuGroup = items[i] as NavMenuGroup
            val isParentGroup = navMenuGroup.menuItem != null && navMenuGroup.menuItem.id()!=null && subsection.parentId().toInt() == navMenuGroup.menuItem.id()!!.toInt()
            if (isParentGroup) {
                val loopSize = navMenuGroup.childItemList.size
                for (j in 0..loopSize - 1) {
                    val subSectionId = if(navMenuGroup.childItemList[j] as NavMenu?!=null) (navMenuGroup.childItemList[j] as NavMenu?)?.id()?.toInt() else null
                    val subSectionIdOfClickedItem = subsection.id()?.toInt()
                    if (subSectionId == subSectionIdOfClickedItem) {
                        navMenuGroup.setPosition(j)
                        break
                    }
                }
                if (selectedGroup != null) {
                    selectedGroup!!.isSelected = false
                }
                navMenuGroup.isSelected = true
                selectedGroup = navMenuGroup
                notifyDataSetChanged()
                listener?.onGroupSelected(navMenuGroup)
                break
            }
        }
    }

    /**
     * Implemented by the hosting activity. This adapter calls onGroupSelected and
     * onSignInRequested itself, and it also passes the listener to the section view holders.
     */
    interface NavInteractionListener {
        fun onMenuItemSelected(id: String)

        fun onGroupSelected(group: NavMenuGroup)

        fun onSignInRequested()
    }

    /**
     * Creating this holder requires the activity to be a MainActivity, since its presenter is
     * passed to ParentSectionViewHolder. The views are looked up once at creation, and
     * headerContainer may be null.
     */
    private inner class HeaderViewHolder(v: View) : ParentSectionViewHolder((activity as MainActivity).presenter, v, listener, 0) {

        val emailView: TextView
        val headingView: TextView
        val signInView: TextView
        private val headerContainer: ConstraintLayout?

        init {
            emailView = v.findViewById<View>(R.id.nav_drawer_main_tv_email) as TextView
            headingView = v.findViewById<View>(R.id.nav_drawer_main_tv_heading) as TextView
            signInView = v.findViewById<View>(R.id.sign_in_button) as TextView
            headerContainer = v.findViewById<View>(R.id.nav_drawer_header_container) as ConstraintLayout?
            headerContainer?.setOnClickListener { view -> onHeaderClicked(view) }
        }

        /**
         * Clears the current group's selected flag and redraws, but selectedGroup still refers to
         * that group, so the next selection clears its flag again.
         */
        private fun onHeaderClicked(view: View) {
            if (selectedGroup != null) {
                selectedGroup?.isSelected = false
            }
            notifyDataSetChanged()
        }

    }

    /**
     * The inflated item_privacy_policy root is cast to LinearLayout, and each of its two text
     * views opens its URL through UiDispatcher.schedule.
     */
    private inner class PrivacyPolicyViewHolder(v: View) : ParentSectionViewHolder((activity as MainActivity).presenter, v, listener, 2) {
        private val container: LinearLayout?
        private val linkView: TextView?
        private val disclaimerView: TextView?
        init {
            container = v as LinearLayout
            linkView = container?.findViewById<View>(R.id.quintype_link_tv) as TextView
            disclaimerView = container?.findViewById<View>(R.id.disclaimer_tv) as TextView
            linkView?.setOnClickListener { view -> onLinkClicked(v, view) }
            disclaimerView?.setOnClickListener { view -> onDisclaimerClicked(v, view) }

        }

        private fun onLinkClicked(v: View, view: View) {
            UiDispatcher.schedule(Runnable { openPoweredByLink(v) })
        }
        private fun onDisclaimerClicked(v: View, view: View) {
            UiDispatcher.schedule(Runnable { openPrivacyPolicy(v) })
        }
        /**
         * The URL comes from the stored "powered-by" preference and falls back to a string
         * resource when that value is empty. openPrivacyPolicy follows the same pattern with
         * "SP_PRIVACY_POLICY".
         */
        private fun openPoweredByLink(v: View) {
            var url: String = LocalPreferenceManager.getInstance(context).getString("powered-by")
            if (url.isEmpty()) {
                url = context.resources.getString(R.string.quintype_link_text)
            }
            AppUtils().openInChromeTab(v.getContext(), Uri.parse(url));
        }

        private fun openPrivacyPolicy(v: View) {
            var url: String = LocalPreferenceManager.getInstance(context).getString("SP_PRIVACY_POLICY")
            if (url.isEmpty()) {
                url = context.resources.getString(R.string.disclaimer_link_text)
            }
            AppUtils().openInChromeTab(v.getContext(), Uri.parse(url));
        }
    }

    companion object {
        private val TYPE_HEADER = 1000
        private val TYPE_PRIVACY_POLICY_VIEW = 2000
        private val LOGIN_REQUEST_CODE = 2000
    }
}
