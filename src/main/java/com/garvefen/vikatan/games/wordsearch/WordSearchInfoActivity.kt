/*
 * Shows a word-search game's banner screen built from launch extras, then either starts the main
 * game screen or closes. onCreate copies the "GameId", "BannerImage" and "BannerTitle" extras into
 * fields and fills the banner views. The start button forwards the stored game id to
 * WordSearchMainActivity, and both the start button and the back icon finish this screen.
 */
package com.garvefen.vikatan.games.wordsearch

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class WordSearchInfoActivity : AppCompatActivity() {
    private var backIcon: ImageView? = null
    lateinit var gameId: String
    lateinit var bannerImage: String
    lateinit var bannerTitle: String

    private fun openGameMain(activity: WordSearchInfoActivity, view: View) {
        val goToGameMain = Intent(activity, WordSearchMainActivity::class.java)
        goToGameMain.putExtra("GameId", gameId)
        activity.startActivity(goToGameMain)
        // Finishing after the launch removes this banner from the back stack, so backing out of
        // the game skips it.
        finish()
    }

    private fun closeOnBack(activity: WordSearchInfoActivity, view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wordsbanner_layout)
        // getStringExtra gives null for a missing key, and toString() on that null gives the text
        // "null", so these lateinit fields are always set by the end of onCreate.
        gameId = intent.getStringExtra("GameId").toString()
        bannerImage = intent.getStringExtra("BannerImage").toString()
        bannerTitle = intent.getStringExtra("BannerTitle").toString()
        // May be null if the launcher sent no "Title"; the title text below reads the same value back through
        // getTitle().
        title = intent.getStringExtra("Title")

        val startGamebtn = findViewById<Button>(R.id.start_game_btn)
        val bannerTitleText = findViewById<TextView>(R.id.banner_title_id)
        val titleText = findViewById<TextView>(R.id.titleId)
        val bannerImg = findViewById<SimpleDraweeView>(R.id.banner_bg)
        backIcon = findViewById(R.id.back_icon)

        bannerTitleText.text = bannerTitle
        titleText.text = getTitle()
        bannerImg.setImageURI(bannerImage)

        startGamebtn.setOnClickListener { openGameMain(this, it) }
        backIcon?.setOnClickListener { closeOnBack(this, it) }
    }
}
