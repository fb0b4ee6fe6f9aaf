package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.adapters.NavMenuAdapter
import app.ui.fragments.BaseFragment
import app.ui.fragments.RateUsDialog
import analytics.AppConstants
import analytics.AppUtils
import tasks.ResultTask
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.garvefen.R
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import base.BaseActivity

/**
 * Open main screen, which also acts as the listener for navigation menu clicks, offline story
 * events and rating submissions.
 */
open class MainActivity : BaseActivity(),
        NavMenuAdapter.NavInteractionListener,
        OfflineService.StoryListener,
        RateUsDialog.OnRatingSubmitListener {

    /**
     * This stays 0 until a successful fetch overwrites it, so no update dialog can appear before
     * then.
     */
    private var minVersionCode = 0
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    companion object {
        fun isEnabled() = isAppInForeground()

        /** Use this function to launch this activity */
        fun start(ctx: Context) {
            // An Activity caller is finished before the launch, so it does not remain beneath the
            // new MainActivity.
            if (ctx is Activity)
                ctx.finish()
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }

        /**
         * This is a companion-level function, so it takes the activity explicitly and reaches its
         * private fields through that reference rather than through an implicit receiver.
         */
        private fun onRemoteConfigFetched(activity: MainActivity, currentVersionCode: Int, task: ResultTask<Void>) {
            // The fetch result arrives asynchronously, so the activity may already be finishing.
            // In that case, or when the fetch failed, nothing is stored and no dialog is shown,
            // and the previously saved preferences stay as they were.
            if (!activity.isFinishing && task.isSuccessful()) {

                activity.mFirebaseRemoteConfig.g()

                // Fetch the remote config values.
                val comscoreAnalytics = activity.mFirebaseRemoteConfig.getString("android_is_comscore_enabled")
                // Most remote keys are resolved from string resources, so renaming a resource
                // value changes which remote parameter is read.
                val entity_to_magazine = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_magazine_to_entity))
                // Long values are read here and stored as decimal strings below; for example, 0
                // becomes "0", and readers must parse them back.
                val vikatan_magazine_migrated = activity.mFirebaseRemoteConfig.getLong(activity.getString(R.string.vikatan_magazine_migrated_date_in_ms))
                val lotame = activity.mFirebaseRemoteConfig.getLong(activity.getString(R.string.lotame_key))
                val contact_us = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.contact_us_issue_list))
                val intro_screens = activity.mFirebaseRemoteConfig.getString("intro_screens")
                val logdExt="INTRO :"+intro_screens
                logdExt(logdExt)
                val show_loginscreen = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_loginscreen_in_android))
                val show_skipbutton = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_skip_button_in_loginscreen))
                val show_rateus_dialog = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_rateus_dialog))
                val tutorial_img_one = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_one))
                val tutorial_img_two = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_two))
                val tutorial_img_three = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_three))
                val enable_Deepbi_tracking = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_deepbi_tracking))
                val tutorialText = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_tutorial_text))
                val ad_setting = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_ad_settings))
                val entity_to_metype_mapping = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_metype_comment_display))
                val vuukle_keys = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vuukle_api_keys))
                val vuukle_comment_static_values = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vuukle_comments_static_url_values))
                val deepbi_scoring_api = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_deepbi_scoring_api))
                val related_article_detail = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_related_story_detail))
                val onboarding_myinterest_screen=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_onboarding_myinterest))
                val recommendation_api=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_recommendation_api))
                val image_editor=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_image_editor))
                val image_editor_visibility=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_image_editor_visibility))
                val login_btn_introscreen =activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_login_create_btn_introscreen))
                val special_page_link=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.special_page_link_in_android_homepage))
                val app_downloadlink_to_share=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_app_share_download_link))
                val app_screenshot_enabled=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_app_screenshot_enabled))
                val special_mag_entityid =activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_special_magazines_entityid))
                val dailymotion_video_ad= activity.mFirebaseRemoteConfig.getString((activity.getString(R.string.android_dailymotion_video_ad)))
                val homepage_cta_banner=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.cta_banner_homepage_android))
                val vikatan_ping_base_url=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vikatan_ping_android))
                val mcanvas_ad_settings=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_mcanvas_ad))
                val homepage_anouncement_banner=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.androidannouncementscreen))
                val vip_landing_page = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vip_landingpage))
                val vikatan_coins_flag = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_coins_flag))
                val audio_base_url = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.story_audio_baseurl))
                val alternate_billing_countries = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.alternate_billing_countries))
                // Store the the remote config values.
                AppUtils.putStringPref(activity,"image_editor_visibility",image_editor_visibility)
                AppUtils.putStringPref(activity,"image_editor_pref",image_editor)
                // The tutorial key comes from AppConstants rather than a literal, so writer and
                // readers share one definition.
                AppUtils.putStringPref(activity,AppConstants.getTutorialConfigKey(), intro_screens)
                AppUtils.putStringPref(activity,"android_is_comscore_enabled", comscoreAnalytics)
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_ENTITY_MAPPING", entity_to_magazine)
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_MAGAZINE_MIGRATED_TIME_MILLIS", vikatan_magazine_migrated.toString())
                AppUtils.putStringPref(activity,"LOTAME_KEY", lotame.toString())
                AppUtils.putStringPref(activity,"CONTACT_US_ISSUE_LIST", contact_us.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_LOGIN_SCREEN", show_loginscreen.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_SKIP_BUTTON", show_skipbutton.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_RATEUS_DIALOG", show_rateus_dialog.toString())
                AppUtils.putStringPref(activity,"tutorial_img_one", tutorial_img_one)
                AppUtils.putStringPref(activity,"tutorial_img_two", tutorial_img_two)
                AppUtils.putStringPref(activity,"tutorial_img_three", tutorial_img_three)
                AppUtils.putStringPref(activity,"DeepbiTracking", enable_Deepbi_tracking)
                AppUtils.putStringPref(activity,"tutorialtext", tutorialText)
                AppUtils.putStringPref(activity,"ad_settings", ad_setting)
                AppUtils.putStringPref(activity,"metype_comment", entity_to_metype_mapping)
                AppUtils.putStringPref(activity,"vuukle_keys", vuukle_keys)
                AppUtils.putStringPref(activity,"vuukle_comments_static_values", vuukle_comment_static_values)
                AppUtils.putStringPref(activity,"deepbi_scoring_api", deepbi_scoring_api)
                AppUtils.putStringPref(activity,"related_article_detail", related_article_detail)
                AppUtils.putStringPref(activity,"onboarding_myinterest_screen", onboarding_myinterest_screen)
                AppUtils.putStringPref(activity,"recommendation_api", recommendation_api)
                AppUtils.putStringPref(activity,"recommendation_api", recommendation_api)
                AppUtils.putStringPref(activity,"login_btn_introscreen",login_btn_introscreen)
                AppUtils.putStringPref(activity,"special_page_value",special_page_link)
                AppUtils.putStringPref(activity, "APP_DOWNLOAD_LINK_TO_SHARE",app_downloadlink_to_share)
                AppUtils.putStringPref(activity,"APP_SCREENSHOT_ENABLED",app_screenshot_enabled)
                AppUtils.putStringPref(activity,"mag_entity_id",special_mag_entityid)
                AppUtils.putStringPref(activity,"dailymotion_video_ad",dailymotion_video_ad)
                AppUtils.putStringPref(activity,"homepage_cta_banner",homepage_cta_banner)
                AppUtils.putStringPref(activity,"vikatan_ping_base_url",vikatan_ping_base_url)
                AppUtils.putStringPref(activity,"mcanvas_ad_settings",mcanvas_ad_settings)
                AppUtils.putStringPref(activity,"homepage_anouncement _banner",homepage_anouncement_banner)
                AppUtils.putStringPref(activity,"viplanding",vip_landing_page)
                AppUtils.putStringPref(activity,"show_coins_flag",vikatan_coins_flag)
                AppUtils.putStringPref(activity,"audio_base_url",audio_base_url)
                AppUtils.putStringPref(activity,"alternatebillingcountries",alternate_billing_countries)

                // The remote minimum is read as a Long and narrowed to Int before comparing. Only
                // a strictly greater value shows the update dialog: remote 120 against a running
                // 118 shows it, while 118 against 118 does not. A key with no remote value reads
                // as 0, which never exceeds a positive version code.
                activity.minVersionCode = activity.mFirebaseRemoteConfig.getLong(activity.resources.getString(R.string.remote_config_force_update_string)).toInt()
                if (activity.minVersionCode > currentVersionCode)
                    activity.showUpdateDialog()
            }
        }
    }

    /**
     * This returns null once the stack manager holds two or more entries, and the fragment's
     * screen name otherwise. With 1 entry the title is the screen name; with 3 entries it is null.
     */
    private fun getTitleForStory(fragment: BaseFragment): String? {
        val backStackIndex = getStackManager().getEntries().size
        return if (backStackIndex >= 2)
            null
        else
            fragment.getScreenName()
    }
}
