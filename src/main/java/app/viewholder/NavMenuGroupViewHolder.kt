/*
 * Binds one top-level group row of an expandable navigation menu, drives its expand arrow and
 * hosts a light/dark theme picker. The secondary constructor looks up the row's views only when
 * VIEW_MODE is neither 0 nor 2, so in those modes every field except menuIcon stays null and bind
 * does nothing. bind picks the row's look from the displayed title: "Search" shows the search
 * layout, "Mode" shows the theme selector highlighted from the saved "enable_dark_mode"
 * preference, and other titles show the normal menu with an icon. Theme clicks go through
 * setDarkMode, which saves the preference, switches AppCompat night mode and recreates the
 * activity, so the next bind reads the new value.
 */
package app.viewholder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat

import analytics.AnalyticsTracker
import analytics.AppUtils
import app.adapters.NavMenuAdapter
import app.adapters.NavMenuAdapter.NavInteractionListener
import app.state.UiDispatcher
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenuGroup
import expandable.ParentViewHolder

open class NavMenuGroupViewHolder : ParentViewHolder {

    /**
     * Adapter whose selectGroup is called when a placeholder-type group's title is tapped.
     */
    private var menuActions: NavMenuAdapter? = null
    private var titleText: TextView? = null
    private var notificationCountText: TextView? = null
    private var searchInput: EditText? = null
    /**
     * Taken from the view in the secondary constructor; bind reads the dark-mode preference and
     * the icon placeholder strings through it, so it must be set before bind runs.
     */
    private var context: Context? = null
    private var expandButton: ImageButton? = null
    private var themeSwitch: SwitchCompat? = null
    private var menuLayout: LinearLayout? = null
    private var menuIcon: ImageView? = null
    private var divider: View? = null
    private var darkThemeIcon: ImageView? = null
    /**
     * Receives onMenuItemSelected with an empty string from the search row, or with the typed
     * query on a search editor action.
     */
    private var listener: NavInteractionListener? = null
    private var themeSelectionLayout: RelativeLayout? = null
    private var lightThemeLayout: LinearLayout? = null
    private var darkThemeLayout: LinearLayout? = null
    private var searchLayout: LinearLayout? = null
    private var lightThemeText: TextView? = null
    private var darkThemeText: TextView? = null
    private var lightThemeIcon: ImageView? = null

    /**
     * Returns false, so tapping the whole row is not treated as a toggle here; expansion is wired
     * explicitly to the expand button and, for placeholder-type groups, to the title.
     */
    override
    fun shouldItemViewClickToggleExpansion(): Boolean = false

    /**
     * Only the group icon is looked up here; every other view field is filled in by the secondary
     * constructor.
     */
    constructor(view: View?) : super(view) {
        menuIcon = view?.findViewById(R.id.section_parent_group_icon)
    }

    /**
     * Delegates to the primary constructor first, so menuIcon is set in every mode.
     */
    constructor(menuActions: NavMenuAdapter?, view: View?, navInteractionListener: NavInteractionListener?, VIEW_MODE: Int) : this(
        view
    ) {
        this.context = view?.context
        // Modes 0 and 2 keep only the icon; the listener and adapter are also left null, so no
        // click in such a row reaches them.
        if (VIEW_MODE == 0 || VIEW_MODE == 2) {
        } else {
            this.expandButton =
                view?.findViewById<View>(R.id.menu_expand_button) as ImageButton
            this.themeSwitch =
                view?.findViewById<View>(R.id.menu_switch) as SwitchCompat
            this.titleText = view!!.findViewById<View>(R.id.menu_item_name) as TextView
            this.notificationCountText =
                view.findViewById<View>(R.id.notification_count) as TextView
            this.divider = view.findViewById<View>(R.id.home_divider) as View
            this.menuLayout = view.findViewById<View>(R.id.menu_layout) as LinearLayout
            this.themeSelectionLayout =
                view.findViewById<View>(R.id.theme_selection) as RelativeLayout
            this.lightThemeLayout =
                view.findViewById<View>(R.id.theme_light_layout) as LinearLayout
            this.darkThemeLayout =
                view.findViewById<View>(R.id.theme_dark_layout) as LinearLayout
            this.searchLayout =
                view.findViewById<View>(R.id.searchlayout) as LinearLayout
            this.lightThemeText =
                view.findViewById<View>(R.id.tv_theme_light) as TextView
            this.darkThemeText =
                view.findViewById<View>(R.id.tv_theme_dark) as TextView
            this.darkThemeIcon =
                view.findViewById<View>(R.id.img_dark_theme) as ImageView
            this.lightThemeIcon =
                view.findViewById<View>(R.id.img_light_theme) as ImageView
            this.listener = navInteractionListener
            this.menuActions = menuActions

        }
    }

    /**
     * Highlights one theme option with layout_bg1 and clears the other with resource 0. bind
     * passes (!darkMode, darkMode): with dark mode saved as true the call is (false, true), so the
     * light layout loses its background and the dark layout gets layout_bg1; with false it is
     * (true, false), the reverse.
     */
    fun updateThemeBackgrounds(
        isLightMode: Boolean,
        darkMode: Boolean
    ) {
        if(isLightMode){
            lightThemeLayout?.setBackgroundResource(R.drawable.layout_bg1)
            if(!darkMode) {
                darkThemeLayout?.setBackgroundResource(0)
            }
        }else{
            if(!isLightMode) {
                lightThemeLayout?.setBackgroundResource(0)
            }
            if(darkMode) {
                darkThemeLayout?.setBackgroundResource(R.drawable.layout_bg1)
            }
        }
    }

    /**
     * Persists the choice before recreating, because the recreated activity rebinds this row and
     * reads "enable_dark_mode" to decide which option to highlight. The preference is left
     * untouched when the theme views were never looked up.
     */
    fun setDarkMode(darkModEnabled: Boolean) {
        if (lightThemeLayout!=null) {
            AppUtils.putBooleanPref(
                lightThemeLayout!!.context,
                "enable_dark_mode",
                darkModEnabled
            )
        }
        // The default night mode set through AppCompatDelegate applies app-wide, not just to this
        // activity.
        if (darkModEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        (lightThemeLayout?.context!! as Activity?)?.recreate()

        // Only turning dark mode on is reported, to both the Firebase event log and the simple
        // event tracker; switching back to light logs nothing.
        if (darkModEnabled) {
            val params = Bundle()
            AnalyticsTracker.getInstance().logFirebaseEvent("dark_mode_enabled", params)
            AnalyticsTracker.getInstance().trackSimpleEvent("dark_mode_enabled")
        }
    }

    fun getMenuLayout(): LinearLayout? {
        return this.menuLayout
    }

    fun getTitleText(): TextView? {
        return this.titleText
    }

    /**
     * Chooses collapse or expand from the current isExpanded state; called from the expand button
     * and from placeholder title clicks.
     */
    open fun toggleExpansion() {
        if (isExpanded()) {
            collapseView()
        } else {
            expandView()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    override
    /**
     * Animates the arrow to 0 degrees over 200 ms around its own centre, and fillAfter keeps the
     * final frame once the animation ends. When isExpanded is true it turns from 180 to 0,
     * otherwise from -180 to 0, so the two directions spin opposite ways. rotate stays null when
     * there is no expand button, and the null-safe calls then skip the animation.
     */
    fun onExpansionToggled(isExpanded: Boolean) {
        super.onExpansionToggled(isExpanded)
         var rotate: RotateAnimation? = null
        if (this.expandButton != null) {
            if (isExpanded) {
                rotate = RotateAnimation(
                    180.0f,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )

            } else {
                rotate = RotateAnimation(
                    -180.0f,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )

            }
        }
        rotate?.setDuration(200)
        rotate?.setFillAfter(true)
        this.expandButton?.startAnimation(rotate)
    }

    override
    /**
     * Sets the arrow's resting rotation without animation: 180 degrees when expanded, 0 when
     * collapsed.
     */
    fun setExpanded(expanded: Boolean) {
        super.setExpanded(expanded)
        if (this.expandButton != null) {
            if (expanded) {
                this.expandButton?.setRotation(180.0f)
            } else {
                this.expandButton?.setRotation(0.0f)
            }
        }
    }

    /**
     * Does nothing unless titleText was found, that is unless the secondary constructor ran in a
     * mode other than 0 or 2. Every listener is set again on each call because a recycled holder
     * may still carry callbacks from a previously bound group.
     */
    fun bind(navMenuItem: NavMenuGroup) {
        if (titleText != null) {
            this.divider?.setVisibility(View.GONE)
            titleText?.setText(navMenuItem.getName(titleText?.context))
            // Groups with no children get no expand arrow, so they cannot be expanded from the
            // button.
            if (navMenuItem.getChildItemList().size == 0) {
                this.expandButton?.setVisibility(View.GONE)
            } else {
                this.expandButton?.setVisibility(View.VISIBLE)
            }
            // The row's look is chosen by comparing the shown title with the literal strings
            // "Search" and "Mode", so a title that reads any other way falls through to the
            // default menu row.
            if (titleText?.text?.equals("Search") == true) {
                searchLayout?.setVisibility(View.VISIBLE)
                menuLayout?.setVisibility(View.GONE)
            } else {
                searchLayout?.setVisibility(View.GONE)
                menuLayout?.setVisibility(View.VISIBLE)
            }
            // Runs after the Search check and makes menuLayout visible again, so a Mode row shows
            // both the menu layout and the theme selector, with the group icon hidden.
            if(titleText?.text?.equals("Mode") == true) {
                // Defaults to false when the preference has never been saved, which highlights the
                // light option.
                val darkMode = AppUtils.getBooleanPref(context!!, "enable_dark_mode", false)
                if (darkMode) {
                    updateThemeBackgrounds(!darkMode, darkMode)
                } else {
                    updateThemeBackgrounds(!darkMode, darkMode)
                }
                themeSelectionLayout?.setVisibility(View.VISIBLE)
                menuLayout?.setVisibility(View.VISIBLE)
                menuIcon?.setVisibility(View.GONE)
                searchLayout?.setVisibility(View.GONE)
            } else {
                themeSelectionLayout?.setVisibility(View.GONE)
                menuIcon?.setVisibility(View.VISIBLE)
            }

            // Tapping the search row shows a toast and reports an empty query to the listener.
            searchLayout?.setOnClickListener { view ->
                Toast.makeText(view.context, "Search is clicked", Toast.LENGTH_SHORT)
                    .show()
                listener?.onMenuItemSelected("")
            }

            searchInput?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                // On the search action, hide the keyboard and pass the typed query on
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val task: Runnable = object : Runnable {
                        override  fun run() {
                            val imm =
                                context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(searchInput?.getWindowToken(), 0)
                            val query = searchInput?.getText()?.toString() as String
                            listener?.onMenuItemSelected(query)
                        }
                    }
                    // Hiding the keyboard and delivering the query are handed to UiDispatcher
                    // rather than done inside the editor callback.
                    UiDispatcher.schedule(task)
                    // Returning true marks the search action as consumed; other editor actions
                    // return false and keep their default handling.
                    return@OnEditorActionListener true
                }
                false
            })

            expandButton?.setOnClickListener(View.OnClickListener {
                this@NavMenuGroupViewHolder.toggleExpansion()
            })

            // The light option saves false and the dark option saves true; both recreate the
            // activity through setDarkMode.
            lightThemeLayout?.setOnClickListener {
                    view ->
                        setDarkMode(false)
                }

            darkThemeLayout?.setOnClickListener {
                    view ->
                        setDarkMode(true)
                }

            // Only a group whose menu item has a non-empty type that is a placeholder type gets a
            // clickable title; tapping it both toggles expansion and tells the adapter the group
            // was selected.
            if (!TextUtils.isEmpty(navMenuItem.getMenuItem().type())
                && navMenuItem.getMenuItem().isTypePlaceholder()
            ) {
                titleText?.setOnClickListener {
                    this@NavMenuGroupViewHolder.toggleExpansion()
                    menuActions?.selectGroup(navMenuItem)
                }
            } else {
                // Clearing the listener keeps a recycled holder from retaining a title click set
                // for an earlier placeholder group.
                titleText?.setOnClickListener(null)
            }
            // An image resource of -1 means none was set; the icon is then chosen by matching the
            // menu item's icon code case-insensitively against placeholder strings from resources,
            // in order, and the first match wins.
            if (navMenuItem.getmImageResource() != -1) {
                menuIcon?.setImageResource(navMenuItem.getmImageResource())
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.news_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_news)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.magazines_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_magazine)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.cinema_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_cinema)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.album_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_album)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.vikatan_tv_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_viakan_tv)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.trending_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_trending)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.sports_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_sports)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.spiritual_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_spiritual)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.technology_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_technology)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.automobile_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_automobile)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.business_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_business)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.environment_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_environment)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(
                        R.string.lifestyle_menu_placeholder
                    ), true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_lifestyle)
            } else if (navMenuItem.getMenuItem().data().getIconCode().equals(
                    context?.getString(R.string.health_menu_placeholder),
                    true
                )
            ) {
                menuIcon?.setImageResource(R.drawable.ic_menu_health)
            } else {
                // An icon code matching none of the placeholders gets the news icon, the same one
                // the news placeholder uses.
                menuIcon?.setImageResource(R.drawable.ic_menu_news)
            }
        }
    }

    companion object
}
