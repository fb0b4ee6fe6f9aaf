/*
 * Shows the greeting categories as a one-column grid over a background image. The title and
 * background come from a GreetingsModel parsed from the stored preference "image_editor_pref".
 * Tapping a category logs an analytics event and opens GridImageActivity with the category name
 * and its position in the list.
 */
package com.garvefen.vikatan.photoeditor

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import app.state.RequestParams
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.vikatan.GarveFen

class CategoryActivity:AppCompatActivity(), CategoryAdapter.OnCategoryClickListener {
    private var categoryRecyclerView: RecyclerView? = null
    private var categoryBgImage: SimpleDraweeView? = null

    /**
     * Sends the toolbar up arrow through the same path as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_selector)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The adapter built below needs this model to be non-null.
        val greetingsModel = AppUtils.parseGreeting(AppUtils.getStringPref(this, "image_editor_pref"))
        supportActionBar?.title = greetingsModel?.categoryPageTitle
        categoryRecyclerView = findViewById<View>(R.id.category_rv) as RecyclerView
        categoryBgImage = findViewById(R.id.category_bg_image)
        categoryBgImage?.setImageURI(greetingsModel?.categoryPageBg)
        // A span count of 1 lays the grid out as a single column.
        categoryRecyclerView?.layoutManager = GridLayoutManager(this, 1)
        val adapter = CategoryAdapter(this, greetingsModel!!, this)
        categoryRecyclerView?.adapter = adapter
    }

    override fun onCategoryClick(item: GreetingsModel, position: Int) {
        // Analytics runs inside a catch-all, so a failure there still lets the navigation below
        // happen.
        try {
            val bundle = Bundle()
            bundle.putString("deviceid", AppConstants.getAndroidId(applicationContext))
            bundle.putString("Category", item.categories?.get(position)?.categoryName)
            // The user id is added only for logged-in users.
            if (GarveFen.getInstance().isUserLoggedIn()) {
                bundle.putString(
                    AppConstants.getUserIdKey(),
                    RequestParams.userDetail.userId
                )
            }
            AnalyticsTracker().logFirebaseEvent("greetings_category_click", bundle)
        } catch (ignored: Exception) {

        }

        // GridImageActivity gets both the category name and its index in item.categories.
        val imageActivityIntent = Intent(this, GridImageActivity::class.java)
        imageActivityIntent.putExtra("CategoryName", item.categories?.get(position)?.categoryName)
        imageActivityIntent.putExtra("position",position)
        startActivity(imageActivityIntent)
    }
}
