/*
 * Shows video listings in a VideoCategoryFragment built from slug and story extras, and rebuilds
 * or stacks that fragment as the user moves between videos. The activity acts as the fragment's
 * reload listener, so onReloadVideoPage adds a new fragment carrying the chosen story serialized
 * with Gson. Back presses are routed by the fragment on top of home_container. An author profile
 * returns to a fresh category fragment, and a category fragment handles back itself.
 */
package com.garvefen.vikatan.ui.main.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import app.ui.fragments.AuthorProfileFragment
import app.ui.fragments.TagListFragment
import app.ui.fragments.VideoCategoryFragment
import base.BaseActivity

class VideoCategoryActivity : BaseActivity(), VideoCategoryFragment.VideoReloadListener {
    @get:JvmName("appBarLayoutValue") @set:JvmName("appBarLayoutValue") lateinit var appBarLayout: AppBarLayout

    private var slug = ""

    private var story = ""

    private var collectionName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings; an empty story later selects the sideways slide
        // animation.
        collectionName = intent.getStringExtra("EXTRA_COLLECTION_NAME") ?: ""
        slug = intent.getStringExtra("HomeFragment.ExtraSlug") ?: ""
        story = intent.getStringExtra("story") ?: ""
        setContentView(R.layout.video_category_activity)
        setToolbar(findViewById(R.id.video_category_activity_toolbar))
        appBarLayout = findViewById(R.id.video_category_activity_appBarLayout)
        setSupportActionBar(getToolbar())
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = collectionName

        getToolbar()?.visibility = View.GONE
        showCategoryFragment()
    }
    /**
     * The fragment is built from the fields read in onCreate, so it always shows the category the
     * activity was opened with; the collection name argument is always "videos", whatever the
     * extra held.
     */
    private fun showCategoryFragment() {
        val categoryFragment = VideoCategoryFragment()
        val bundle = Bundle()
        bundle.putString("HomeFragment.ExtraSlug", slug)
        bundle.putString("EXTRA_COLLECTION_NAME", "videos")
        bundle.putString("story", story)
        categoryFragment.arguments = bundle
        categoryFragment.setReloadListener(this)
        if(story.isEmpty()) {
            replaceFragment(categoryFragment, categoryFragment.getScreenName(), "slide_left_slow")
        } else {
            replaceFragment(categoryFragment, categoryFragment.getScreenName(), "slide_up_slow")
        }
    }
    /**
     * The arguments come from the caller rather than the intent, and the new fragment is added
     * with an upward slide instead of replacing the current one.
     */
    override fun onReloadVideoPage(story: Story, slug: String, title: String) {
        val categoryFragment = VideoCategoryFragment()
        val bundle = Bundle()
        bundle.putString("HomeFragment.ExtraSlug", slug)
        bundle.putString("EXTRA_COLLECTION_NAME", "videos")
        bundle.putString("story", Gson().toJson(story))
        categoryFragment.arguments = bundle
        categoryFragment.setReloadListener(this)
        addFragment(categoryFragment, categoryFragment.getScreenName(), "slide_up_slow")
    }

    override fun onFragmentChanged() {
        invalidateOptionsMenu()
        when (val fragment = supportFragmentManager.findFragmentById(R.id.home_container)) {
            is TagListFragment, is AuthorProfileFragment -> getToolbar()?.visibility =
                View.GONE
            else -> getToolbar()?.visibility = View.VISIBLE
        }
    }

    /**
     * With an empty back stack the screen finishes. Otherwise, a top fragment that is neither an
     * author profile nor a category fragment also finishes the activity rather than popping the
     * stack.
     */
    override fun onBackPressed() {
        val fragmentManager: FragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            val fragment: Fragment? = fragmentManager.findFragmentById(R.id.home_container)
            if (fragment is AuthorProfileFragment) {
                showCategoryFragment()
            } else if (fragment is VideoCategoryFragment) {
                fragment.handleBackPress()
            } else {
                finish()
            }
        } else {
            finish()
            super.onBackPressed()
        }
    }
}
