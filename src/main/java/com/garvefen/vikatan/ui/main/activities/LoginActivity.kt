/*
 * Hosts the sign-in and registration screens and picks one fragment at start-up from the launching
 * intent's extras. Results for request code 100 are passed on to the fragment in the home
 * container, and other screens open this activity for a result through the Launcher companion.
 * Back navigation may also jump to the main screen, depending on two stored remote-config flags,
 * and each back press queues a one-time worker.
 */
package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.utils.worker.InitializeBasicsWorker

import analytics.AppUtils

import app.ui.fragments.BaseFragment
import app.ui.fragments.LoginFragment
import app.ui.fragments.RegistrationFragment2
import app.ui.fragments.RegistrationHomeFragment

import base.BaseActivity

class LoginActivity : BaseActivity() {
    override fun noOp() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 100 is forwarded, and the fragment in home_container receives the same
        // code, result and data.
        if (requestCode == 100) {
            logdExt("===callActivityResult")

            val fregment = supportFragmentManager.findFragmentById(R.id.home_container)
            fregment?.onActivityResult(requestCode, resultCode, data)

        }
    }

    override fun onBackPressed() {
        // The default back handling runs first, so the redirect below happens after it.
        super.onBackPressed()
        val isLoginScreen = AppUtils.getStringPref(this, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
        val isSkip = AppUtils.getStringPref(this, "REMOTE_CONFIG_SHOW_SKIP_BUTTON")

        // Both stored flags must equal "Y"; a null or empty value skips the redirect.
        if (isLoginScreen != null && !TextUtils.isEmpty(isLoginScreen) && isLoginScreen == "Y" && isSkip != null && !TextUtils.isEmpty(isSkip) && isSkip == "Y") {
            // Setting the login flag to "N" makes this same condition false on later back presses.
            AppUtils.putStringPref(this,"REMOTE_CONFIG_SHOW_LOGIN_SCREEN","N")

            val mainActIntent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, which
            // removes this activity and those below it.
            mainActIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    .or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            startActivity(mainActIntent)
            finish()
        }
        // Queued on every back press, whether or not the redirect happened.
        val worker = OneTimeWorkRequest.Builder(InitializeBasicsWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(worker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        var fragmentToLaunch: BaseFragment

            // The extras are checked in order, "isFromTutorialReg" and then "create_account";
            // login is the fallback when neither is present.
            val tutorialRegistration = intent.getStringExtra("isFromTutorialReg")
            if (tutorialRegistration != null) {
                fragmentToLaunch = RegistrationFragment2()
                // Tells the registration fragment that it was opened from the login screen.
                fragmentToLaunch.arguments = Bundle().apply { putString("IS_FROM", "login_screen") }
                replaceFragment(fragmentToLaunch, fragmentToLaunch.getScreenName(), "slide_left")
            } else if (intent.getStringExtra("create_account") != null) {
                val direction: Boolean = true

                fragmentToLaunch = RegistrationHomeFragment().newInstance(direction)
                replaceFragment(fragmentToLaunch, fragmentToLaunch.getScreenName(), "slide_left")
            } else {
                fragmentToLaunch = LoginFragment().newInstance()

                replaceFragment(fragmentToLaunch, fragmentToLaunch.getScreenName(), "slide_left")
            }


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object Launcher {

        /**
         * The companion itself, for callers that reach it as LoginActivity.LAUNCHER.
         */
        val LAUNCHER: Launcher
            get() = this

        /**
         * start and both Activity overloads of startForResult behave the same: each starts the
         * activity for a result with the given code.
         */
        fun start(activity: Activity, requestCode: Int) = launch(activity, requestCode)

        fun startForResult(activity: Activity, requestCode: Int) = launch(activity, requestCode)

        fun startForResult(fragment: Fragment?, requestCode: Int) = launchFromFragment(fragment, requestCode)

        fun launch(activity: Activity, requestCode: Int) {
            val bundle = Bundle()
            val intent = Intent(activity, LoginActivity::class.java)
            ActivityCompat.startActivityForResult(activity, intent, requestCode, bundle)
        }

        fun launchFromFragment(fragment: Fragment?, requestCode: Int) {
            // A null fragment opens nothing.
            if (fragment == null) return
            val intent = Intent(fragment.context, LoginActivity::class.java)
            // Started from the fragment, so the result comes back to that fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, requestCode, Bundle())
        }
    }
}
