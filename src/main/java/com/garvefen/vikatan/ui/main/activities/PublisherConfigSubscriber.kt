/*
 * Handles the publisher-config stream that SplashActivity.fetchPublisherConfig starts. Each
 * emitted config first initializes the analytics service. It is then unpacked into preferences:
 * the whole config as JSON, known static page URLs, a few scalar settings and the sections list.
 * An error shows a snackbar on the splash screen whose Retry starts the fetch again with the same
 * useCache flag. Completion moves on to the permission check only when useCache is false.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import app.preferences.LocalPreferenceManager
import com.google.gson.Gson
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.utils.widgets.logdExt
import io.reactivex.subscribers.DisposableSubscriber

internal class PublisherConfigSubscriber(
    private val useCache: Boolean,
    private val splashActivity: SplashActivity
) : DisposableSubscriber<PublisherConfig>() {

    /**
     * Runs on the main thread, because the chain in SplashActivity.fetchPublisherConfig applies
     * observeOn(AndroidSchedulers.mainThread()) before this subscriber.
     */
    override fun onNext(publisherConfig: PublisherConfig) {
        QuintypeAnalyticsService.initialize(splashActivity.applicationContext, publisherConfig)
        // The full config JSON is written only when layout is non-null. SplashActivity.onResume
        // treats a non-empty "sp_publisher_config" as a cached config, so a config without a
        // layout leaves the app in the no-cache path on the next launch.
        if (publisherConfig.layout != null) {
            val jsonString = Gson().toJson(publisherConfig)
            AppUtils.putStringPref(splashActivity, "sp_publisher_config", jsonString as String)
        }

        val allPageImageName = publisherConfig.cdnName
        val publisherCopyRight = publisherConfig.publisherSettings?.copyright
        val publisherName = publisherConfig.publisherName
        val shrubberyNameHost = publisherConfig.shrubberyHost
        val pollTypeHost = publisherConfig.polltypeHost

        if (publisherConfig.staticPageUrls != null) {
            // Each URL is tested against the substrings in this order, and only the first match is
            // stored. A URL containing both "about-us" and "faq" goes to SP_ABOUT_US only. A later
            // URL matching the same substring overwrites an earlier one. URLs matching none are
            // ignored. The "powered-by" match is stored under the key "powered-by" itself.
            for (i in publisherConfig.staticPageUrls!!.indices) {
                if (publisherConfig.staticPageUrls!![i].contains("terms-and-conditions")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_TERMS_AND_CONDITION", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("privacy-policy")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_PRIVACY_POLICY", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("about-us")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_ABOUT_US", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("contact-us")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_CONTACT_US", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("powered-by")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("powered-by", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("feedback")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_FEEDBACK", publisherConfig.staticPageUrls!![i])
                } else if (publisherConfig.staticPageUrls!![i].contains("faq")) {
                    LocalPreferenceManager.forContext(splashActivity)
                        .setString("SP_FAQ", publisherConfig.staticPageUrls!![i])
                }
            }
        }

        // Each of these five values is stored only when it is non-null.
        allPageImageName?.let { LocalPreferenceManager(splashActivity)
            .setString("SP_CDN_IMAGE_NAME", it as String) }
        publisherCopyRight?.let { AppUtils.putStringPref(splashActivity, "SP_PUBLISHER_COPYRIGHT", it as String) }
        publisherName?.let { AppUtils.putStringPref(splashActivity, "SP_PUBLISHER_NAME", it as String) }
        shrubberyNameHost?.let { AppUtils.putStringPref(splashActivity, "SP_SHRUBBERY_HOST", it as String) }
        pollTypeHost?.let { AppUtils.putStringPref(splashActivity, "SP_POLLTYPE_HOST", it as String) }

        // Sections are stored as their own JSON under SP_SECTIONS whenever present, even when
        // layout is null and the full config was not saved.
        if (publisherConfig.sections != null) {
            val sectionsAsString = Gson().toJson(publisherConfig.sections)
            LocalPreferenceManager(splashActivity)
                .setString("SP_SECTIONS", sectionsAsString)
        }
    }

    /**
     * Shows the generic "oops" message with a Retry action. Retry calls fetchPublisherConfig with
     * useCache, so a retry behaves like this fetch.
     */
    override fun onError(e: Throwable) {
        splashActivity.tag

        SplashActivity.showErrorSnackbar(
            splashActivity,
            splashActivity.applicationContext.resources.getString(R.string.oops),
            useCache)
    }

    /**
     * With useCache false, completion is the signal to continue to the notification-permission
     * check and then to the next screen. With useCache true it only logs.
     */
    override fun onComplete() {
        logdExt("publisher config onCompleted")
        if (!useCache) {
            SplashActivity.onConfigFetchComplete(splashActivity)
        }
    }

}
