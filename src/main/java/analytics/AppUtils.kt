/*
 * Collects stateless helpers for an Android news and magazine app: time and duration text, local
 * audio file paths, lookup tables for magazine codes, logos and icons, ad gating, share intents,
 * and analytics payloads. Most persistent state lives in the app's default SharedPreferences, read
 * through getStringPref and written with the put*Pref helpers, so a key written by one method,
 * such as font_style, ad_settings or the various *_savedate keys, is read back by another. The
 * analytics senders all build the same nested Gson JsonObject shape. They hand it to
 * AccountService with RxJava only when a JSON config stored in preferences turns pinging on. Login
 * state and user fields come from the application instance's isUserLoggedIn flag and
 * RequestParams.userDetail, which the tracking and ad methods read directly.
 */
package analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.data.remote.AccountService
import app.dialogs.ImageUrlBuilder2
import fragments.HomeFragment
import app.ui.fragments.CollectionFragment3
import app.state.RequestParams
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.sections.SectionMeta
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.photoeditor.GreetingsModel
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.ui.main.models.AdSettings
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import com.webengage.sdk.android.WebEngage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.reflect.Type
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.Interval
import org.joda.time.Period
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Has no fields, so any instance behaves the same; instance methods need an AppUtils object, while
 * the companion functions, including the preference helpers every other method relies on, can be
 * called on the class itself.
 */
class AppUtils {

    /**
     * Returns the absolute path of a downloaded .enc audio file for a story, or the empty string
     * when no such file exists, so callers must test for emptiness rather than null.
     */
    @Throws(MalformedURLException::class)
    fun getLocalAudioPath(
        mdecodeFileUrl: String,
        mLocalPreferenceInstance: LocalPreferenceManager,
        storyId: String?
    ): String {
        // Only the directory part of this URL is kept below, so swapping the extension for .enc
        // does not change the result when the last dot in the URL sits in the file name.
        val mdecodedUrl = encFileName(mdecodeFileUrl) ?: mdecodeFileUrl

        // Only the directory part of the URL path is kept; the file name comes from storyId. For
        // .../a/b/track.mp3 the file is the audiobook root plus /a/b/ plus storyId plus .enc. A string
        // that is not a URL throws MalformedURLException, which is declared for Java callers.
        val pathStr = File(URL(mdecodedUrl).path).parent
        val file: File = File(mLocalPreferenceInstance.getStorageOption().getaudiobookPath() + pathStr + "/" + storyId + ".enc")
        // The existence check happens on every call; nothing is cached, so a file deleted after
        // one call is reported missing on the next.
        return if (file.exists()) {
            file.absolutePath
        } else {
            ""
        }
    }

    /**
     * Looks up a section's collection name in the JSON list of SectionMeta cached under
     * SP_SECTIONS, returning null when the list is absent, the id is not found, or the matching
     * section has no collection name.
     */
    fun getSectionName(context: Context, sectionID: String): String? {
        val storedValue: String = getStringPref(context, "SP_SECTIONS")
        val listType: Type = object : TypeToken<ArrayList<SectionMeta>>() {}.type
        val gson = Gson()
        // Gson returns null for an empty string, which is what getStringPref gives when
        // SP_SECTIONS was never written, so the loop is skipped and null is returned.
        val yourclassList: List<SectionMeta>? = gson.fromJson(storedValue, listType)
        var name: String? = null
        if (yourclassList != null) {
            // Only the first section with a matching id is used
            for (sectionMeta in yourclassList) {
                if (sectionID == sectionMeta.id) {
                    // A matching section without a collection name still ends the search, so a
                    // later entry with the same id is never consulted.
                    if (sectionMeta.collectionMeta?.name != null) {
                        name = sectionMeta.collectionMeta?.name
                    }
                    break
                }
            }
        }
        return name
    }

    /**
     * Builds exactly the same file path as getLocalAudioPath and only reports whether it exists;
     * the two path expressions must change together or downloads will be found by one and missed
     * by the other.
     */
    fun audioFileExists(
        mdecodeFileUrl: String,
        mLocalPreferenceInstance: LocalPreferenceManager,
        storyId: String?
    ): Boolean {
        val mdecodedUrl = encFileName(mdecodeFileUrl) ?: mdecodeFileUrl
        val pathStr = File(URL(mdecodedUrl).path).parent
        val file: File = File(mLocalPreferenceInstance.getStorageOption().getaudiobookPath() + pathStr + "/" + storyId + ".enc")
        return file.exists()
    }

    /**
     * Returns the app-private directory onlinemagazines under filesDir, creating it on first use;
     * the mkdirs result is not checked, so the path is returned even if creation failed.
     */
    fun onlineMagazineDir(context: Context?): String {
        val rootPath: String = context?.filesDir.toString() + "/" + "onlinemagazines" + "/"
        val root = File(rootPath)
        if (!root.exists()) {
            root.mkdirs()
        }

        return root.absolutePath
    }


    /**
     * Joins the three parts with no separator, so rootDir must end with one. Example: rootDir /x/,
     * collectionID 12 and a URL ending in cover.jpg give /x/12cover.
     */
    fun buildCoverPath(rootDir: String?, collectionID: String?, coverImageUrl: String?): String {
        return rootDir + collectionID + fileNameFromUrl(coverImageUrl).replace(
            ".png",
            ""
        ).replace(".jpg", "")
    }

    /**
     * File.name keeps everything after the last slash, query string included: a URL ending in
     * c.jpg?w=1 yields c.jpg?w=1, which buildCoverPath then turns into c?w=1 because replace
     * removes .jpg anywhere in the name.
     */
    private fun fileNameFromUrl(url: String?): String {
        return File(url).name
    }

    // Splits the stored key into chunks of six characters
    fun splitIntoChunks(ykey: String): List<String> {
        val chunks: MutableList<String> = ArrayList()
        var start = 0
        // Example: 14 characters give chunks at 0..5, 6..11 and 12..13; Math.min keeps the last,
        // shorter substring in range. An empty key gives an empty list, so youtubeApiKey then
        // decodes nothing.
        while (start < ykey.length) {
            val end = start + 6
            chunks.add(ykey.substring(start, Math.min(ykey.length, end)))
            start = end
        }
        return chunks
    }

    /**
     * Turns a timestamp into display text. Future or non-positive times fall back to the pattern
     * in R.string.date_format, anything a day or more old becomes a full date and time, under a
     * day becomes Today or Yesterday with a time, and under an hour becomes minutes ago or just
     * now.
     */
    fun timeAgo(time: Long, context: Context): String {
        var timeInMiliSecond: Long = time
        // Values below 10^12 are taken as seconds and scaled to milliseconds; for example
        // 1,600,000,000 becomes 1,600,000,000,000, while a value already in milliseconds passes
        // through unchanged.
        if (timeInMiliSecond < 1000000000000L) {
            timeInMiliSecond *= 1000
        }
        val DATE_FORMAT_1 = SimpleDateFormat(context.resources.getString(R.string.date_format))
        DATE_FORMAT_1.timeZone = TimeZone.getTimeZone("UTC")
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMiliSecond
        // The UTC zone set above is replaced here, so originalText is rendered in the device's
        // default zone, and the later parse calls read it back in that same zone.
        DATE_FORMAT_1.timeZone = TimeZone.getDefault()
        val originalText: String = DATE_FORMAT_1.format(calendar.time)

        logdExt("===originalText:" + originalText)
        val now: Long = System.currentTimeMillis()
        // A time after now, for example from a skewed device clock, or a non-positive one cannot
        // form a Joda Interval going forward, so the plain formatted text is returned before the
        // Interval is built.
        if (timeInMiliSecond > now || timeInMiliSecond <= 0) {
            return originalText
        }
        // Joda's standard period splits days into weeks, so 10 days comes out as 1 week and 3 days
        // with getDays() equal to 3. That is why weeks must be checked before days for the
        // 7-to-13-day range.
        val period: Period = Interval(timeInMiliSecond, now).toPeriod()
        // All periods of one day or more get the same full pattern, printed in the Asia/Kolkata
        // zone through formatDateWithPattern rather than in the device zone used for originalText.
        if (period.getYears() >= 1) {
            return formatDateWithPattern("d MMM yyyy, h:mm a (z)", timeInMiliSecond)
        }
        if (period.getMonths() >= 1) {
            return formatDateWithPattern("d MMM yyyy, h:mm a (z)", timeInMiliSecond)
        }
        if (period.getWeeks() >= 1) {
            return formatDateWithPattern("d MMM yyyy, h:mm a (z)", timeInMiliSecond)
        }
        if (period.getDays() >= 1) {
            return formatDateWithPattern("d MMM yyyy, h:mm a (z)", timeInMiliSecond)
        }
        // Here the gap is under 24 hours, so a different day of month can only mean the previous
        // day. Example: at 01:00 a stamp 3 hours old has day of month one less than today, giving
        // Yesterday plus its time.
        if (period.getHours() != 0 && period.getDays() < 1) {
            val ddate2: String = DateFormat.format("d", DATE_FORMAT_1.parse(originalText)) as String
            val ddate1: String = DateFormat.format("d", Date(System.currentTimeMillis())) as String
            return if (ddate2 == ddate1) {
                "Today, " + SimpleDateFormat("h:mm a (z)", Locale.getDefault()).format(DATE_FORMAT_1.parse(originalText))
            } else {
                "Yesterday, " + SimpleDateFormat("h:mm a (z)", Locale.getDefault()).format(DATE_FORMAT_1.parse(originalText))
            }
        }
        // Under one hour: a non-zero minute count is printed by a Joda PeriodFormatter built with
        // the m_ago_placeholder1 string; zero minutes gives the just-now string.
        return if (period.getHours() == 0 && period.getMinutes() != 0) {
            PeriodFormatterBuilder()
                .appendMinutes().appendPrefix(context.getString(R.string.m_ago_placeholder1))
                .toFormatter().print(period)
        } else context.getString(R.string.just_now_placeholder)
    }



    /**
     * Same input handling and period breakdown as timeAgo, but with shorter outputs: a date alone
     * for a week or more, date and time for 1 to 6 days, and counts of hours, minutes or seconds
     * below that.
     */
    fun timeAgoShort(time: Long, context: Context): String {
        var timeInMiliSecond: Long = time
        if (timeInMiliSecond < 1000000000000L) {
            timeInMiliSecond *= 1000
        }
        val DATE_FORMAT_1 = SimpleDateFormat(context.resources.getString(R.string.date_format))
        DATE_FORMAT_1.timeZone = TimeZone.getTimeZone("UTC")
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMiliSecond
        DATE_FORMAT_1.timeZone = TimeZone.getDefault()
        val originalText: String = DATE_FORMAT_1.format(calendar.time)

        logdExt("===originalText:" + originalText)
        val now: Long = System.currentTimeMillis()
        if (timeInMiliSecond > now || timeInMiliSecond <= 0) {
            return originalText
        }
        val period: Period = Interval(timeInMiliSecond, now).toPeriod()
        logdExt("===originalTextdays:" + period.days)
        if (period.getYears() >= 1) {
            return formatDateWithPattern("d MMM yyyy", timeInMiliSecond)
        }
        if (period.getMonths() >= 1) {
            return formatDateWithPattern("d MMM yyyy", timeInMiliSecond)
        }
        if (period.getWeeks() >= 1) {
            return formatDateWithPattern("d MMM yyyy", timeInMiliSecond)
        }
        if (period.getDays() >= 1) {
            // Only this 1-to-6-day range adds a clock time; for a week or more the date alone is
            // shown, and every full date here is printed in the Asia/Kolkata zone.
            return formatDateWithPattern("d MMM yyyy, h:mm a", timeInMiliSecond)
        }
        // Example: a stamp 3 hours 20 minutes old gives "3" followed by the hour_ago_placeholder
        // string; the minutes are dropped.
        if (period.getHours() != 0 && period.getDays() < 1) {
            return period.getHours().toString() + context.getString(R.string.hour_ago_placeholder)
        }
        if (period.getHours() == 0 && period.getMinutes() != 0) {
            return PeriodFormatterBuilder()
                .appendMinutes().appendPrefix(context.getString(R.string.m_ago_placeholder1))
                .toFormatter().print(period)
        }
        // Reached when both hours and minutes are zero, so the text is a seconds count built with
        // the s_ago_placeholder string.
        if (period.getMinutes() < 1) {
            return PeriodFormatterBuilder()
                .appendSeconds().appendPrefix(context.getString(R.string.s_ago_placeholder))
                .toFormatter().print(period)
        } else {
            return context.getString(R.string.just_now_placeholder)
        }
    }

    /**
     * Turns a count of seconds into mm:ss, padding each part to two digits. Example: "125" gives 2
     * minutes and 5 seconds, so "02:05"; minutes are not capped, so "3725" gives "62:05".
     */
    fun formatClock(duration: String?): String {
        var mins = 0
        try {
            // A null duration is treated as 600 for the minutes and 10 for the seconds below, so
            // null prints as "10:10".
            mins = (duration?.toInt() ?: 600) / 60

        } catch (e: Exception) {
            e.printStackTrace()
            // A non-numeric string makes toInt throw NumberFormatException; mins is still 0 at
            // this point, so the result is "0".
            return mins.toString()
        }
        try {
            var secs = (duration?.toInt() ?: 10) % 60
            if (mins < 10) {
                if (secs < 10) {

                    return "0$mins:0$secs"

                } else if (secs >= 10) {

                    return "0$mins:$secs"

                }
            } else if (mins >= 10) {
                if (secs < 10) {

                    return "$mins:0$secs"

                } else if (secs >= 10) {

                    return "$mins:$secs"

                }
            }
            return "$mins:$secs"
        } catch (e: Exception) {
            e.printStackTrace()
            return mins.toString()
        }
    }

    /**
     * Turns a count of seconds into hours and minutes text, dropping leftover seconds. Example:
     * "3725" gives 1 hour and 125 remaining seconds, that is 2 minutes, so "1 Hr 02 Mins"; "600"
     * gives "10 Mins" and null counts as 0, giving "00 Mins".
     */
    fun formatDurationSeconds(duration: String?): String {
        var mins = 0
        try {
            val hours: Int = (duration?.toInt() ?: 0) / 3600
        } catch (e: Exception) {
            e.printStackTrace()
            return mins.toString()
        }
        try {
            var hours: Int = (duration?.toInt() ?: 0) / 3600
            // The remainder by 3600 is taken before dividing by 60, so minutes stay in 0..59
            // whenever hours is shown.
            mins = (duration?.toInt() ?: 0) % 3600 / 60

            if (mins < 10) {
                if (hours > 0) {

                    return "$hours Hr 0$mins Mins"

                } else {

                    return "0$mins Mins"

                }
            }
            if (hours > 0) {

                return "$hours Hr $mins Mins"

            }
            return "$mins Mins"
        } catch (e: Exception) {
            e.printStackTrace()
            return mins.toString()
        }
    }

    /**
     * millis must be a decimal string, otherwise toLong throws NumberFormatException. The date is
     * printed in GMT, not the device zone, so a moment shortly after local midnight east of GMT
     * prints as the previous day.
     */
    fun formatDateMillis(millis: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return sdf.format(Date(millis.toLong()))

    }

    /**
     * True only for the eight ids listed below. An empty id returns false early, the same result
     * the else branch would give.
     */
    fun isKnownMagazineId(entitityID: String): Boolean {
        if (entitityID.isEmpty()) return false


        return when (entitityID) {
            "47035", "47037", "47038", "47047",
            "47051", "47055", "47057",
            "84249" -> true

            else -> false
        }
    }

    /**
     * The returned codes are the keys magazineLogoUrl switches on, so a code changed here must
     * change there too. Several returned names have no logo entry and end up as the empty string
     * there, and unknown ids give the empty string.
     */
    fun magazineNameById(id: String) = when (id) {
        "47035" -> "av"
        "47036" -> "cv"
        "47037" -> "aval"
        "47038" -> "mv"
        "47040" -> "dv"
        "47042" -> "kitchen"
        "47044" -> "vt"
        "47045" -> "Sports Vikatan"
        "47046" -> "Iraiyarul"
        "47047" -> "jv"
        "47048" -> "diwalimalar"
        "47050" -> "Timepass " + " " + "Vikatant"
        "47051" -> "sv"
        "47053" -> "manamagal"
        "47055" -> "nv"
        "47056" -> "Tech Tamizha"
        "47057" -> "pv"
        "67167" -> "Mr Kazhugu Exclusive"
        "82091" -> "vikatan digital"
        "84249" -> "vikatan-plus"
        "84305" -> "vikatan-special"
        "75823" -> "Vikatan Select"
        "74599" -> "Motor Vikatan English"
        else -> ""
    }

    /**
     * Delegates to the platform MimeTypeMap, which returns the extension found in the URL's last
     * path segment or an empty string when there is none.
     */
    fun fileExtension(url: String): String =
        MimeTypeMap.getFileExtensionFromUrl(url.toString())


    /**
     * Returns the stored comment setting, or the empty string when the key was never written.
     */
    fun getMetypeComment(context: Context): String = getStringPref(context, "metype_comment")

    /**
     * audioSlug only decides whether a URL is built at all; the URL itself is a fixed prefix
     * followed by baseUrl.
     */
    fun audioBookUrl(audioSlug: String?, baseUrl: String?): String = when {
        audioSlug.isNullOrEmpty() -> ""
        else -> "https://www.newsportal.example/audio-book/" + baseUrl
    }

    /**
     * Both ids must be non-empty; otherwise the empty string is returned rather than a partial
     * link.
     */
    fun ebookPreviewUrl(emagazineID: String?, magazineID: String?): String {
        return if ((!emagazineID.isNullOrEmpty() && !magazineID.isNullOrEmpty())) {
            "https://www.newsportal.example/mobile-deeplink/eBook_preview/$emagazineID/$magazineID"
        } else {
            return ""
        }
    }

    /**
     * Same rule as ebookPreviewUrl: either id null or empty gives the empty string.
     */
    fun magazinePreviewUrl(magazineId: String?, magazineLive: String?): String {
        return if ((!magazineId.isNullOrEmpty() && !magazineLive.isNullOrEmpty())) {
            "https://www.newsportal.example/mobile-deeplink/magazine_preview/$magazineId/$magazineLive"
        } else {
            return ""
        }
    }

    /**
     * Picks the link shared for a story: a null story gives the empty string, and otherwise the
     * result comes from the story URL, the slug and the optional baseUrl as traced below. Any
     * exception outside the inner try also gives the empty string.
     */
    fun storyShareUrl(context: Context?, story: Story?, baseUrl: String?): String {
        val base_url = context?.resources?.getString(R.string.base_url).toString()
        try {
            return story?.let {
                // A story without storyUrl returns early from the let block with the app's
                // base_url string followed by the slug.
                val storyUrl: String = it.storyUrl ?: return base_url + it.slug
                try {
                    // With no baseUrl the slug link is used even when storyUrl is present;
                    // shareStory instead keeps storyUrl in that case, so the two can produce
                    // different links for the same story.
                    if (baseUrl != null) {
                        val pathSegments = Uri.parse(it.storyUrl).pathSegments
                        // Only the first five path segments are kept. Example: a story URL whose
                        // path is a/b/c/d/e/f becomes the fixed prefix, then baseUrl, then
                        // /a/b/c/d/e; with fewer than five segments the story URL is used as is.
                        if (pathSegments.size >= 5) {
                            "https://www.newsportal.example/audio-book/" + baseUrl + "/" + pathSegments[0] + "/" + pathSegments[1] + "/" + pathSegments[2] + "/" + pathSegments[3] + "/" + pathSegments[4]
                        } else {
                            storyUrl
                        }
                    } else {
                        base_url + it.slug
                    }
                } catch (e: Exception) {
                    // If the story URL cannot be parsed into segments, the unmodified story URL is
                    // used.
                    storyUrl
                }
            } ?: ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Parses a bracketed list such as ["a", "b"] into an array of a and b by dropping the first
     * and last characters, splitting on commas, trimming, and removing surrounding quotes. Null or
     * empty input gives an empty array.
     */
    fun parseStringArray(input: String?): Array<String?> {
        if (input.isNullOrEmpty()) return arrayOf()

        // Assumes exactly one wrapping character at each end and no commas inside items. "[]"
        // becomes an empty string, which split turns into one empty element rather than an empty
        // array.
        val cleaned = input.substring(1, input.length - 1)
        return cleaned.split(",")
            .map { it.trim().removeSurrounding("\"") }
            .toTypedArray()
    }

    /**
     * getStringPref never returns null, so the null check always passes and the result is the
     * stored code or the empty string.
     */
    fun installReferralCode(context: Context): String =
        if (getStringPref(context, "install_referral_code") != null) getStringPref(context, "install_referral_code").toString() else ""

    /**
     * The raw string is stored before FontSize.valueOf runs. A value that is not an exact constant
     * name throws IllegalArgumentException after font_size was already written, leaving font_style
     * unchanged.
     */
    fun setFontSize(context: Context, fontSize: String) {
        putStringPref(context, "font_size", fontSize)
        saveFontStyle(context, FontSize.valueOf(fontSize))
    }

    /**
     * An unset font_style defaults to ExtraLarge. A stored name that is not a FontSize constant
     * makes valueOf throw IllegalArgumentException.
     */
    fun getFontStyle(context: Context): FontSize {
        return if (getStringPref(context, "font_style") == "")
            FontSize.ExtraLarge
        else FontSize.valueOf(getStringPref(context, "font_style"))
    }

    fun getFontSize(context: Context) = getStringPref(context, "font_size")

    /**
     * Decides ad visibility from the ad_settings list using only its first entry. A logged-in user
     * with a known userType is checked against that type's flags, anyone else against the F flags.
     * A flag shows ads only when it equals "Y" exactly.
     */
    fun shouldShowAds(context: Context, forPrimaryUser: Boolean): Boolean {
        val adsettings = getAdSettings(context)
        if (adsettings != null) {
            try {
                // An empty settings list, which getAdSettings returns when nothing is stored,
                // falls through to false. getAdSettings runs outside this try, so malformed JSON
                // there propagates to the caller.
                if (adsettings.size > 0) {
                    if (forPrimaryUser) {
                        // Both conditions are needed: a logged-in user whose userType is still
                        // null is treated like an anonymous user and checked against the F flags.
                        return if (GarveFen.instance.isUserLoggedIn && RequestParams.userDetail.userType != null) {
                            isAdAllowedForUser(forPrimaryUser, adsettings)
                        } else {
                            if (adsettings[0].fPrimary.equals("Y"))
                                true
                            else
                                false
                        }

                    } else {
                        return if (GarveFen.instance.isUserLoggedIn && RequestParams.userDetail.userType != null) {
                            isAdAllowedForUser(false, adsettings)
                        } else {
                            if (adsettings[0].fSecondary.equals("Y"))
                                true
                            else
                                false
                        }


                    }
                }
            } catch (e: Exception) {
                // Any failure while reading the flags returns forPrimaryUser, so the primary
                // placement defaults to showing ads and the secondary one to hiding them.
                return forPrimaryUser
            }
        }
        return false
    }

    /**
     * Selects the flag pair for userType F, P, E, T or R from the first settings entry, then the
     * primary or secondary flag of that pair. Any other type, including null, returns false.
     */
    private fun isAdAllowedForUser(forPrimaryUser: Boolean, adsettings: ArrayList<AdSettings>): Boolean {
        val usertype = RequestParams.userDetail.userType
        when (usertype) {
            "F" -> {
                return if (forPrimaryUser) {
                    if (adsettings[0].fPrimary.equals("Y"))
                        true
                    else
                        false
                } else {
                    if (adsettings[0].fSecondary.equals("Y"))
                        true
                    else
                        false
                }

            }
            "P" -> {
                return if (forPrimaryUser) {
                    if (adsettings[0].pPrimary.equals("Y"))
                        true
                    else
                        false
                } else {
                    if (adsettings[0].pSecondary.equals("Y"))
                        true
                    else
                        false
                }
            }
            "E" -> {
                return if (forPrimaryUser) {
                    if (adsettings[0].ePrimary.equals("Y"))
                        true
                    else
                        false
                } else {
                    if (adsettings[0].eSecondary.equals("Y"))
                        true
                    else
                        false
                }
            }
            "T" -> {
                return if (forPrimaryUser) {
                    if (adsettings[0].tPrimary.equals("Y"))
                        true
                    else
                        false
                } else {
                    if (adsettings[0].tSecondary.equals("Y"))
                        true
                    else
                        false
                }
            }
            "R" -> {
                return if (forPrimaryUser) {
                    if (adsettings[0].rPrimary.equals("Y"))
                        true
                    else
                        false
                } else {
                    if (adsettings[0].rSecondary.equals("Y"))
                        true
                    else
                        false
                }
            }
            else -> return false
        }
    }

    /**
     * Sends one audio-player event down two paths: trackAudioScreenAndEvent feeds the
     * AnalyticsTracker, and sendAudioPlayerEvent builds the ping payload. Which collection fields
     * are filled depends on eventName. Any exception, including a missing story field, is caught
     * and printed, so no event is sent at all.
     */
    fun trackAudioEvent(
        mContext: Context, story: Story?, eventName: String, mCollectionID: String, mduration: String,
        mplayer: String, muicomponent: String, isPageView: Boolean, isCompleted: Boolean, mprice: String
    ) {
        try {
            val fromPage = "AudioPlayer"
            var previousScreenName = ""
            // story and each of these fields, including the first section's name, must be
            // non-null; a null anywhere throws NullPointerException, which the outer catch
            // swallows before anything is tracked.
            val parentCollection: String = story?.let { it.outerCollectionName!! }!!
            val authorName: String = story?.let { it.authorName!! }!!
            val audioId: String = story?.let { it.id!! }!!
            val audioTitle: String = story?.let { it.headline!! }!!
            val section: String = story?.let { it.sections?.get(0)?.name!! }!!
            val subSection: String = ""
            var audioBookPrice = mprice
            var timeStamp = ""
            var audioCollectionID = mCollectionID
            var audioCollectionName = ""
            var audioCollectionImageUrl = ""
            // Download and delete events send isCompleted in the status slot with no collection id
            // or price. The paywall display sends the collection name, and the paywall clicks add
            // the cover image. Every other event clears the collection id and price.
            when (eventName) {
                "audiobookdownload", "AudioBookLibraryDelete" -> {
                    // Despite its name, timeStamp carries "true" or "false" here and is passed on
                    // as the status attribute.
                    timeStamp = (isCompleted).toString()
                    audioCollectionID = ""
                    audioBookPrice = ""
                }
                "AudioPaywallDisplayed" -> {
                    audioCollectionName = story?.let { it.outerCollectionName!! }!!
                    audioBookPrice = ""
                }
                "audio-paywall-clicked", "Audiopaywall_subscribe_click" -> {
                    audioCollectionName = story?.let { it.outerCollectionName!! }!!
                    audioCollectionImageUrl = story?.let { it.collectioncoverImageUrl!! }!!
                }
                else -> {
                    audioCollectionID = ""
                    audioBookPrice = ""
                }
            }

            // A page view first reads the stored previous screen name and logs a screen hit, then
            // sends with isPageView true so sendAudioPlayerEvent uses the page-view ping; note
            // mCollectionID and parentCollection fill the audio-book id and title slots.
            if (isPageView) {
                previousScreenName = getStringPref(mContext, "PreviousScreenName")
                val pageTitle: String = AudioPlayerActivity::class.java.getSimpleName()
                trackEvent(mContext, TrackingSource.SCREEN, pageTitle, null, "")

                //PageView
                trackAudioScreenAndEvent(
                    mContext, eventName, fromPage, mCollectionID,
                    parentCollection,
                    authorName, previousScreenName, audioId,
                    audioTitle, muicomponent, section, subSection, mduration, mplayer, timeStamp,
                    audioCollectionID, audioCollectionName, audioCollectionImageUrl, audioBookPrice
                )

                //Event
                sendAudioPlayerEvent(
                    mContext, eventName, fromPage, mCollectionID,
                    parentCollection,
                    authorName, previousScreenName, audioId,
                    audioTitle, muicomponent, section, subSection, mduration, mplayer, true, timeStamp,
                    audioCollectionID, audioCollectionName, audioCollectionImageUrl, audioBookPrice
                )
            } else {

                // Non-page-view events send an empty previousScreenName, which both senders then
                // omit from their attributes.
                trackAudioScreenAndEvent(
                    mContext, eventName, fromPage, mCollectionID,
                    parentCollection,
                    authorName, previousScreenName, audioId,
                    audioTitle, muicomponent, section, subSection, mduration, mplayer, timeStamp,
                    audioCollectionID, audioCollectionName, audioCollectionImageUrl, audioBookPrice
                )

                sendAudioPlayerEvent(
                    mContext, eventName, fromPage, mCollectionID,
                    parentCollection,
                    authorName, previousScreenName, audioId,
                    audioTitle, muicomponent, section, subSection, mduration, mplayer, false, timeStamp,
                    audioCollectionID, audioCollectionName, audioCollectionImageUrl, audioBookPrice
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs a screen hit with no properties, then an event named by action whose property map holds
     * PageTitle plus only the non-empty optional fields.
     */
    private fun trackAudioScreenAndEvent(
        context: Context?, action: String?, screenName: String?, audioBookId: String?, audioBookTitle: String?, author: String?,
        previousScreenName: String?, audioId: String?, audioTitle: String?, uicomponent: String?, section: String?, subSection: String?,
        duration: String?, player: String?, status: String?, audioCollectionId: String?, audioCollectionName: String?,
        audioCollectionImageUrl: String?, audioCollectionPrice: String?
    ) {
        //Analytics
        val screenProperties: HashMap<String, Any> = HashMap()
        val analyticsTracker = AnalyticsTracker.getInstance()
        // context must be an Activity; any other Context throws ClassCastException here, which
        // trackAudioEvent's catch absorbs.
        val activity = context as Activity
        analyticsTracker.trackEvent(activity, TrackingSource.SCREEN, screenName, screenProperties)

        val defaultValue: MutableMap<String, Any> = HashMap()
        defaultValue["PageTitle"] = screenName!!

        if (!audioBookId.isNullOrEmpty()) {
            defaultValue["AudioBookID"] = audioBookId
        }
        if (!audioBookTitle.isNullOrEmpty()) {
            defaultValue["AudioBookTitle"] = audioBookTitle
        }
        if (!author.isNullOrEmpty()) {
            defaultValue["author"] = author
        }
        if (!previousScreenName.isNullOrEmpty()) {
            defaultValue["previousScreenName"] = previousScreenName
        }
        if (!audioId.isNullOrEmpty()) {
            defaultValue["AudioID"] = audioId
        }
        if (!audioTitle.isNullOrEmpty()) {
            defaultValue["AudioTitle"] = audioTitle
        }
        if (!uicomponent.isNullOrEmpty()) {
            defaultValue["uicomponent"] = uicomponent
        }
        if (!section.isNullOrEmpty()) {
            defaultValue["section"] = section
        }
        if (!subSection.isNullOrEmpty()) {
            defaultValue["subSection"] = subSection
        }
        if (!duration.isNullOrEmpty()) {
            // duration is sent as a number, so a non-numeric string throws NumberFormatException
            // and the event is lost.
            defaultValue["duration"] = duration.toDouble()
        }
        if (!player.isNullOrEmpty()) {
            defaultValue["player"] = player
        }
        if (!status.isNullOrEmpty()) {
            defaultValue["status"] = status
        }
        if (!audioCollectionId.isNullOrEmpty()) {
            defaultValue["audioCollectionId"] = audioCollectionId
        }
        if (!audioCollectionName.isNullOrEmpty()) {
            defaultValue["audioCollectionName"] = audioCollectionName
        }
        if (!audioCollectionImageUrl.isNullOrEmpty()) {
            defaultValue["audioCollectionImageUrl"] = audioCollectionImageUrl
        }
        if (!audioCollectionPrice.isNullOrEmpty()) {
            defaultValue["audioCollectionPrice"] = audioCollectionPrice
        }
        analyticsTracker.trackEvent(activity, TrackingSource.EVENT, action, defaultValue)
    }

    /**
     * Logs the first app open once per stored preferences: the FirstAppOpen key is written before
     * logging, so later calls find it set and send nothing, even if logging failed.
     */
    fun sendFirstOpenEvent(context: Context) {
        val bundle = Bundle()
        if (GarveFen.instance.isUserLoggedIn) {
            // userId must be non-null whenever the user is logged in, or the !! throws before
            // anything is logged.
            bundle.putString(AppConstants.getUserIdKey(), RequestParams.userDetail.userId!!)
        }
        val properties: MutableMap<String, Any> = HashMap()
        properties["deviceid"] = AppConstants.getAndroidId(context)
        properties["FirstAppOpen"] = "FirstAppOpen"
        if (TextUtils.isEmpty(getStringPref(context, "FirstAppOpen"))) {
            bundle.putString("action", "FirstAppOpen")
            putStringPref(context, "FirstAppOpen", "FirstAppOpen")
            AnalyticsTracker.getInstance().logFirebaseEvent("FirstAppOpen", bundle)
            WebEngage.get().analytics().track("FirstAppOpen", properties)

        }

    }

    @SuppressLint("CheckResult")
    fun logSectionView(context: Context, section: String, subsection: String) {
    }

    /**
     * Returns true at most once per calendar day, tracked under file_dir_cache_clear_savedate: the
     * first call ever stores today's date and returns true, later calls return true only when
     * today is a later day than the stored one.
     */
    fun shouldClearFileCache(context: Context): Boolean {
        var shouldRefreshWrapper = false
        val lastSavedDate = getStringPref(context, "file_dir_cache_clear_savedate")
        val df = SimpleDateFormat("yyyy-MM-dd")
        val todaysDate = df.format(Calendar.getInstance().time)
        if (lastSavedDate.isEmpty()) {
            putStringPref(context, "file_dir_cache_clear_savedate", todaysDate)
            shouldRefreshWrapper = true
        } else {
            try {
                // A stored value that does not parse as yyyy-MM-dd is caught and left in place, so
                // this call and later ones return false until the key is rewritten.
                val lastSaved = df.parse(lastSavedDate)
                if (isDateAfter(Date(), lastSaved)) {
                    shouldRefreshWrapper = true
                    putStringPref(context, "file_dir_cache_clear_savedate", todaysDate)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return shouldRefreshWrapper
    }

    /**
     * Same once-per-day rule as shouldClearFileCache but under its own key, so the two flags
     * advance independently and calling one does not consume the other.
     */
    fun shouldRefreshHomeWrapper(context: Context): Boolean {
        var shouldRefreshWrapper = false
        val lastSavedDate = getStringPref(context, "home_warpper_savedate")
        val df = SimpleDateFormat("yyyy-MM-dd")
        val todaysDate = df.format(Calendar.getInstance().time)
        if (lastSavedDate.isEmpty()) {
            putStringPref(context, "home_warpper_savedate", todaysDate)
            shouldRefreshWrapper = true
        } else {
            try {
                val lastSaved = df.parse(lastSavedDate)
                if (isDateAfter(Date(), lastSaved)) {
                    shouldRefreshWrapper = true
                    putStringPref(context, "home_warpper_savedate", todaysDate)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return shouldRefreshWrapper
    }

    /**
     * Uses the same once-per-day pattern as the other date gates, keyed on annonment_savedate; the
     * date is saved in the device's default time zone.
     */
    fun shouldShowAnnouncement(context: Context): Boolean {
        var shouldShow = false

        val lastSavedDate = getStringPref(context, "annonment_savedate")
        val df = SimpleDateFormat("yyyy-MM-dd")
        val todaysDate = df.format(Calendar.getInstance().time)

        if (lastSavedDate.isEmpty()) {
            // First time use, save today's date and show
            putStringPref(context, "annonment_savedate", todaysDate)
            shouldShow = true
        } else {
            // Compare dates
            try {
                val lastSaved = df.parse(lastSavedDate)
                if (isDateAfter(Date(), lastSaved)) {
                    shouldShow = true
                    putStringPref(
                        context,
                        "annonment_savedate",
                        todaysDate
                    ) // Update saved date
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return shouldShow
    }

    /**
     * Converts both dates to Calendars and defers to isCalendarAfter, so only the calendar day
     * matters, not the time of day; null arguments throw IllegalArgumentException.
     */
    fun isDateAfter(first: Date?, second: Date?): Boolean {
        if (first == null || second == null) {
            throw IllegalArgumentException("The dates must not be null")
        }
        val date1 = Calendar.getInstance()
        date1.time = first
        val date2 = Calendar.getInstance()
        date2.time = second
        return isCalendarAfter(date1, date2)
    }

    /**
     * Compares era, then year, then day of year. Example: day 32 against day 31 of the same year
     * gives true, while two times on the same day give false whatever their hours. A clock set
     * backwards always yields false.
     */
    fun isCalendarAfter(cal1: Calendar?, cal2: Calendar?): Boolean {
        if (cal1 == null || cal2 == null) {
            throw IllegalArgumentException("The dates must not be null")
        }
        if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return false
        if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return true
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return false
        return if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) true else cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(
            Calendar.DAY_OF_YEAR
        )
    }

    /**
     * Sends the app-open event at most once per calendar day. On the first run the event goes out
     * before the date is saved; afterwards the date is saved first, so a crash inside trackAppOpen
     * still marks the day as done.
     */
    fun trackDailyEvent(context: Context) {
        val lastSavedDate = getStringPref(context, "daily_event_date")
        val df = SimpleDateFormat("yyyy-MM-dd")
        val todaysDate = df.format(Calendar.getInstance().time)
        if (lastSavedDate.isEmpty()) {
            trackAppOpen(context)
            putStringPref(context, "daily_event_date", todaysDate)

        } else {
            try {
                val lastSaved = df.parse(lastSavedDate)
                if (isDateAfter(Date(), lastSaved)) {

                    putStringPref(context, "daily_event_date", todaysDate)
                    trackAppOpen(context)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends a Unique Visit through WebEngage with device id and page title, then a tracked event
     * and a logged event named Unique_Session; the user id is added to both when logged in, and
     * must then be non-null.
     */
    fun trackAppOpen(context: Context) {
        val properties: MutableMap<String, Any> = HashMap()
        val bundle = Bundle()
        properties["Android AppOpen"] = "Unique_Session"
        properties["deviceid"] = AppConstants.getAndroidId(context)
        properties["PageTitle"] = "splash_screen"
        if (GarveFen.instance.isUserLoggedIn) {
            properties[AppConstants.getUserIdKey()] =
                RequestParams.userDetail.userId!!
            bundle.putString(
                AppConstants.getUserIdKey(),
                RequestParams.userDetail.userId!!
            )
        }
        WebEngage.get().analytics().track("Unique Visit", properties)
        bundle.putString("action", "Unique_Session")
        trackEvent(context, TrackingSource.EVENT, "[splash_screen] ", bundle, "Unique_Session")
        // deviceid is put into the bundle only after trackEvent has used it, so only the
        // logFirebaseEvent call below carries it.
        bundle.putString("deviceid", AppConstants.getAndroidId(context))
        AnalyticsTracker.getInstance().logFirebaseEvent("Unique_Session", bundle)
    }

    //Added preference to save the font style
    private fun saveFontStyle(context: Context, fontStyle: FontSize) {
        putStringPref(context, "font_style", fontStyle.name)
    }

    /**
     * Maps a code from magazineNameById to its logo URL, picking the dark variant only when
     * isDarkTheme is true; null counts as light. Unknown codes give the empty string.
     */
    fun magazineLogoUrl(magazinecode: String?, isDarkTheme: Boolean?): String {
        logdExt("Magazine logocode === " + magazinecode)
        return when (magazinecode) {
            "kitchen" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/2ce3a965-57c5-4657-8a02-bb8e6943b353/aval_kitchan.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/0504daac-f9d5-412e-8dc6-5fe1b792181d/aval_kitchan.png"
            }
            "manamagal" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/7696b175-f01a-4f71-aac8-0cda31364f33/aval_manamagal.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/fc0001c6-813b-4765-8f14-0404a7bab0f2/aval_manamagal.png"
            }
            "cv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/69a74eb9-ab59-454d-8701-29d1d2a1eaa4/chutti_newsportal.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/852e572e-64e8-4d1f-82f5-e6331300c7e7/chutti_newsportal.png"

            }
            "av" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/0e3a3202-7890-4986-80d1-29ed0844e682/Av_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/9036da55-7b61-414a-b869-5adad99f6940/Av_logo.png"
            }
            "dv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/ae15713e-3b1a-4542-a21f-d53b73d84af7/doctor_newsportal.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/9fcfed5d-5596-4020-9150-6f08bbc6c573/doctor_newsportal.png"
            }
            "diwalimalar" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/02ef53f2-0374-40ba-b418-4bcc91b19903/newsportal_diwali_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/a095a7ab-f2cf-4e44-9815-85c8c12d3599/newsportal_diwali_logo.png"
            }
            "jv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/50d766db-c6fe-45e7-9534-2d45118bb6f7/Jv_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/93d8e739-1852-428d-8214-fdfa2258d54a/Jv_logo.png"
            }
            "mv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/84325dae-6e00-4faf-b4b3-03cc2b202a8c/Mv_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/c1ac150b-cd0a-45cd-abc8-09dc09dbf315/Mv_logo.png"
            }
            "nv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/226cae45-3dc7-40e0-8c0c-3d9205369d48/Nv_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/c92a695b-56e7-4e9a-bcef-33954c0f5172/Nv_logo.png"
            }
            "pv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/e152b729-5c60-47b1-846c-7e7369851671/Pv_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/26ed74dc-074e-4c37-983e-b835210aed16/Pv_logo.png"
            }
            "sv" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/3ec3e82d-8843-48f2-9780-9a6358e585ce/Sv_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/25b7bb4b-b16d-4fd1-94cd-7fc8d669ff14/Sv_logo.png"
            }
            "vikatan digital" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/e9c4457e-fec8-407f-b2e3-1f44c0a65b8b/newsportal_exclusive_dm.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/fc068267-e229-4a0d-be61-163f203da84d/newsportal_exclusive.png"
            }
            "vikatan-special" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/c0817ae5-9461-498c-8424-5c824706d738/Vspl_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/fcf0e6ff-6b58-4484-9963-34d8d4a56a11/Vspl_logo.png"
            }
            "vikatan-plus" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/1a46600f-28ee-49fe-93cf-9f0709333389/V_plus_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/dd50b03e-2706-4622-8d02-d4e82a22bf96/V_plus_logo.png"
            }
            "Vikatan Select" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-11/b9c3a097-ab00-4e01-ab99-fae0cc27559e/newsportal_select_dm.png"
                else
                    "https://images.assettype.com/newsportal/2023-11/fb458f50-e27b-43a4-84b0-2b891b08575c/newsportal_select.png"
            }
            "Motor Vikatan English" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-11/78c2bbb0-7708-4058-b131-b9a88134232c/Mv_logo_dm.png"
                else
                    "https://images.assettype.com/newsportal/2023-11/dba43a6e-15ae-43a3-bddc-c2a645418715/Mv_logo.png"
            }
            "Timepass " + " " + "Vikatant" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-11/8fe97404-64a5-4fbd-a83f-1af20889a5e3/TP_logo_dm.png"
                else
                    "https://images.assettype.com/newsportal/2023-11/7a2e9943-4f94-43b3-8aad-3dc283bc9503/TP_logo.png"
            }
            "vt" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/8612dc51-006f-4c4d-b94c-7e04141e6126/newsportal_thadam.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/e3bc07f0-51e3-4209-bb4a-37bba49089c2/newsportal_thadam.png"
            }
            "aval" -> {
                if (isDarkTheme == true)
                    "https://images.assettype.com/newsportal/2023-07/6f17ac1b-2970-41c8-95ea-bf9d1a273f49/Aval_logo.png"
                else
                    "https://images.assettype.com/newsportal/2023-07/9db59442-2e24-47df-bbba-fe260a89bf1d/Aval_logo.png"
            }
            else -> ""
        }
    }

    /**
     * Expects currentPos in milliseconds and totalPos in seconds. Example: 30,000 ms into a 150 s
     * track leaves 120 s, so "2 mins left"; 60,000 ms into 90 s leaves 30 s, so "30 secs left".
     * Either value null gives the empty string.
     */
    fun timeLeftText(currentPos: Long?, totalPos: Long?): String? {
        if (currentPos != null && totalPos != null) {
            logdExt("===startpos" + currentPos)
            logdExt("===totalpos" + totalPos)
            val remain = totalPos - (currentPos / 1000)

            // Whole minutes only: 119 remaining seconds give "1 mins left", and seconds are shown
            // only when under one minute remains.
            val minutes = remain / 60
            val seconds = remain % 60
            if (minutes > 0) {
                return "$minutes mins left"
            } else {
                return "$seconds secs left"
            }
        }
        return ""
    }

    fun extractUrlFromJson(json: String): String? {
        val urlPattern = Regex("https://[^\"\\\\]+")
        // Because a backslash ends the match, a URL written with JSON-escaped slashes is cut at
        // its first escape.
        val matchResult = urlPattern.find(json)

        return matchResult?.value?.let {
            URLDecoder.decode(it, "UTF-8")
        }
    }

    /**
     * Compares an Int id against a single fixed value; the other magazine lookups in this class
     * take ids as Strings.
     */
    fun isDiwaliMagazine(magazineID: Int): Boolean {
        return (magazineID == 47048)
    }

    /**
     * Returns the list stored under ad_settings, or a new empty list when the key is empty.
     * Malformed JSON throws from Gson, and the literal JSON null gives null.
     */
    fun getAdSettings(context: Context): ArrayList<AdSettings>? {
        val adSettings: String = getStringPref(context, "ad_settings")
        if (!TextUtils.isEmpty(adSettings)) {
            val listType: Type = object : TypeToken<ArrayList<AdSettings>>() {}.type
            return Gson().fromJson(adSettings, listType)
        } else {
            return ArrayList()
        }
    }

    /**
     * Opens the system share chooser with the story headline as subject and text made of the
     * intro, the link and, when stored, the app download link. It also notifies the content-share
     * analytics service first. Any exception is printed and nothing is shown.
     */
    fun shareStory(story: Story, context: Context?, baseUrl: String?) {
        try {
            logdExt("====shareToAll")
            val base_url = context?.resources?.getString(R.string.base_url).toString()
            val shareIntent = Intent(Intent.ACTION_SEND)
            val intro: String = story.subHeadLine ?: story.headline
            // Unlike storyShareUrl, a null baseUrl keeps the story URL here; only a present
            // baseUrl and at least five path segments switch to the fixed prefix plus baseUrl and
            // the first five segments.
            var link: String? = if (story.storyUrl == null) {
                base_url + story.slug
            } else {
                var storyUrl: String = story.storyUrl
                if (baseUrl != null) {
                    val pathSegments = Uri.parse(story.storyUrl).pathSegments
                    if (pathSegments.size >= 5) {
                        storyUrl = "https://www.newsportal.example/audio-book/" + baseUrl + "/" + pathSegments[0] + "/" + pathSegments[1] + "/" + pathSegments[2] + "/" + pathSegments[3] + "/" + pathSegments[4]
                    }
                }
                storyUrl
            }

            // With a null context get_url is null, so the shorter text is built; the share itself
            // also does nothing because startActivity is called through the null-safe operator.
            val get_url = context?.let {
                getStringPref(
                    it,
                    "APP_DOWNLOAD_LINK_TO_SHARE"
                )
            }



            shareIntent.type = "text/plain"
            // Subject on Gmail Compose Mail Option
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, story.headline)
            // Texts are separated by a blank line when the download link is present and by a
            // single newline when it is not.
            if (get_url != null && get_url.length > 0) {
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "$intro \n\n$link \n\n$get_url"
                )

            } else {
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "$intro \n$link"
                )

            }

            //Share to Analytics
            QuintypeAnalyticsService.getInstance()?.notifyContentShare(story, "Share via")

            context?.startActivity(
                Intent.createChooser(
                    shareIntent,
                    "Share via"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds a Base64 text from the six-character chunks produced by splitIntoChunks, decodes it
     * as UTF-8 and strips trailing whitespace. An unset key decodes to the empty string.
     */
    fun youtubeApiKey(context: Context): String {
        val youtubeKeyStr: List<String> = splitIntoChunks(getStringPref(context, "youtube_api_key"))

        // Six-character chunks carry two padding characters at the end
        val youtubeKeyText = StringBuilder()
        for (property in youtubeKeyStr) {
            // Example: a 14-character stored value splits into 6, 6 and 2 characters; the full
            // chunks keep 4 each and the short tail is kept whole, giving 10 characters.
            if (property.length == 6) {
                val decodedValue = property.substring(0, 4)
                youtubeKeyText.append(decodedValue)
            } else {
                youtubeKeyText.append(property)
            }
        }
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch.
        val youtubeKeyDecoded: String =
            String(Base64.decode(youtubeKeyText.toString(), Base64.DEFAULT), StandardCharsets.UTF_8)

        return youtubeKeyDecoded.trimEnd()
    }

    // Decodes a hex string, two hex digits per character
    fun hexToString(hex: String): String {
        val output = StringBuilder()
        var index = 0
        // Each pair is parsed as base 16 and appended as one char. An odd length throws
        // StringIndexOutOfBoundsException on the last pair, and non-hex digits throw
        // NumberFormatException.
        while (index < hex.length) {
            val next = index + 2
            output.append(Integer.parseInt(hex.substring(index, next), 16).toChar())
            index = next
        }
        return output.toString()
    }

    // Contributor roles that are not shown with the story
    fun shouldShowContributor(role: String?): Boolean {
        try {
            // The match is exact and case-sensitive; a null role is not in the list, so it returns
            // true.
            if (listOf(
                    "Proof Reader", "Moderated by", "Channel Manager", "Publisher",
                    "Digital Publisher", "Layout Artist", "Ideation", "Sub Editor"
                ).contains(role)
            ) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Opens the URI in a custom tab with the primary color toolbar, pinned to the package
     * com.android.chrome. If that package cannot handle it, the exception is swallowed and nothing
     * opens.
     */
    fun openCustomTab(context: Context, uri: Uri) {
        try {
            val customTabBuilder = CustomTabsIntent.Builder()
            customTabBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            val customTabsIntent = customTabBuilder.build()
            customTabsIntent.intent.setPackage("com.android.chrome")
            customTabsIntent.launchUrl(context, uri)
        } catch (e: Exception) {
        }
    }

    /**
     * Alias of openCustomTab, so both names share the same package pinning and silent failure.
     */
    fun openInChromeTab(context: Context, uri: Uri) = openCustomTab(context, uri)

    /**
     * Alias of currentYearMonth, so the month here is also 1-based.
     */
    fun getCurrentYearMonth(): Pair<Int, Int> = currentYearMonth()

    fun maskUserIdentifier(identifier: String): String {
        val at = identifier.indexOf('@')
        if (at > 0) {
            val shown = minOf(2, at)
            return identifier.substring(0, shown) + "*".repeat(at - shown) + identifier.substring(at)
        }
        val shown = minOf(4, identifier.length)
        return "*".repeat(identifier.length - shown) + identifier.substring(identifier.length - shown)
    }

    /**
     * Replaces everything after the last dot with .enc: a/b/c.mp3 becomes a/b/c.enc, and a string
     * with no dot keeps all of it and gains .enc.
     */
    fun encFileName(url: String?): String? {
        return url?.substringBeforeLast(".") + ".enc"

    }

    /**
     * The zone passed to Calendar does not change getTimeInMillis, so the value is plain seconds
     * since the epoch. Its decimal digits are Base64-encoded with NO_WRAP, so no trailing newline
     * is added.
     */
    fun epochBase64(): String {
        // Current IST timestamp in seconds
        val timestampSeconds = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).getTimeInMillis() / 1000
        logdExt("epoch : $timestampSeconds")
        return Base64.encodeToString(timestampSeconds.toString().toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Builds the shared ping payload for a login event, reports the event to the AnalyticsTracker
     * when an Activity is given, and posts the payload through AccountService.pingEvent when the
     * stored ping config allows it. A null activity leaves the config unread, so nothing is
     * posted; any exception is only logged.
     */
    fun trackLoginEvent(activity: Activity?, eventName: String, status: String, mode: String) {
        try {
            val ip = activity?.let { getStringPref(it, "pulbic_ip_address") }
            val rfmScore = activity?.let { getStringPref(it, "user_rfm_score") }
            var rfmJson = JsonObject()
            if (!rfmScore.isNullOrEmpty())
                // A stored RFM score must be a JSON object; anything else throws from Gson and the
                // whole event is dropped by the catch below.
                rfmJson = Gson().fromJson(rfmScore, JsonObject::class.java)

            //eventJson
            val eventJson = JsonObject()
            val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            eventJson.addProperty("timestamp", c.getTimeInMillis())
            val attributesJson = JsonObject()
            val properties: MutableMap<String, Any> = HashMap()
            // Any event name containing anounment is attributed to the home page; every other
            // event is attributed to the login page.
            if (eventName.contains("anounment")) {
                attributesJson.addProperty("pageTitle", "HomeFragment")
            } else {
                attributesJson.addProperty("pageTitle", "Login page")
            }
            attributesJson.addProperty("PagePath", "")
            attributesJson.addProperty("source", "app")
            attributesJson.addProperty("domain", "androidapp")
            attributesJson.addProperty("UtmSource", "newsportal_androidapp")
            if (status.isNotEmpty()) {
                attributesJson.addProperty("status", status)
                properties["status"] = status
            }
            if (mode.isNotEmpty()) {
                attributesJson.addProperty("mode", mode)
                properties["mode"] = mode
            }
            // installationDetails must already be set; a null here throws NullPointerException,
            // which the catch below turns into a log line.
            attributesJson.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
            eventJson.addProperty("type", eventName)
            eventJson.add("eventattribute", attributesJson)

            // The tracker receives only status and mode, and only when they are non-empty; the
            // richer JSON goes solely to the ping endpoint.
            if (activity != null) {
                AnalyticsTracker.getInstance().trackEvent(activity, TrackingSource.EVENT, eventName, properties)
            }

            //DeviceInfo
            val customerJson1 = JsonObject()
            customerJson1.addProperty("devicetype", "mobile")
            customerJson1.addProperty("CookieID", activity?.let { AppConstants.getAndroidId(it) })
            customerJson1.addProperty("AppVersion", "5.6.4.3")
            customerJson1.addProperty("AppId", "com.garvefen")
            customerJson1.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            customerJson1.addProperty("lpId", "")
            customerJson1.addProperty("ip", ip)
            customerJson1.addProperty("city", "")
            customerJson1.addProperty("country", Locale.getDefault().country)
            customerJson1.addProperty("SessionID", activity?.let { getStringPref(it, "app_session_id") })
            customerJson1.add("rfm", rfmJson)

            val userJson = JsonObject()
            var userID = ""
            if (GarveFen.instance.isUserLoggedIn) {
                userID = RequestParams.userDetail.userId!!
                userJson.addProperty("userId", RequestParams.userDetail.userId)
                userJson.addProperty("username", RequestParams.userDetail.username)
                userJson.addProperty("userType", RequestParams.userDetail.userType)
                userJson.addProperty("userEmail", RequestParams.userDetail.userEmail)
                userJson.addProperty("userJoinDate", RequestParams.userDetail.userJoinDate)
            } else {
                userJson.addProperty("userId", "")
                userJson.addProperty("username", "")
                userJson.addProperty("userType", "")
                userJson.addProperty("userEmail", "")
                userJson.addProperty("userJoinDate", "")
            }
            userJson.addProperty("lpId", "")
            userJson.addProperty("ip", ip)
            userJson.addProperty("city", "")

            userJson.addProperty("country", Locale.getDefault().country)

            val deviceJson = JsonObject()
            deviceJson.addProperty("cookie", activity?.let { AppConstants.getAndroidId(it) })
            deviceJson.add("customer", userJson)

            // Payload shape is data, holding user (cookie plus customer details), event
            // (timestamp, type, eventattribute) and device (device, app, IP and RFM fields). The
            // name deviceJson holds the user part and customerJson1 the device part.
            val userCookieJson = JsonObject()
            userCookieJson.add("user", deviceJson)
            userCookieJson.add("event", eventJson)
            userCookieJson.add("device", customerJson1)

            val analyticsDataJson = JsonObject()
            analyticsDataJson.add("data", userCookieJson)

            val analyticsConstant = activity?.let { getStringPref(it, "vikatan_ping_base_url") }

            var ping: String = ""
            var baseURL: String = ""

            // The ping config is a stored JSON object with ping and base_url keys. A missing key
            // makes get return null, the !! throws, and the event is logged instead of sent.
            if (!TextUtils.isEmpty(analyticsConstant)) {
                val listType: Type = object : TypeToken<JsonObject>() {}.type
                val jsonObject: JsonObject? = Gson().fromJson(analyticsConstant, listType)
                if (jsonObject != null) {
                    ping = jsonObject.get("ping")!!.asString
                    baseURL = jsonObject.get("base_url")!!.asString
                }
            }

            // Posting happens only when ping is exactly "Y" and base_url is non-empty; success and
            // error callbacks are empty, so failures leave no trace.
            if (ping == "Y" && baseURL.isNotEmpty()) {

                AccountService().pingEvent(userID, analyticsDataJson, baseURL)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        } catch (e: NullPointerException) {
            logdExt("===" + e)
        } catch (e: Exception) {
            logdExt("===" + e)
        }
    }

    /**
     * Same payload and ping rules as trackLoginEvent, with a url or a referral source as the
     * attributes and the UTM query parameters of a deep link attached as deeplinkinfo.
     */
    fun sendAnalyticsEvent(activity: Activity?, eventName: String, url: String, source: String, deepLinkFullURL: String) {
        try {
            val ip = activity?.let { getStringPref(it, "pulbic_ip_address") }
            val rfmScore = activity?.let { getStringPref(it, "user_rfm_score") }
            var rfmJson = JsonObject()
            if (!rfmScore.isNullOrEmpty())
                rfmJson = Gson().fromJson(rfmScore, JsonObject::class.java)

            //eventJson
            val eventJson = JsonObject()
            val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            eventJson.addProperty("timestamp", c.getTimeInMillis())
            val attributesJson = JsonObject()

            val properties: MutableMap<String, Any> = HashMap()
            attributesJson.addProperty("PagePath", "")
            attributesJson.addProperty("source", "app")
            attributesJson.addProperty("domain", "androidapp")
            attributesJson.addProperty("UtmSource", "newsportal_androidapp")
            if (url.isNotEmpty()) {
                attributesJson.addProperty("pageTitle", "HomeFragment")
                attributesJson.addProperty("url", url)
                properties["url"] = url
            }
            // addProperty replaces an existing key, so when both url and source are given
            // pageTitle ends up as MainActivity.
            if (source.isNotEmpty()) {
                attributesJson.addProperty("pageTitle", "MainActivity")
                attributesJson.addProperty("refsource", source)
                properties["refsource"] = source
            }
            attributesJson.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)
            eventJson.addProperty("type", eventName)
            eventJson.add("eventattribute", attributesJson)
            // Example: a deep link with utm_source=a and utm_medium=b yields deeplinkutm_source a
            // and deeplinkutm_medium b, and no campaign key; the full link is always stored as
            // deeplinkurl.
            if (deepLinkFullURL.isNotEmpty()) {
                val deeplinkinfoJson = JsonObject()

                val uri = Uri.parse(deepLinkFullURL)
                val utmSource = uri.getQueryParameter("utm_source")
                val utmMedium = uri.getQueryParameter("utm_medium")
                val utmCampaign = uri.getQueryParameter("utm_campaign")

                deeplinkinfoJson.addProperty("deeplinkurl", deepLinkFullURL)
                if (utmSource != null) {
                    deeplinkinfoJson.addProperty("deeplinkutm_source", utmSource)
                }
                if (utmMedium != null) {
                    deeplinkinfoJson.addProperty("deeplinkutm_medium", utmMedium)
                }
                if (utmCampaign != null) {
                    deeplinkinfoJson.addProperty("deeplinkutm_campaign", utmCampaign)
                }
                eventJson.add("deeplinkinfo", deeplinkinfoJson)
            }

            if (activity != null) {
                AnalyticsTracker.getInstance().trackEvent(activity, TrackingSource.EVENT, eventName, properties)
            }

            val customerJson1 = JsonObject()
            customerJson1.addProperty("devicetype", "mobile")
            customerJson1.addProperty("CookieID", activity?.let { AppConstants.getAndroidId(it) })
            customerJson1.addProperty("AppVersion", "5.6.4.3")
            customerJson1.addProperty("AppId", "com.garvefen")
            customerJson1.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            customerJson1.addProperty("lpId", "")
            customerJson1.addProperty("ip", ip)
            customerJson1.addProperty("city", "")
            customerJson1.addProperty("country", Locale.getDefault().country)
            customerJson1.addProperty("SessionID", activity?.let { getStringPref(it, "app_session_id") })
            customerJson1.add("rfm", rfmJson)
            val userJson = JsonObject()
            var userID = ""
            if (GarveFen.instance.isUserLoggedIn) {
                userID = RequestParams.userDetail.userId!!
                userJson.addProperty("userId", RequestParams.userDetail.userId)
                userJson.addProperty("username", RequestParams.userDetail.username)
                userJson.addProperty("userType", RequestParams.userDetail.userType)
                userJson.addProperty("userEmail", RequestParams.userDetail.userEmail)
                userJson.addProperty("userJoinDate", RequestParams.userDetail.userJoinDate)
            } else {
                userJson.addProperty("userId", "")
                userJson.addProperty("username", "")
                userJson.addProperty("userType", "")
                userJson.addProperty("userEmail", "")
                userJson.addProperty("userJoinDate", "")
            }
            userJson.addProperty("lpId", "")
            userJson.addProperty("ip", ip)
            userJson.addProperty("city", "")

            userJson.addProperty("country", Locale.getDefault().country)
            val deviceJson = JsonObject()
            deviceJson.addProperty("cookie", activity?.let { AppConstants.getAndroidId(it) })
            deviceJson.add("customer", userJson)
            val userCookieJson = JsonObject()
            userCookieJson.add("user", deviceJson)
            userCookieJson.add("event", eventJson)
            userCookieJson.add("device", customerJson1)
            val analyticsDataJson = JsonObject()
            analyticsDataJson.add("data", userCookieJson)
            val analyticsConstant = activity?.let { getStringPref(it, "vikatan_ping_base_url") }
            var ping: String = ""
            var baseURL: String = ""
            if (!TextUtils.isEmpty(analyticsConstant)) {
                val listType: Type = object : TypeToken<JsonObject>() {}.type
                val jsonObject: JsonObject? = Gson().fromJson(analyticsConstant, listType)
                if (jsonObject != null) {
                    ping = jsonObject.get("ping")!!.asString
                    baseURL = jsonObject.get("base_url")!!.asString
                }
            }
            if (ping == "Y" && baseURL.isNotEmpty()) {

                AccountService().pingEvent(userID, analyticsDataJson, baseURL)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        } catch (e: NullPointerException) {
            logdExt("===" + e)
        } catch (e: Exception) {
            logdExt("===" + e)
        }
    }

    /**
     * Packs the slug and title into the fragment arguments. The color is added only when non-empty
     * and the submenu list only when non-empty, so the fragment must treat a missing key as
     * absent.
     */
    fun createHomeFragment(slug: String, title: String, sectionColor: String?, submenuList: ArrayList<MenuItemModel>?): HomeFragment {
        val args = Bundle()
        args.putString("HomeFragment.ExtraSlug", slug)
        args.putString("PAGE_TITLE", title)
        if (!TextUtils.isEmpty(sectionColor)) {
            args.putString("SECTION_COLOR", sectionColor)
        }
        if (!submenuList.isNullOrEmpty()) {
            args.putSerializable("submenu_list", submenuList)
        }
        val fragment = CollectionFragment3()
        fragment.setArguments(args)
        return fragment
    }

    /**
     * Both branches return the month as 1 to 12 in the device's default time zone; the fallback
     * adds 1 because Calendar months start at 0.
     */
    fun currentYearMonth(): Pair<Int, Int> {
        val currentYear: Int
        val currentMonth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentDate = LocalDate.now()

            currentYear = currentDate.year
            currentMonth = currentDate.monthValue // January is 1, December is 12
        } else {
            val calendar = Calendar.getInstance()

            currentYear = calendar[Calendar.YEAR]
            currentMonth = calendar[Calendar.MONTH] + 1 // January is 0, December is 11
        }
        return Pair(currentYear, currentMonth)
    }

    /**
     * Builds the ping payload for audio-player events; it does not touch the AnalyticsTracker.
     * isPageView picks pingEventPageView over pingEvent. Every exception is swallowed without a
     * log, so a missing installationDetails or a bad config silently drops the event.
     */
    fun sendAudioPlayerEvent(
        mContext: Context, eventName: String, screenName: String, AudioBookID: String, AudioBookTitle: String, author: String,
        previousScreenName: String, AudioID: String, AudioTitle: String, uicomponent: String, section: String, subSection: String,
        duration: String, player: String, isPageView: Boolean, status: String, audioCollectionId: String, audioCollectionName: String,
        audioCollectionImageUrl: String, audioCollectionPrice: String
    ) {
        try {
            val ip = getStringPref(mContext, "pulbic_ip_address")
            val rfmScore = getStringPref(mContext, "user_rfm_score")
            var rfmJson = JsonObject()
            if (!rfmScore.isNullOrEmpty())
                rfmJson = Gson().fromJson(rfmScore, JsonObject::class.java)

            //eventJson
            val eventJson = JsonObject()

            val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            var timestamp = c.getTimeInMillis()

            eventJson.addProperty("timestamp", timestamp)

            //attributes
            val attributesJson = JsonObject()

            attributesJson.addProperty("pageTitle", "HomeFragment")
            attributesJson.addProperty("PagePath", "")
            attributesJson.addProperty("source", "app")
            attributesJson.addProperty("domain", "androidapp")
            attributesJson.addProperty("UtmSource", "newsportal_androidapp")

            attributesJson.addProperty("screenName", screenName)
            // Only non-empty fields become attributes, so receivers must accept absent keys;
            // duration is sent as a string here, whereas trackAudioScreenAndEvent sends it as a
            // number.
            if (!AudioBookID.isEmpty())
                attributesJson.addProperty("AudioBookID", AudioBookID)
            if (!AudioBookTitle.isEmpty())
                attributesJson.addProperty("AudioBookTitle", AudioBookTitle)
            if (!author.isEmpty())
                attributesJson.addProperty("author", author)
            if (!previousScreenName.isEmpty())
                attributesJson.addProperty("previousScreenName", previousScreenName)
            if (!AudioID.isEmpty())
                attributesJson.addProperty("AudioID", AudioID)
            if (!AudioTitle.isEmpty())
                attributesJson.addProperty("AudioTitle", AudioTitle)
            if (!uicomponent.isEmpty())
                attributesJson.addProperty("uicomponent", uicomponent)
            if (!section.isEmpty())
                attributesJson.addProperty("section", section)
            if (!subSection.isEmpty())
                attributesJson.addProperty("subSection", subSection)
            if (!duration.isEmpty())
                attributesJson.addProperty("duration", duration)
            if (!player.isEmpty())
                attributesJson.addProperty("player", player)
            if (!status.isEmpty())
                attributesJson.addProperty("status", status)
            if (!audioCollectionId.isEmpty())
                attributesJson.addProperty("audioCollectionId", audioCollectionId)
            if (!audioCollectionName.isEmpty())
                attributesJson.addProperty("audioCollectionName", audioCollectionName)
            if (!audioCollectionImageUrl.isEmpty())
                attributesJson.addProperty("audioCollectionImageUrl", audioCollectionImageUrl)
            if (!audioCollectionPrice.isEmpty())
                attributesJson.addProperty("audioCollectionPrice", audioCollectionPrice)

            attributesJson.addProperty("UtmCampaign", RequestParams.installationDetails!!.appVersionName)


            eventJson.add("eventattribute", attributesJson)
            eventJson.addProperty("type", eventName)


            //DeviceInfo
            val customerJson1 = JsonObject()

            customerJson1.addProperty("devicetype", "mobile")
            customerJson1.addProperty("CookieID", AppConstants.getAndroidId(mContext))
            customerJson1.addProperty("AppVersion", "5.6.4.3")
            customerJson1.addProperty("AppId", "com.garvefen")
            customerJson1.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            customerJson1.addProperty("lpId", "")
            customerJson1.addProperty("ip", ip)
            customerJson1.addProperty("city", "")

            customerJson1.addProperty("country", Locale.getDefault().country)
            customerJson1.addProperty("SessionID", getStringPref(mContext, "app_session_id"))

            //rfmScore
            customerJson1.add("rfm", rfmJson)



            val userJson = JsonObject()
            var userID = ""
            if (GarveFen.instance.isUserLoggedIn) {
                userID = RequestParams.userDetail.userId!!
                userJson.addProperty("userId", RequestParams.userDetail.userId)
                userJson.addProperty("username", RequestParams.userDetail.username)
                userJson.addProperty("userType", RequestParams.userDetail.userType)
                userJson.addProperty("userEmail", RequestParams.userDetail.userEmail)
                userJson.addProperty("userJoinDate", RequestParams.userDetail.userJoinDate)
            } else {
                userJson.addProperty("userId", "")
                userJson.addProperty("username", "")
                userJson.addProperty("userType", "")
                userJson.addProperty("userEmail", "")
                userJson.addProperty("userJoinDate", "")
            }

            userJson.addProperty("lpId", "")
            userJson.addProperty("ip", ip)
            userJson.addProperty("city", "")

            userJson.addProperty("country", Locale.getDefault().country)

            val deviceJson = JsonObject()
            deviceJson.addProperty("cookie", AppConstants.getAndroidId(mContext))
            deviceJson.add("customer", userJson)

            val userCookieJson = JsonObject()
            userCookieJson.add("user", deviceJson)
            userCookieJson.add("event", eventJson)
            userCookieJson.add("device", customerJson1)

            val analyticsDataJson = JsonObject()
            analyticsDataJson.add("data", userCookieJson)

            val analyticsConstant = getStringPref(mContext, "vikatan_ping_base_url")

            var ping: String = ""
            var baseURL: String = ""

            if (!TextUtils.isEmpty(analyticsConstant)) {
                val listType: Type = object : TypeToken<JsonObject>() {}.type
                val jsonObject: JsonObject? = Gson().fromJson(analyticsConstant, listType)
                if (jsonObject != null) {
                    ping = jsonObject.get("ping")!!.asString
                    baseURL = jsonObject.get("base_url")!!.asString
                }
            }

            // Same gate as the other senders: ping must be "Y" and base_url non-empty before
            // either endpoint is called.
            if (ping == "Y" && baseURL.isNotEmpty()) {
                if (isPageView) {
                    AccountService().pingEventPageView(userID, analyticsDataJson, baseURL)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { })
                } else {
                    AccountService().pingEvent(userID, analyticsDataJson, baseURL)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { })
                }
            }
        } catch (e: Exception) {
        }

    }

    fun getBandwithdWidth(): ConnectionQuality {
        /*
        * Current bandwidth quality as measured by the connection class manager.
        * This helps to determine the type of media to show based on the connection quality.
        * */
        return ConnectionClassManager.getInstance().currentBandwidthQuality
    }

    /**
     * Requests a review flow asynchronously and, on success, launches it on the given activity; a
     * null activity makes every step a no-op. The outcome of the launched flow is ignored.
     */
    fun showInAppReview(activity: Activity?) {
        logdExt("showInAppReviewPopup")
        val manager: ReviewManager? = if (activity != null) ReviewManagerFactory.create(activity) else null
        val request = manager?.requestReviewFlow()
        request?.addOnCompleteListener { request ->
            if (request.isSuccessful) {

                // We got the ReviewInfo object
                val reviewInfo = request.result
                val flow = if (activity != null && manager != null) {
                    manager.launchReviewFlow(activity, reviewInfo!!)
                } else {
                    null
                }
                flow?.addOnCompleteListener { _ ->
                }

                logdExt("showInAppReviewPopup-isSuccessful")

            } else {
                // There was some problem, log the error code.
                logdExt("showInAppReviewPopup-fail")
                val exception = request.exception
                // Only a ReviewException carries an error code; any other failure logs 9999 in its
                // place.
                logdExt("reviewErrorCode : " + (if (exception is ReviewException) exception.errorCode else 9999))
            }
        }
    }

    // Maps a contributor role slug to its icon
    fun contributorIcon(contributorType: String?, storyType: String?): Int {
        // String?.equals matches exactly and case-sensitively, and a null type matches nothing, so
        // it falls through to the author icon at the end; storyType is not consulted.
        if (contributorType.equals("author")) {
            return R.drawable.ic_contributor_author_black
        }
        if (contributorType.equals("anchor")) {
            return R.drawable.ic_contributor_anchor_black
        }
        if (contributorType.equals("art-director")) {
            return R.drawable.ic_contributor_art_director_black
        }
        if (contributorType.equals("cartoonist")) {
            return R.drawable.ic_contributor_cartoonist_black
        }
        if (contributorType.equals("creative-director")) {
            return R.drawable.ic_contributor_creative_director_black
        }
        if (contributorType.equals("edited-by")) {
            return R.drawable.ic_contributor_editor_black
        }
        if (contributorType.equals("food-stylist")) {
            return R.drawable.ic_contributor_food_stylist_black
        }
        if (contributorType.equals("illustrator")) {
            return R.drawable.ic_contributor_illustator_black
        }
        if (contributorType.equals("illustrator-1")) {
            return R.drawable.ic_contributor_illustator_one_black
        }
        if (contributorType.equals("infographer")) {
            return R.drawable.ic_contributor_info_grapher_black
        }
        if (contributorType.equals("photographer")) {
            return R.drawable.ic_contributor_photographer_black
        }
        if (contributorType.equals("producer")) {
            return R.drawable.ic_contributor_producer_black
        }
        if (contributorType.equals("published-by")) {
            return R.drawable.ic_contributor_published_by_black
        }
        if (contributorType.equals("script-writer")) {
            return R.drawable.ic_contributor_script_writer_black
        }
        if (contributorType.equals("stylist")) {
            return R.drawable.ic_contributor_stylist_black
        }
        if (contributorType.equals("videographer")) {
            return R.drawable.ic_contributor_videographer_black
        }
        if (contributorType.equals("video-editor")) {
            return R.drawable.ic_contributor_video_editor_black
        }
        if (contributorType.equals("brandconnect")) {
            return R.drawable.ic_brandconnect
        }
        if (contributorType.equals("advertorial")) {
            return R.drawable.ic_advertorial
        }
        if (contributorType.equals("exclusivedeals")) {
            return R.drawable.ic_exclusivedeals
        }
        if (contributorType.equals("sponsored")) {
            return R.drawable.ic_sponsored
        }
        if (contributorType.equals("vikatanconnect")) {
            return R.drawable.ic_brandconnect
        }
        return R.drawable.ic_contributor_author_black
    }

    // Maps a video section slug to its icon; photo albums and videos use a different set
    fun videoCategoryIcon(slug: String?, storyType: String?): Int {
        // Story types other than photo-album and video use this first table; unknown or null slugs
        // get the generic video icon in both tables.
        if (storyType != "photo-album" && storyType != "video") {
            if (slug.equals("politics-video")) {
                return R.drawable.ic_politics
            }
            if (slug.equals("cinema-vikatan-videos")) {
                return R.drawable.ic_menu_cinema
            }
            if (slug.equals("aval-vikatan-videos")) {
                return R.drawable.ic_aval_vikatan
            }
            if (slug.equals("politics-videos")) {
                return R.drawable.ic_menu_viakan_tv
            }
            if (slug.equals("pasumai-vikatan-videos")) {
                return R.drawable.ic_menu_environment
            }
            if (slug.equals("sakthi-vikatan-videos")) {
                return R.drawable.ic_menu_spiritual
            }
            if (slug.equals("nanayam-vikatan-videos")) {
                return R.drawable.ic_menu_business
            }
            if (slug.equals("motor-vikatan-videos")) {
                return R.drawable.ic_menu_automobile
            }
            if (slug.equals("lifestyle-videos")) {
                return R.drawable.ic_menu_lifestyle
            }
            if (slug.equals("say-swag-videos")) {
                return R.drawable.ic_menu_health
            }
            if (slug.equals("coronavirus-videos")) {
                return R.drawable.ic_video_category
            }
            if (slug.equals("stay-home-videos")) {
                return R.drawable.ic_video_category
            }
            return R.drawable.ic_video_category
        }
        // Photo albums and videos differ from the first table only for politics-video, which gets
        // the generic video icon, and the aval slug, which gets the magazine icon.
        if (slug.equals("politics-video")) {
            return R.drawable.ic_video_category
        }
        if (slug.equals("cinema-vikatan-videos")) {
            return R.drawable.ic_menu_cinema
        }
        if (slug.equals("aval-vikatan-videos")) {
            return R.drawable.ic_menu_magazine
        }
        if (slug.equals("politics-videos")) {
            return R.drawable.ic_menu_viakan_tv
        }
        if (slug.equals("pasumai-vikatan-videos")) {
            return R.drawable.ic_menu_environment
        }
        if (slug.equals("sakthi-vikatan-videos")) {
            return R.drawable.ic_menu_spiritual
        }
        if (slug.equals("nanayam-vikatan-videos")) {
            return R.drawable.ic_menu_business
        }
        if (slug.equals("motor-vikatan-videos")) {
            return R.drawable.ic_menu_automobile
        }
        if (slug.equals("lifestyle-videos")) {
            return R.drawable.ic_menu_lifestyle
        }
        if (slug.equals("say-swag-videos")) {
            return R.drawable.ic_menu_health
        }
        if (slug.equals("coronavirus-videos")) {
            return R.drawable.ic_video_category
        }
        if (slug.equals("stay-home-videos")) {
            return R.drawable.ic_video_category
        }
        return R.drawable.ic_video_category
    }

    companion object {

        /**
         * Decodes with Base64.DEFAULT and builds the String with the platform default charset,
         * UTF-8 on Android; invalid input throws IllegalArgumentException.
         */
        fun decodeBase64(emddedUrl: String): String {
            val decodedBytes: ByteArray = Base64.decode(emddedUrl, Base64.DEFAULT)
            return String(decodedBytes)
        }

        /**
         * Uses the device's default zone and locale; a non-numeric millis string throws
         * NumberFormatException.
         */
        fun formatTimestamp(millis: String): String {
            val sdf = SimpleDateFormat("dd MMM,yyyy hh:mm a")
            return sdf.format(Date(millis.toLong()))

        }

        /**
         * Always prints in the Asia/Kolkata zone whatever the device zone is, with the default
         * locale for month names; timeAgo and timeAgoShort rely on this for their full dates.
         */
        fun formatDateWithPattern(dateFormat: String, timestampMillis: Long): String {
            val sdf = SimpleDateFormat(dateFormat)
            sdf.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestampMillis
            return sdf.format(calendar.time)
        }

        /**
         * Mirrors getSectionName but returns the collection slug; the first section with a
         * matching id ends the search even when it has no slug.
         */
        fun getSectionCollectionSlug(context: Context, sectionID: String): String? {
            val storedValue: String = getStringPref(context, "SP_SECTIONS")
            val listType: Type = object : TypeToken<ArrayList<SectionMeta>>() {}.type
            val gson = Gson()
            val yourclassList: List<SectionMeta>? = gson.fromJson(storedValue, listType)
            var slug: String? = null
            if (yourclassList != null) {
                // Only the first section with a matching id is used
                for (sectionMeta in yourclassList) {
                    if (sectionID == sectionMeta.id) {
                        if (sectionMeta.collectionMeta?.slug != null) {
                            slug = sectionMeta.collectionMeta?.slug!!
                        }
                        break
                    }
                }
            }
            return slug
        }

        /**
         * Prints the current device-zone time with a dot separator, for example 03.07 PM.
         */
        fun currentTimeText(): String {
            val date = Date()
            val sdf = SimpleDateFormat("hh.mm aa", Locale.getDefault())
            return sdf.format(date)
        }

        /**
         * Scales each channel by 0.9 with truncation, so 200 becomes 180; Color.rgb sets alpha to
         * fully opaque, so any transparency in the input is lost.
         */
        fun darkenColor(color: Int): Int {
            val factor = 0.9
            val red: Int = (Color.red(color) * factor).toInt()
            val green: Int = (Color.green(color) * factor).toInt()
            val blue: Int = (Color.blue(color) * factor).toInt()
            return Color.rgb(red, green, blue)
        }

        /**
         * Returns the width in pixels of the default display as reported by Display.getSize.
         */
        fun screenWidth(contetxt: Context?): Int {
            val windowManager = contetxt?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x
        }

        fun getScreenWidth(context: Context?): Int = screenWidth(context)

        // Shorter names callers use for the preference helpers and the image loader below.
        fun getPreference(mContext: Context, mSharedPreferencesKey: String): String = getStringPref(mContext, mSharedPreferencesKey)

        fun getBooleanPreference(mContext: Context, mSharedPreferencesKey: String, defaultValue: Boolean): Boolean =
            getBooleanPref(mContext, mSharedPreferencesKey, defaultValue)

        fun savePreference(mContext: Context, mSharedPreferencesKey: String, mSharedPreferencesValue: String) =
            putStringPref(mContext, mSharedPreferencesKey, mSharedPreferencesValue)

        fun loadImage(imageLoader: ImageUrlBuilder2, imageSourceDataModel: ImageSourceDataModel, imageView: SimpleDraweeView) =
            loadCollectionImage(imageLoader, imageSourceDataModel, imageView)

        /**
         * Reads from the default SharedPreferences, the same store the put*Pref helpers write to.
         */
        fun getBooleanPref(mContext: Context, mSharedPreferencesKey: String, defaultValue: Boolean): Boolean =
            PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mSharedPreferencesKey, defaultValue)

        /**
         * Returns defaultValue when the key is absent; a key stored with a different type makes
         * SharedPreferences throw ClassCastException.
         */
        fun getLongPref(mContext: Context, mSharedPreferencesKey: String, defaultValue: Long): Long =
            PreferenceManager.getDefaultSharedPreferences(mContext)
                .getLong(mSharedPreferencesKey, defaultValue)

        /**
         * Passes "" as the default, so a missing key reads as the empty string; every date gate
         * and JSON reader in this class treats that as not set.
         */
        fun getStringPref(mContext: Context, mSharedPreferencesKey: String): String =
            PreferenceManager.getDefaultSharedPreferences(mContext).getString(mSharedPreferencesKey, "")!!

        fun setVisibility(view: TextView, visibility: Int) {
            view.visibility = visibility
        }

        fun showView(view: android.view.View, visibility: Int) {
            view.visibility = visibility
        }

        /**
         * Weights the channels with the Rec. 709 luma coefficients and calls anything under 150
         * dark. Example: pure red gives about 54, so dark; white gives 255, so not dark.
         */
        fun isDarkColor(color: Int): Boolean {
            val red: Int = Color.red(color)
            val green: Int = Color.green(color)
            val blue: Int = Color.blue(color)
            val luminance = (0.2126 * red + 0.7152 * green + 0.0722 * blue).toInt()
            return luminance < 150
        }

        /**
         * Trims the source first; from API 24 compact mode is used, older devices use the
         * single-argument overload.
         */
        fun fromHtml(mSource: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(mSource.trim(), Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(mSource.trim())
            }
        }

        /**
         * Sets the image URI produced by the builder; buildUrl is called twice, once for the log
         * line and once for the view.
         */
        fun loadCollectionImage(
            collectionItemImageLoader: ImageUrlBuilder2,
            imageSourceDataModel: ImageSourceDataModel, imageView: SimpleDraweeView
        ) {
            // In practice this applies when metaData or its focusPoints are null: such images use
            // focus crop anchored at the top-left corner, while images with focus points keep the
            // view's existing scale settings.
            if (imageSourceDataModel.metaData?.focusPoints == null && imageSourceDataModel.metaData?.focusPoints?.size != 2) {
                imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
                val defaultPoint = PointF(0.0f, 0.0f)
                imageView.hierarchy.setActualImageFocusPoint(defaultPoint)
            }
            logdExt("ImageURI " + collectionItemImageLoader.buildUrl(imageSourceDataModel))
            imageView.setImageURI(
                collectionItemImageLoader.buildUrl(
                    imageSourceDataModel
                )
            )
        }

        /**
         * Only USD gets its own symbol; INR, any other code and null all get the rupee symbol.
         */
        fun currencySymbol(resources: Resources, currencycode: String?): String {
            return if (currencycode == "USD") {
                resources.getString(R.string.symbol_usd)
            } else if (currencycode == "INR") {
                resources.getString(R.string.symbol_inr)
            } else {
                resources.getString(R.string.symbol_inr)
            }
        }

        /**
         * commit writes synchronously on the calling thread, so a read right after sees the value;
         * its success result is ignored.
         */
        fun putBooleanPref(mContext: Context, mSharedPreferencesKey: String, mSharedPreferencesValue: Boolean) {
            val editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            editor.putBoolean(mSharedPreferencesKey, mSharedPreferencesValue)
            editor.commit()
        }

        fun putLongPref(mContext: Context, mSharedPreferencesKey: String, mSharedPreferencesValue: Long) {
            val editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            editor.putLong(mSharedPreferencesKey, mSharedPreferencesValue)
            editor.commit()
        }

        /**
         * Synchronous commit, like the other put helpers: the date gates in this class read the
         * stored value back immediately, and they depend on it.
         */
        fun putStringPref(mContext: Context, mSharedPreferencesKey: String, mSharedPreferencesValue: String) {
            val editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            editor.putString(mSharedPreferencesKey, mSharedPreferencesValue)
            editor.commit()

        }

        fun showToast(toast: String, context: Context) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()

        }

        /**
         * Parses the response into a JSON tree and maps it onto GreetingsModel; malformed JSON
         * throws from the parser.
         */
        fun parseGreeting(response: String?): GreetingsModel {
            val json = JsonParser().parse(response)
            return Gson().fromJson(json, GreetingsModel::class.java)
        }


        /**
         * Records one screen view three ways, in order: a screen hit, a Page View event carrying
         * PageTitle, and an entry queued with the previous screen name.
         */
        fun trackScreenView(activity: Activity, title: String, previousScreenName: String) {
            val properties: MutableMap<String, Any> = HashMap()
            val analyticsTracker = AnalyticsTracker.getInstance()
            analyticsTracker.trackEvent(activity, TrackingSource.SCREEN, title, properties)

            val defaultValue: MutableMap<String, Any> = HashMap()
            defaultValue["PageTitle"] = title

            analyticsTracker.trackEvent(activity, TrackingSource.EVENT, "Page View", defaultValue)
            analyticsTracker.enqueuePageView(title, previousScreenName)
        }

    }

}

/**
 * Article text sizes; the constant's name is what is stored under "font_style".
 */
enum class FontSize {
    /**
     * ExtraLarge is what getFontStyle returns when nothing is stored, and setFontSize accepts only
     * these exact, case-sensitive names.
     */
    Small, Medium, Large, ExtraLarge
}
