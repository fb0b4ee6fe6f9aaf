package analytics

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story

/**
 * Shares either a link (the referral link, with the shareOn... methods and [shareByEmail] and
 * [shareGeneric]) or a story (with the shareTo... methods and [shareText], as [ShareHelper2] does).
 */
class ShareHelper private constructor(
    private val context: Context,
    private val link: String?,
    private val story: Story?
) {

    constructor(context: Context, link: String) : this(context, link, null)

    constructor(context: Context, story: Story) : this(context, null, story)

    private val storySharer: ShareHelper2?
        get() = story?.let { ShareHelper2(context, it) }

    fun shareToWhatsApp() {
        storySharer?.shareToWhatsApp()
    }

    fun shareToFacebook() {
        storySharer?.shareToFacebook()
    }

    fun shareToTwitter() {
        storySharer?.shareToTwitter()
    }

    fun shareText() {
        storySharer?.shareText()
    }

    /**
     * Sends the link to WhatsApp. When WhatsApp is not installed a toast says so and nothing is
     * shared.
     */
    fun shareOnWhatsApp() {
        val text = link ?: return
        if (!isInstalled(WHATSAPP)) {
            Toast.makeText(context, "WhatsApp not available", Toast.LENGTH_SHORT).show()
            return
        }
        start(sendIntent(text).setPackage(WHATSAPP))
    }

    /**
     * Sends the link to the Facebook app, or lets the user pick an app when it is not installed.
     */
    fun shareOnFacebook() = shareWithApp(FACEBOOK)

    /**
     * Sends the link to the Twitter app, or lets the user pick an app when it is not installed.
     */
    fun shareOnTwitter() = shareWithApp(TWITTER)

    /**
     * Opens the email apps with the link as the body and the app name as the subject.
     */
    fun shareByEmail() {
        val text = link ?: return
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, text)
        start(Intent.createChooser(intent, "Email"))
    }

    /** Lets the user pick any app to send the link with. */
    fun shareGeneric() {
        val text = link ?: return
        start(Intent.createChooser(sendIntent(text), "Share via"))
    }

    private fun shareWithApp(packageName: String) {
        val text = link ?: return
        if (isInstalled(packageName)) {
            start(sendIntent(text).setPackage(packageName))
        } else {
            shareGeneric()
        }
    }

    private fun sendIntent(text: String): Intent =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun start(intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app available to share", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val WHATSAPP = "com.whatsapp"
        private const val FACEBOOK = "com.facebook.katana"
        private const val TWITTER = "com.twitter.android"
    }
}
