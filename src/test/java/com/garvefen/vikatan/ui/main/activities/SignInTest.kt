package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.state.RequestParams
import com.garvefen.R
import com.garvefen.vikatan.GarveFen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** Jobs 20 and 21: signing in by email and password from the drawer, and signing out. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val app = AppRule()

    private fun openLogin(main: MainActivity): Activity {
        Host.awaitText(main, "Rain floods the coastal towns")
        main.setupDrawer()
        Host.tapInList(main, main.findViewById<RecyclerView>(R.id.nav_menu_recyclerview), main.getString(R.string.login))
        return Host.follow(main)
    }

    private fun enter(screen: Activity, field: Int, text: String) {
        screen.findViewById<EditText>(field).setText(text)
        Host.tap(screen, "login_new_fragment_continue")
    }

    /** Signs in as the stand-in's reader, checking on the way that a bad address and a wrong password are caught. */
    private fun signIn(main: MainActivity): Activity {
        val login = openLogin(main)
        assertEquals(LoginActivity::class.java, login.javaClass)
        Host.tap(login, "login_new_fragment_type")
        enter(login, R.id.login_new_fragment_tet_phone_number, "reader.example.com")
        assertEquals("Invalid Email Id", login.findViewById<TextView>(R.id.login_new_fragment_error_tv).text.toString())

        enter(login, R.id.login_new_fragment_tet_phone_number, "reader@example.com")
        assertTrue(login.findViewById<View>(R.id.new_fragment_tet_password).isShown)
        enter(login, R.id.new_fragment_tet_password, "wrong-password")
        assertEquals("invalid credentials", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)

        enter(login, R.id.new_fragment_tet_password, "river-reads-42")
        assertTrue(login.isFinishing)
        assertTrue(GarveFen.getInstance().isUserLoggedIn)
        assertEquals("Asha Reader", RequestParams.instance.getUserDetail().name)
        return login
    }

    @Test
    fun readerSignsInWithTheRightPasswordOnly() {
        signIn(app.mainScreen() as MainActivity)
    }

    @Test
    fun signedInReaderSignsOutFromTheDrawer() {
        val main = app.mainScreen() as MainActivity
        val login = signIn(main)
        shadowOf(main).receiveResult(Intent(main, LoginActivity::class.java), shadowOf(login).resultCode, shadowOf(login).resultIntent)
        Host.settle(4, main)
        main.setupDrawer()
        Host.tapInList(main, main.findViewById<RecyclerView>(R.id.nav_menu_recyclerview), main.getString(R.string.logout))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        Host.settle(2, main)
        assertFalse(GarveFen.getInstance().isUserLoggedIn)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
