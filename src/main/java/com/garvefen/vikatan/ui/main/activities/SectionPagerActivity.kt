/*
 * Hosts a SectionsPagerFragment for a group of menu items that start hands over through companion
 * fields, and colours the status bar, toolbar and up arrow from the first item's section colour.
 * onCreate reads navMenuGroup and selectedTabIndex and passes them to the fragment as arguments.
 * onFragmentChanged then hides the toolbar for search, bookmark, author, scratch card and coupon
 * screens, and asks pager or collection fragments to refresh their toolbar title.
 */
package com.garvefen.vikatan.ui.main.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.utils.widgets.logdExt
import analytics.AppUtils
import app.ui.binding.ActivitySectionPagerBinding
import app.ui.fragments.AuthorProfileFragment
import app.ui.fragments.BookmarkFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.RedeemCouponFragment
import app.ui.fragments.ScratchCardFragment
import app.ui.fragments.SearchListFragment
import app.ui.fragments.SectionsPagerFragment
import base.BaseActivity

class SectionPagerActivity : BaseActivity() {

    lateinit var binding: ActivitySectionPagerBinding

    /**
     * Looks at the fragment currently in home_container; any type not listed, including
     * SectionsPagerFragment, gets a visible toolbar.
     */
    override fun onFragmentChanged() {
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        when (fragment) {
            is SearchListFragment, is BookmarkFragment, is AuthorProfileFragment, is ScratchCardFragment, is RedeemCouponFragment -> getToolbar()?.visibility =
                View.GONE
            else -> getToolbar()?.visibility = View.VISIBLE
        }

        if (fragment is SectionsPagerFragment) {
            fragment.updateToolbarTitle()
        } else if (fragment is CollectionFragment2) {
            fragment.updateToolbarTitle()
        }
    }

    override fun getAppBar(): AppBarLayout = binding.appBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectionPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This is the fallback colour when the group is empty or its first item has no
        // sectionColor; a non-null value replaces it after conversion with toInt.
        var color = ContextCompat.getColor(baseContext, R.color.sport_color)
        if (navMenuGroup.isNotEmpty()) {
            if (navMenuGroup[0].sectionColor != null) {
                color = navMenuGroup[0].sectionColor!!.toInt()
            }
            logdExt("section metadata color for section " + navMenuGroup[0].title + " is " + color)
        }
        // This flag is needed for statusBarColor to take effect; the status bar gets the darker
        // shade that AppUtils derives from the section colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = AppUtils.darkenColor(color)

        setToolbar(findViewById(R.id.section_pager_toolbar))
        getToolbar()?.setBackgroundColor(color)
        setSupportActionBar(getToolbar())
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        // The title is left empty here until onFragmentChanged asks the hosted fragment to update
        // it.
        actionBar?.title = null

        // Dark section colours get a white arrow and title, and light ones get accent-coloured
        // ones, so both stay readable on the toolbar.
        if (AppUtils.isDarkColor(color)) {
            actionBar?.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
            getToolbar()?.setTitleTextColor(ContextCompat.getColor(baseContext, R.color.white))
        } else {
            actionBar?.setHomeAsUpIndicator(R.drawable.ic_left_arrow)
            getToolbar()?.setTitleTextColor(ContextCompat.getColor(baseContext, R.color.colorAccent))
        }
        val frag = SectionsPagerFragment()
        val args = Bundle()
        args.putParcelableArrayList("navMenuGroup", navMenuGroup)
        args.putInt("selectedTabIndex", selectedTabIndex)
        frag.arguments = args
        addFragment(frag, frag.getScreenName(), "slide_left")
    }

    companion object {
        var navMenuGroup = arrayListOf<MenuItemModel>()
        var selectedTabIndex = 0
        /**
         * onCreate reads these fields, so a call with an empty list keeps the group from the
         * previous call, while the tab index is always overwritten.
         */
        fun start(context: Context, menuGroupList: ArrayList<MenuItemModel>, selectedTabIndex: Int) {
            val intent = Intent(context, SectionPagerActivity::class.java)
            context.startActivity(intent)
            this.selectedTabIndex = selectedTabIndex
            if (menuGroupList.isNotEmpty()) {
                SectionPagerActivity.navMenuGroup = menuGroupList
            }
        }
    }
}
