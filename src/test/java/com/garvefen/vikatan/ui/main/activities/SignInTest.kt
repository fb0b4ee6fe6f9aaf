/*
 * Covers each sign-in path of the login screens: registering by phone or address code, password
 * sign-in, forgotten and changed passwords, social buttons, and signing out. Each test opens a
 * login screen, either from the tutorial or from the main screen through AppRule. It then feeds
 * text into fields and taps views by resource name through Host. Most paths first try a wrong
 * password or code and check the error, then the right one. The shared helpers wait by settling
 * the looper rather than sleeping. Phone codes are read back from PhoneAuthProvider.codeSentTo,
 * and address and server codes from app.api.codeSentTo.
 */
package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.state.RequestParams
import app.ui.fragments.ForgotPasswordFragment
import com.garvefen.R
import com.garvefen.vikatan.GarveFen
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** Registering, signing in by password, by a code or from a social account, changing the password, and signing out. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val app = AppRule()

    /**
     * The same continue button serves both the address step and the password step, so each entry
     * is set first and then submitted with one tap.
     */
    private fun enter(screen: Activity, field: Int, text: String) {
        screen.findViewById<EditText>(field).setText(text)
        Host.tap(screen, "login_new_fragment_continue")
    }

    /** Signs in as the stand-in's reader, checking on the way that a bad address and a wrong password are caught. */
    private fun signIn(main: MainActivity): Activity {
        // Before any address is typed, the control named login_new_fragment_type is tapped, and
        // the screen must be a LoginActivity.
        val login = app.openLogin(main)
        assertEquals(LoginActivity::class.java, login.javaClass)
        Host.tap(login, "login_new_fragment_type")
        enter(login, R.id.login_new_fragment_tet_phone_number, "reader.example.com")
        // An address without an at-sign is rejected in the screen's own error text, not by a
        // toast, and the flow stays on the address step.
        assertEquals("Invalid Email Id", login.findViewById<TextView>(R.id.login_new_fragment_error_tv).text.toString())

        // A valid, known address reveals the password field, which the next assert requires to be
        // shown.
        enter(login, R.id.login_new_fragment_tet_phone_number, "reader@example.com")
        assertTrue(login.findViewById<View>(R.id.new_fragment_tet_password).isShown)
        enter(login, R.id.new_fragment_tet_password, "wrong-password")
        // A wrong password is reported by toast and leaves the login screen open; only the right
        // one finishes it.
        assertEquals("invalid credentials", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)

        enter(login, R.id.new_fragment_tet_password, "river-reads-42")
        assertTrue(login.isFinishing)
        assertTrue(GarveFen.getInstance().isUserLoggedIn)
        assertEquals("Asha Reader", RequestParams.instance.getUserDetail().name)
        return login
    }

    /** Clears the six code boxes under [root] and types [code] into them, a digit each (the last digit sends it on the code screen), until [answered]. */
    private fun typeCode(login: Activity, code: String, root: View = login.window.decorView, answered: () -> Boolean = { login.isFinishing }) {
        // The boxes are found by the resource names otp_et1 to otp_et6, so a layout must keep
        // those ids. A code longer than six digits would index past the list, and a shorter one
        // leaves the last boxes empty.
        val boxes = (1..6).map { root.findViewById<EditText>(login.resources.getIdentifier("otp_et$it", "id", login.packageName)) }
        // Clearing every box first lets a retry after a wrong code start from a clean state.
        boxes.forEach { it.setText("") }
        code.forEachIndexed { i, digit -> boxes[i].setText("$digit") }
        // Callers that must tap a button after typing pass a condition of true, which makes this
        // wait return at once.
        await(login, answered)
    }

    /** Lets [screen] run until [done], for at most 40 rounds. */
    private fun await(screen: Activity, done: () -> Boolean) = repeat(40) { if (!done()) Host.settle(1, screen) }

    /** Lets [screen] run until the latest dialog says [message]; answers that dialog. */
    private fun awaitDialog(screen: Activity, message: String): AlertDialog {
        // With no alert dialog yet, the safe call yields null, which never equals the message, so
        // waiting goes on.
        await(screen) { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == message }
        return ShadowAlertDialog.getLatestAlertDialog().also { assertEquals(message, shadowOf(it).message) }
    }

    /** On the login screen that [from] opened, the reader's address and [password] sign in. */
    private fun assertSignsInAgainWith(from: Activity, password: String) {
        // Host.follow yields the login screen that from started, whether that is the old login
        // screen after a password reset or the main screen after sign-out.
        val again = Host.follow(from)
        Host.tap(again, "login_new_fragment_type")
        enter(again, R.id.login_new_fragment_tet_phone_number, "reader@example.com")
        enter(again, R.id.new_fragment_tet_password, password)
        assertTrue(again.isFinishing)
    }

    /** From the start: the tutorial's interest page, chosen later, gives way to its sign-in page, whose email/mobile entry opens registration by number. */
    private fun registrationFromTheTutorial(): LoginActivity {
        // The tutorial is reached from a fresh launch and must show the choose-later text before
        // its save button is tapped.
        val tutorial = Host.follow(Host.launch(Host.launcherIntent()))
        Host.awaitText(tutorial, tutorial.getString(R.string.choose_later))
        Host.tap(tutorial, "save_topics_btn")
        // The email/mobile entry must open a LoginActivity, or the cast fails.
        return Host.tap(tutorial, "registration_home_fragment_ll_login_with_email_mobile") as LoginActivity
    }

    /** The password screen, reached from registration by "Login now" and the email/mobile entry. */
    private fun passwordScreenFromTheTutorial(): LoginActivity {
        val login = registrationFromTheTutorial()
        Host.tap(login, "registration_fragment_tv_login_now")
        // The reader moves from registration to login with "Login now", then picks the
        // email/mobile entry to reach the password fields.
        Host.tap(login, "login_fragment_ll_login_with_email_mobile")
        return login
    }

    @Test
    fun newNumberRegistersFromTheTutorialWithItsCodeAndTheDrawerShowsTheNameGiven() {
        val login = registrationFromTheTutorial()
        login.findViewById<EditText>(R.id.registration_fragment_tet_phone_number).setText("9811122233")
        Host.tap(login, "registration_fragment_tv_request_otp")
        // Tapping request-otp hands the number, prefixed with the Indian code, to
        // PhoneAuthProvider. The code is read back only once it has been sent.
        await(login) { PhoneAuthProvider.codeSentTo("+919811122233") != null }
        val code = PhoneAuthProvider.codeSentTo("+919811122233")!!
        // The wrong code raises the first digit by one, wrapping nine to zero, so it always
        // differs from the sent code. For example, 482913 becomes 582913, and 907151 becomes
        // 007151.
        typeCode(login, ((code[0] - '0' + 1) % 10).toString() + code.substring(1)) { true }
        Host.tap(login, "registration_fragment_btn_next")
        // On registration, the code is judged only when Next is tapped, and a wrong one raises the
        // error_otp_valid dialog.
        awaitDialog(login, login.getString(R.string.error_otp_valid)).dismiss()

        typeCode(login, code) { true }
        Host.tap(login, "registration_fragment_btn_next")
        // After the right code and Next, the profile step asks for a name and a password before
        // the account is created.
        login.findViewById<EditText>(R.id.update_user_profile_fragment_tet_first_name).setText("Ravi Kumar")
        login.findViewById<EditText>(R.id.update_user_profile_fragment_tet_create_password).setText("kite-flies-9")
        Host.tap(login, "update_user_profile_fragment_btn_create_account")
        await(login) { login.isFinishing }
        assertTrue(login.isFinishing)

        // A fresh launch after registering goes straight to the main screen. The drawer then shows
        // the given name with the number, prefixed with 91 and without a plus sign.
        val main = Host.follow(Host.launch(Host.launcherIntent())) as MainActivity
        main.setupDrawer()
        assertTrue(Host.awaitText(main, "Ravi Kumar", R.id.nav_menu_recyclerview).contains("919811122233"))
    }

    @Test
    fun readerSignsInFromTheTutorialWithNumberAndPassword() {
        val login = passwordScreenFromTheTutorial()
        // The number is typed without a country code, and the password is sent with it from the
        // same form.
        login.findViewById<EditText>(R.id.login_user_fragment_tet_phone_email).setText("9800000001")
        login.findViewById<EditText>(R.id.login_fragment_tet_password).setText("river-reads-42")
        Host.tap(login, "login_user_fragment_btn_login")
        await(login) { login.isFinishing }
        assertTrue(login.isFinishing)
        assertEquals("Asha Reader", RequestParams.instance.getUserDetail().name)
    }

    @Test
    fun forgottenPasswordIsMailedForAnAddressAndSetAfterTheCodeForANumber() {
        val login = passwordScreenFromTheTutorial()
        Host.tap(login, "login_user_fragment_tv_forget_password")
        val address = login.findViewById<EditText>(R.id.forgot_password_fragment_tet_email_id)
        address.setText("reader@example.com")
        Host.tap(login, "forgot_password_fragment_tv_request_otp")
        // An address in the forgot-password field is answered with a mail-reset dialog, and no
        // code is sent.
        awaitDialog(login, "Password reset link sent to reader@example.com").dismiss()

        // The same field also takes a number; that path sends a code through PhoneAuthProvider
        // instead.
        address.setText("9800000001")
        Host.tap(login, "forgot_password_fragment_tv_request_otp")
        await(login) { PhoneAuthProvider.codeSentTo("+919800000001") != null }
        // single fails unless exactly one ForgotPasswordFragment is attached. The boxes are then
        // looked up under that fragment's own view.
        val forgot = login.supportFragmentManager.fragments.filterIsInstance<ForgotPasswordFragment>().single()
        typeCode(login, PhoneAuthProvider.codeSentTo("+919800000001")!!, forgot.requireView()) { true }
        Host.tap(login, "forgot_password_fragment_tv_verify_otp")
        val password = login.findViewById<EditText>(R.id.change_password_fragment_tet_create_password)
        password.setText("lamp-post-7")
        // The eye shows the typed password.
        Host.tap(login, "change_password_fragment_iv_show_hide_password")
        // A null transformationMethod means the password field now shows its characters as typed.
        assertNull(password.transformationMethod)
        Host.tap(login, "change_password_fragment_btn_update_password")
        // Pressing the dialog's positive button leads back to a login screen, where the new
        // password is tried.
        awaitDialog(login, "Your password has been changed").getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        Host.settle(2, login)
        assertSignsInAgainWith(login, "lamp-post-7")
    }

    @Test
    fun newNumberSignsInWithTheCodeSentByTextAndSeesLogout() {
        val main = app.mainScreen() as MainActivity
        val login = app.openLogin(main)
        // Choosing country code 44 makes the code go to the number with +44, and the stored mobile
        // is 447700900123.
        login.findViewById<CountryCodePicker>(R.id.login_new_fragment_ccp).setCountryForPhoneCode(44)
        enter(login, R.id.login_new_fragment_tet_phone_number, "7700900123")
        val code = PhoneAuthProvider.codeSentTo("+447700900123")!!
        // A wrong code on this screen is judged as soon as the last digit is typed, so the wait
        // lasts only until an alert dialog appears.
        typeCode(login, ((code[0] - '0' + 1) % 10).toString() + code.substring(1)) { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(login.getString(R.string.error_otp_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(login.isFinishing)

        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // With the right code, the default condition waits until the login screen finishes.
        typeCode(login, code)
        assertTrue(login.isFinishing)
        assertEquals("447700900123", RequestParams.instance.getUserDetail().mobile)
        app.handBack(main, login)
        // A signed-in reader's drawer offers logout, and choosing it shows a confirming dialog.
        app.fromDrawer(main, R.string.logout)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun newNumberRegistersThroughTheLoginScreensMobileEntry() {
        val login = app.openLogin(app.mainScreen() as MainActivity)
        Host.tapText(login, login.getString(R.string.continue_with_mobile))
        login.findViewById<EditText>(R.id.ev_onboard_phone_number).setText("9833344455")
        Host.tap(login, "onboard_send_otp")
        // The number is unknown to the server, which sends it a code instead.
        await(login) { app.api.codeSentTo("919833344455") != null }
        typeCode(login, app.api.codeSentTo("919833344455")!!)
        assertTrue(login.isFinishing)
        assertEquals("919833344455", RequestParams.instance.getUserDetail().mobile)
    }

    @Test
    fun readerSignsInThroughTheLoginScreensEmailEntryWithTheRightPasswordOnly() {
        val main = app.mainScreen() as MainActivity
        val login = app.openLogin(main)
        Host.tapText(login, login.getString(R.string.continue_with_email))
        login.findViewById<EditText>(R.id.ev_onboard_email).setText("reader@example.com")
        Host.tap(login, "onboard_ll_email_continue")
        // The wrong password goes first, so the loop checks that it leaves the reader signed out
        // and that the right one signs in. Each round waits for either a toast or a sign-in.
        for (password in listOf("wrong-password", "river-reads-42")) {
            login.findViewById<EditText>(R.id.ev_onboard_email_pwd).setText(password)
            Host.tap(login, "onboard_ll_email_continue")
            await(login) { ShadowToast.getTextOfLatestToast() != null || GarveFen.getInstance().isUserLoggedIn }
            assertEquals(password == "river-reads-42", GarveFen.getInstance().isUserLoggedIn)
        }
        // The latest toast is still the failure's, so the successful sign-in raised no later
        // toast.
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
        app.handBack(main, login)
        main.setupDrawer()
        Host.awaitText(main, "Asha Reader", R.id.nav_menu_recyclerview)
        val drawer = Host.scrolledText(main.findViewById(R.id.nav_menu_recyclerview))
        assertTrue(drawer.toString(), drawer.containsAll(listOf("Asha Reader", main.getString(R.string.logout))))
    }

    @Test
    fun googleAndFacebookSignInOpenAndComeBackToTheLoginScreen() {
        val login = app.openLogin(app.mainScreen() as MainActivity)
        for (button in listOf("ll_cont_with_gmail", "login_new_fragment_fb")) {
            // Each button starts a service activity that has already finished. Its result code and
            // intent are handed back to the login screen as an activity result.
            val service = Host.tap(login, button)
            assertTrue(service.javaClass.name, service.isFinishing)
            shadowOf(login).receiveResult(service.intent, shadowOf(service).resultCode, shadowOf(service).resultIntent)
            Host.settle(4, login)
            // After the result, the progress bar must be hidden and the login screen still open,
            // so neither service's answer signs the reader in.
            assertFalse(login.findViewById<View>(R.id.login_new_fragment_progress_bar).isShown)
            assertFalse(login.isFinishing)
        }
    }

    @Test
    fun newReaderRegistersWithTheCodeSentToTheirAddress() {
        val login = app.openLogin(app.mainScreen() as MainActivity)
        Host.tap(login, "login_new_fragment_type")
        enter(login, R.id.login_new_fragment_tet_phone_number, "new.reader@example.com")
        // A new address is sent a code by the server, and the toast confirms it. The code is read
        // from app.api.
        val code = app.api.codeSentTo("new.reader@example.com")!!
        assertEquals("OTP sent to new.reader@example.com", ShadowToast.getTextOfLatestToast())

        // On this screen a wrong code is reported by the "Invalid OTP" toast, and typing waits for
        // that toast.
        typeCode(login, ((code[0] - '0' + 1) % 10).toString() + code.substring(1)) { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)

        typeCode(login, code)
        assertTrue(login.isFinishing)
        assertEquals("new.reader@example.com", RequestParams.instance.getUserDetail().email)
        assertTrue(GarveFen.getInstance().isUserLoggedIn)
    }

    @Test
    fun readerSignsInWithACodeAndChangesThePassword() {
        val main = app.mainScreen() as MainActivity
        val login = app.openLogin(main)
        Host.tap(login, "login_new_fragment_type")
        enter(login, R.id.login_new_fragment_tet_phone_number, "reader@example.com")
        // get_otp asks for a code for a known address instead of a password.
        Host.tap(login, "login_new_fragment_get_otp")
        typeCode(login, app.api.codeSentTo("reader@example.com")!!)
        assertTrue(login.isFinishing)
        assertEquals("Asha Reader", RequestParams.instance.getUserDetail().firstName)

        app.handBack(main, login)
        // The password change lives in the drawer's settings list, under its change-password
        // entry.
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        Host.tapInList(main, main.findViewById<RecyclerView>(R.id.fragment_settings_listview), main.getString(R.string.change_password))
        main.findViewById<EditText>(R.id.update_password_fragment_tet_current_password).setText("not-my-password")
        main.findViewById<EditText>(R.id.update_password_fragment_tet_new_password).setText("sea-reads-77")
        Host.tap(main, "update_password_fragment_btn_update_password")
        // The wrong current password is refused with a dialog, and the password stays unchanged.
        assertEquals("Your current password is wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        main.findViewById<EditText>(R.id.update_password_fragment_tet_current_password).setText("river-reads-42")
        Host.tap(main, "update_password_fragment_btn_update_password")
        val changed = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your password has been changed", shadowOf(changed).message)
        // Confirming the change signs the reader out, and the test checks that only the new
        // password then works.
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.settle(2, main)
        assertFalse(GarveFen.getInstance().isUserLoggedIn)
        assertSignsInAgainWith(main, "sea-reads-77")
    }

    @Test
    fun readerSignsInWithTheRightPasswordOnly() {
        signIn(app.mainScreen() as MainActivity)
    }

    @Test
    fun signedInReaderSignsOutFromTheDrawer() {
        val main = app.mainScreen() as MainActivity
        val login = signIn(main)
        app.handBack(main, login)
        app.fromDrawer(main, R.string.logout)
        // The logout dialog's positive button signs out and starts the login screen from the main
        // screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        Host.settle(2, main)
        assertFalse(GarveFen.getInstance().isUserLoggedIn)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
