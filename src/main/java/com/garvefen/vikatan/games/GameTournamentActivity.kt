/*
 * Lists game tournaments from GameTournamentViewModel and opens a leaderboard page in WebActivity.
 * The list is requested in onResume and the request is disposed in onPause, so the list is fetched
 * again each time the screen comes back to the foreground. The progress overlay is shown before
 * each request and hidden only when it succeeds. For a logged-in user the leaderboard URL carries
 * the user's encoded name, user type and Android ID as query parameters; other users get the bare
 * URL.
 */
package com.garvefen.vikatan.games

import adapters.GameTournamentAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.state.RequestParams
import analytics.encodeBase64
import utils.getAndroidId
import app.viewmodels.GameTournamentViewModel
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.WebActivity
import com.garvefen.vikatan.ui.main.models.games.GameTournamentModel
import com.garvefen.vikatan.ui.main.models.games.GamesList
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class GameTournamentActivity : AppCompatActivity()
{
	private var viewModel: GameTournamentViewModel? = null
	private var backIcon: ImageView? = null
	/**
	 * The setter is private so other classes can read the adapter and the overlay but cannot
	 * replace them.
	 */
	var adapter: GameTournamentAdapter? = null
		private set
	var progressBarHolder: FrameLayout? = null
		private set
	private var startGameButton: Button? = null
	private var tournamentsDisposable: Disposable? = null
	var games = ArrayList<GamesList>()
	override fun onBackPressed() {
		super.onBackPressed()
		finish()
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragement_game_event)
		val recyclerView: RecyclerView = findViewById(R.id.gamelistRecycle)
		backIcon = findViewById(R.id.back_icon)
		// The adapter starts with the empty games list and is refreshed through updateList when
		// data arrives.
		adapter = GameTournamentAdapter(this, games)
		val layoutManager = LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
		recyclerView.layoutManager = layoutManager
		recyclerView.adapter = adapter
		
		progressBarHolder = findViewById(R.id.progressBarHolder)
		startGameButton = findViewById(R.id.start_game_btn)
		backIcon?.setOnClickListener {
			this.finish()
		}
		
		startGameButton?.setOnClickListener {
			
			// Logged-out users get this URL unchanged; only the logged-in branch below adds a
			// query.
			var leaderBoardUrl = "https://play.news.example/game_leaderboard/index.php"
			when {
				GarveFen.getInstance().isUserLoggedIn -> {
					val userName = RequestParams.getUserDetail().userName!!
					// The name is Base64-encoded without line breaks and then URL-encoded, because
					// Base64 output can contain "+", "/" and "=". For example, "ab" becomes
					// "YWI=", which is sent as "YWI%3D".
					val encodedUserName = Uri.encode(Base64.encodeToString(userName.toByteArray(), Base64.NO_WRAP))
					val userType = RequestParams.getUserDetail().userType
					val androidId = getAndroidId(this)
					
					val queryParam = "id=$encodedUserName&utype=$userType&deviceid=$androidId"
					// Parameters are joined with "&" if the base URL already has a query, and with
					// "?" otherwise.
					if ("https://play.news.example/game_leaderboard/index.php".contains("?")) {
						leaderBoardUrl = "$leaderBoardUrl&$queryParam"
					}
					else
						leaderBoardUrl = "$leaderBoardUrl?$queryParam"
				}
			}
			
			val intent = Intent(this, WebActivity::class.java)
			intent.putExtra(WebActivity().titleExtraKey, "LEADER BOARD")
			intent.putExtra(WebActivity().urlExtraKey, leaderBoardUrl)
			startActivity(intent)
		}
		
	}
	
	override fun onResume()
	{
		progressBarHolder?.visibility = View.VISIBLE
		
		
		// ViewModelProviders returns the same view model for this activity on each resume, so only
		// the subscription is renewed.
		viewModel = ViewModelProviders.of(this).get(GameTournamentViewModel::class.java)
		
		// Disposes any earlier subscription before replacing it, so only one request is running at
		// a time.
		tournamentsDisposable?.dispose()
		// Sends the user's vuid, after encoding it with encodeBase64, as the request argument. The
		// vuid is force-unwrapped, so a null vuid throws here.
		tournamentsDisposable = viewModel!!.getTournaments(encodeBase64(RequestParams.getUserDetail().vuid!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ model: GameTournamentModel ->
			
			logdExt("game tournament  api response successfully")
			// Replaces the field with the server list, which is then given to the adapter.
			games = model.game_list!!
			
			adapter?.updateList(games)
			progressBarHolder?.visibility = View.INVISIBLE
			
			
		}, { error: Throwable ->
			logdExt("gameAPI Failed ${error.message}")
		})
		
		
		super.onResume()
	}
	
	override fun onPause()
	{
		// Dropping the subscription on pause stops a response from updating the list while the
		// screen is not in the foreground; onResume starts a new request.
		tournamentsDisposable?.dispose()
		tournamentsDisposable = null
		super.onPause()
	}
	
}
