package com.garvefen.vikatan.ui.main.activities

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.subscribe.SingleIssueAdapter
import com.garvefen.R
import com.garvefen.vikatan.subscribe.PaymentOptionActivity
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

/** Plans, single issues, coupons and a payment that the gateway does not take. A coupon code redeemed, the referral link. */
@RunWith(RobolectricTestRunner::class)
class SubscribeTest {
    @get:Rule
    val app = AppRule()

    /** The signed-in reader's main screen, with the drawer entry [entry] tapped. */
    private fun fromDrawer(entry: Int): MainActivity {
        // Sign-in runs before the drawer tap, so AppRule.handBack has already handed the login
        // result back to this same MainActivity.
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        app.fromDrawer(main, entry)
        return main
    }

    /**
     * If the last step opened no dialog, this reads an older dialog that is still the latest one
     * shown.
     */
    private fun dialogText() = Host.visibleText(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun readerPicksAPlanWithACouponAndThePaymentIsNotTaken() {
        // Host.follow moves to the last activity that the drawer tap started, and awaitText
        // returns once YEARLY has shown in two rounds in a row.
        val plans = Host.follow(fromDrawer(R.string.subscribe_menu_placeholder))
        val shown = Host.awaitText(plans, "YEARLY")
        assertTrue(shown.toString(), shown.containsAll(listOf("YEARLY", "MONTHLY", "READ20")))
        Host.tapText(plans, "SINGLE ISSUE")
        val issues = plans.findViewById<RecyclerView>(R.id.magazine_subscription_rv).adapter!!
        // Comparing the pairs checks the adapter type and its single item in one assertion.
        assertEquals(SingleIssueAdapter::class.java to 1, issues.javaClass to issues.itemCount)
        // The issue's cover is what the reader taps.
        assertTrue(plans.findViewById<View>(R.id.new_single_issue_item_main_layout).height > 0)
        Host.tap(plans, "new_single_issue_item_main_layout")
        // The double space in "Pay  ₹25" must match exactly, because visibleText trims only the
        // ends of each text.
        assertTrue(Host.visibleText(plans.window.decorView).toString(), Host.visibleText(plans.window.decorView).containsAll(listOf("Weekly Digest - November ₹25", "Pay  ₹25")))
        // These two taps go back to the full plan list before the coupon part starts.
        Host.tap(plans, "magazine_subscribe_gradient_view")
        Host.tapText(plans, "ALL MAGAZINES")

        Host.tapText(plans, "YEARLY")
        Host.tap(plans, "apply_or_choose_coupon_tv")
        val coupon = plans.findViewById<EditText>(R.id.enter_coupon_et)
        coupon.setText("NOSUCH")
        Host.tap(plans, "apply_coupon_tv")
        // An unknown code shows only a toast, with no dialog.
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast())
        coupon.setText("READ20")
        Host.tap(plans, "apply_coupon_tv")
        assertTrue(dialogText().toString(), "You saved ₹200" in dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.coupon_close_button).performClick()
        // A settle with no screen only runs the looper and draws nothing, which is enough for the
        // pay label to show the reduced price.
        Host.settle(2)
        assertTrue(Host.visibleText(plans.window.decorView).toString(), "Pay  ₹799" in Host.visibleText(plans.window.decorView))

        Host.tap(plans, "magazine_subscription_btn")
        // Each getLatestDialog call here finds the dialog that the click before it opened: the
        // continue dialog first, then the payment options.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.vikatan_pay_option).performClick()
        // Settling first gives the payment activity time to be queued before follow starts it.
        Host.settle(4)
        val payment = Host.follow(plans)
        assertEquals(PaymentOptionActivity::class.java, payment.javaClass)
        assertTrue(Host.visibleText(payment.window.decorView).toString(), "₹799" in Host.visibleText(payment.window.decorView))
        Host.tap(payment, "sbi_bank_layout")
        assertTrue(dialogText().toString(), "Payments are not available in this build." in dialogText())

        // A card number that fails the checksum gets its note once it is typed in full.
        ShadowDialog.getLatestDialog().dismiss()
        // The bank dialog is dismissed first so that this tap reaches the payment screen.
        Host.tap(payment, "add_new_card_layout")
        val note = payment.findViewById<TextView>(R.id.invalid_card_number_tv)
        // The card number is typed one character at a time, so every change reaches the field as
        // it would from a keyboard.
        assertFalse(note.isShown)
        "4111111111111112".forEach { payment.findViewById<EditText>(R.id.card_number).append(it.toString()) }
        Host.settle(2, payment)
        assertTrue(note.isShown)
        assertEquals(payment.getString(R.string.invalid_card_number), note.text.toString())

        // A valid card of a 15-digit network is checked only once all 15 digits are in, and passes.
        payment.findViewById<EditText>(R.id.card_number).setText("")
        "378282246310005".forEach { payment.findViewById<EditText>(R.id.card_number).append(it.toString()) }
        // The card note is still the view found before the field was cleared, so hidden here means
        // the 15-digit number passed.
        Host.settle(2, payment)
        assertFalse(note.isShown)
    }

    @Test
    fun aSignedInReadersEbookPaymentLinkOpensTheCheckoutPage() {
        // openLink starts a fresh MainActivity through the intent filter for the link, so the
        // sign-in is made on a separate main screen first.
        app.signIn(app.mainScreen() as MainActivity)
        val main = Host.openLink("https://www.newsportal.example/mobile-deeplink/payment/eBook/901") as MainActivity
        val checkout = Host.follow(main)
        assertEquals(PaymentWebviewActivity::class.java, checkout.javaClass)
        // The URL is also the assertion message, so a failure shows the page that actually loaded.
        val page = shadowOf(checkout.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertTrue(page, "checkout?book_id=901&" in page)
    }

    @Test
    fun readerRedeemsACouponCodeAndSharesTheReferralCode() {
        val main = fromDrawer(R.string.coupon_menu_placeholder)
        val code = main.findViewById<EditText>(R.id.scratch_card_fragment_tet_scratch_card_code)
        code.setText("NOSUCH")
        // An invalid code gets a dialog here, not the toast that the plan coupon screen uses.
        Host.tap(main, "scratch_card_fragment_btn_next")
        assertTrue(dialogText().toString(), "Invalid or used coupon code" in dialogText())
        code.setText("GIFT2026")
        Host.tap(main, "scratch_card_fragment_btn_next")
        // tapInList scrolls the tag list until the claim text shows, making up to three passes
        // while the list fills.
        Host.tapInList(main, main.findViewById(R.id.tag_list_recycler_view), main.getString(R.string.claim))
        assertTrue(dialogText().toString(), "Your subscription is active" in dialogText())

        app.fromDrawer(main, R.string.menu_refer_and_earn)
        main.findViewById<View>(R.id.refer_and_earn_tv_invite_more).performClick()
        // The share goes out as a chooser, and the text itself sits in the inner intent carried in
        // EXTRA_INTENT.
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val link = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link, "ASHA7001" in link)
    }
}
