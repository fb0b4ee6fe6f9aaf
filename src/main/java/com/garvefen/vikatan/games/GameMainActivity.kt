/*
 * Shows a vertical list of game names loaded from GameHomeViewModel and routes the start button
 * into the game flow. The list request runs on the io scheduler, and its result is delivered on
 * the main thread, where it fills the adapter and hides the progress overlay. Starting a game
 * needs a logged-in user: a logged-out user is first sent to LoginActivity, and a successful login
 * result resumes the same routing. The routing depends on whether a game name has already been
 * saved under the "GAME_NAME" preference.
 */
package com.garvefen.vikatan.games

import adapters.GameNameAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import app.viewmodels.GameHomeViewModel
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.models.GameHomeModel
import com.garvefen.vikatan.ui.main.models.GameNameList
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class GameMainActivity : AppCompatActivity()
{
	private var backIcon: ImageView? = null
	/**
	 * Starts empty for the adapter and is replaced by the server list when the request succeeds.
	 */
	var gameNames = ArrayList<GameNameList>()
	private var gameName: String? = null
	private var viewModel: GameHomeViewModel? = null
	private lateinit var mLocalPreferenceManager: PreferenceStore
	private var gameHomeDisposable: Disposable? = null
	
	@SuppressLint("WrongConstant")
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_games_home)
		
		// Must be set before any click can reach navigateToNextScreen, which reads from this
		// store.
		mLocalPreferenceManager = LocalPreferenceManager.getInstance(this)
		
		
		
		val recyclerView: RecyclerView = findViewById(R.id.gamenameList)
		
		val progressBarHolder: FrameLayout = findViewById(R.id.progressBarHolder)
		// The overlay is shown before the request starts and is hidden only in the success
		// callback.
		progressBarHolder.visibility = View.VISIBLE
		
		
		// The adapter is built over the empty list and is refreshed later through updateList, not
		// by reassigning gameNames.
		val gameNameAdapter = GameNameAdapter(this, gameNames)
		val layoutManager = LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
		recyclerView.layoutManager = layoutManager
		recyclerView.adapter = gameNameAdapter
		
		viewModel = ViewModelProviders.of(this).get(GameHomeViewModel::class.java)
		
		// The subscription is stored so that onDestroy can dispose it and a late response does not
		// touch views after the activity is gone.
		gameHomeDisposable = viewModel!!.getGameHome().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ model: GameHomeModel ->
			
			logdExt("game api response successfully")
			
			gameNames = model.gameNameList!!
			gameNameAdapter.updateList(gameNames)
			
			
			progressBarHolder.visibility = View.INVISIBLE
			
			
		}, { error: Throwable ->
			logdExt("gameAPI Failed ${error.message}")
		})
		backIcon = findViewById(R.id.back_icon)
		
		val startGameButton = findViewById<Button>(R.id.start_game_btn)
		
		backIcon?.setOnClickListener {
			this.finish()
		}
		
		startGameButton?.setOnClickListener {
			// A logged-out user is sent to LoginActivity with request code 2000, and
			// onActivityResult continues the flow only if that login returns RESULT_OK.
			if (GarveFen.getInstance().isUserLoggedIn())
				navigateToNextScreen()
			else
				LoginActivity.launch(this, 2000)
		}
		
	}
	
	/**
	 * A saved, non-blank game name goes straight to the tournament list; otherwise
	 * GameNameActivity asks for one first.
	 */
	private fun navigateToNextScreen()
	{
		gameName = mLocalPreferenceManager.getPreference("GAME_NAME")
		
		println("game name :::$gameName")
		if (gameName.toString().trim().isNotEmpty()) {
			val intent = Intent(this, GameTournamentActivity::class.java)
			startActivity(intent)
		}
		else {
			
			val intent = Intent(this, GameNameActivity::class.java)
			startActivity(intent)
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// 2000 must match the request code passed to LoginActivity.launch above.
		if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			// Continues the same routing a logged-in user would get from the start button.
			navigateToNextScreen()
		}
		super.onActivityResult(requestCode, resultCode, data)
	}
	
	override fun onDestroy()
	{
		// Stops the game-home request if it is still running, so its callback cannot update this
		// activity's views.
		gameHomeDisposable?.dispose()
		super.onDestroy()
	}
	
	override  fun onBackPressed()
	{
		super.onBackPressed()
		finish()
	}
	
	
}
