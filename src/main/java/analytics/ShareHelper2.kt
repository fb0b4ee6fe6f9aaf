/*
 * Builds Android share intents for one Story and opens them through a system chooser: a generic
 * text share, Facebook, Twitter and WhatsApp. Each share method resolves the story link the same
 * way. It uses the story's own URL, or the configured base URL plus the slug when that URL is null
 * or empty. The shared text is the subheadline and the link, followed by the stored app download
 * link when that preference is non-empty. When the target app is missing, Facebook and Twitter
 * fall back to a web URL and WhatsApp shows a toast and stops.
 */
package analytics

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.story.Story

class ShareHelper2(private val mContext: Context, private val story: Story) {

    private val baseUrl: String = mContext.resources.getString(R.string.base_url)
    /**
     * Read once when the helper is built, so a later change to this preference is not seen by an
     * existing instance.
     */
    private val appDownloadLink: String = AppUtils.getStringPref(mContext, "APP_DOWNLOAD_LINK_TO_SHARE")

    /**
     * Scans the whole installed-application list for an exact package-name match, so the answer
     * depends on which packages the platform lets this app see.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        val pm = mContext.packageManager
        val list = pm.getInstalledApplications(0)
        val applicationInfo = list.find { it.packageName == packageName }
        return applicationInfo != null
    }

    fun shareText() {
        val sub = story.subHeadLine ?: ""
        val storyUrl = story.storyUrl
        val slug = story.slug
        val url: String
        val headLine = story.headline
        // No separator is added, so with an empty storyUrl, base_url "…/" and slug "abc" the link
        // is "…/abc".
        if (storyUrl == null || storyUrl.isEmpty()) {
            url = baseUrl + slug
        } else {
            url = story.storyUrl
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, headLine)
        // With a download link the text is "sub \n\nurl \n\nlink", otherwise "sub \nurl". An empty
        // subheadline leaves the text starting with a space.
        if (appDownloadLink.isNotEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n\n" + url + " \n\n" + appDownloadLink)
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n" + url)
        }
        // Reporting happens before the chooser starts and is skipped when no analytics instance is
        // available.
        QuintypeAnalyticsService.getInstance()?.notifyContentShare(story, "Share via")
        mContext.startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    fun shareToFacebook() {
        val sub = story.subHeadLine ?: ""
        val storyUrl = story.storyUrl
        val slug = story.slug
        val url: String
        if (storyUrl == null || storyUrl.isEmpty()) {
            url = baseUrl + slug
        } else {
            url = story.storyUrl
        }
        var shareIntent: Intent
        // The package-targeted send intent is built only when Facebook is installed, because
        // otherwise no activity could match it.
        if (isAppInstalled("com.facebook.katana")) {
            shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.setPackage("com.facebook.katana")
            shareIntent.setAction(Intent.ACTION_SEND)
            if (appDownloadLink.isNotEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n\n" + url + " \n\n" + appDownloadLink)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n" + url)
            }
        } else {
            // Without the app, open the web share dialog instead
            val shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl))
        }
        QuintypeAnalyticsService.getInstance()?.notifyFacebookShare(story)
        mContext.startActivity(Intent.createChooser(shareIntent, "Facebook"))
    }

    fun shareToTwitter() {
        val sub = story.subHeadLine ?: ""
        val storyUrl = story.storyUrl
        val slug = story.slug
        val url: String
        if (storyUrl == null || storyUrl.isEmpty()) {
            url = baseUrl + slug
        } else {
            url = story.storyUrl
        }
        val shareIntent: Intent
        if (isAppInstalled("com.twitter.android")) {
            shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent?.type="text/*"
            shareIntent.setPackage("com.twitter.android")
            if (appDownloadLink.isNotEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n\n" + url + " \n\n" + appDownloadLink)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n" + url)
            }
        } else {
            // This fallback puts only the slug in the tweet text, not the subheadline, the link or
            // the download link.
            val intentUrl = "https://twitter.com/intent/tweet?text=" + slug;
            shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl))
        }

        QuintypeAnalyticsService.getInstance()?.notifyTwitterShare(story)
        mContext.startActivity(Intent.createChooser(shareIntent, "Twitter"))
    }

    fun shareToWhatsApp() {
        val sub = story.subHeadLine ?: ""
        val storyUrl = story.storyUrl
        val slug = story.slug
        val url: String
        if (storyUrl == null || storyUrl.isEmpty()) {
            url = baseUrl + slug
        } else {
            url = story.storyUrl
        }
        // The early return means a missing WhatsApp gets no analytics event and no chooser.
        val shareIntent: Intent = if (isAppInstalled("com.whatsapp")) {
            Intent(Intent.ACTION_SEND)
        } else {
            Toast.makeText(mContext, "WhatsApp not available", Toast.LENGTH_SHORT).show()
            return
        }
        shareIntent.type = "text/plain"
        shareIntent.setPackage("com.whatsapp")
        shareIntent.setAction(Intent.ACTION_SEND)

        if (appDownloadLink.isNotEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n\n" + url + " \n\n" + appDownloadLink)
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sub + " \n" + url)
        }
        QuintypeAnalyticsService.getInstance()?.notifyContentShare(story, "WhatsApp")
        mContext.startActivity(Intent.createChooser(shareIntent, "WhatsApp"))
    }

    companion object
}
