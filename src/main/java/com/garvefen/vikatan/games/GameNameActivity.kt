/*
 * Asks the user for a game name, stores it under the "GAME_NAME" preference and then opens the
 * tournament list. GameMainActivity reads the same key to decide whether to skip this screen.
 */
package com.garvefen.vikatan.games

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import com.garvefen.R

class GameNameActivity : AppCompatActivity()
{
	private var backIcon: ImageView? = null
	private lateinit var mLocalPreferenceManager: PreferenceStore
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.gamename_layout)
		mLocalPreferenceManager = LocalPreferenceManager.getInstance(this)
		
		val usernameEditText = findViewById<EditText>(R.id.username_ed)
		val startGameButton = findViewById<Button>(R.id.start_game_btn)
		backIcon = findViewById(R.id.back_icon)
		
		// The blank check uses a trimmed copy, but the text is saved exactly as typed, so "  ab "
		// passes and is stored with its spaces.
		startGameButton.setOnClickListener {
			val username = usernameEditText.text.toString()
			if (username.trim().isNotEmpty()) {
				mLocalPreferenceManager.setPreference(
					"GAME_NAME",
					username
				)
				val intent = Intent(this, GameTournamentActivity::class.java)
				// This activity is not finished, so pressing back from the tournament list returns
				// here.
				startActivity(intent)
			}
			else {
				// Nothing is saved when the name is blank, and the user stays on this screen.
				Toast.makeText(applicationContext, "Please Enter Username  ", Toast.LENGTH_SHORT).show()
			}
		}
		backIcon?.setOnClickListener {
			this.finish()
		}
	}
}
