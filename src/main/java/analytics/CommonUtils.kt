package analytics

import android.app.Activity
import android.content.Context
import app.dialogs.ImageUrlBuilder2
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.vikatan.photoeditor.GreetingsModel
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Locale

/**
 * Helpers for the screens that use this name; they share the default preferences and analytics
 * with [AppUtils].
 */
object CommonUtils {

    fun loadCollectionImage(
        imageLoader: ImageUrlBuilder2,
        imageSourceDataModel: ImageSourceDataModel,
        imageView: SimpleDraweeView
    ) = AppUtils.loadCollectionImage(imageLoader, imageSourceDataModel, imageView)

    /** The stored string, or "" when none is stored. */
    fun getStringPref(context: Context, key: String): String = AppUtils.getStringPref(context, key)

    fun parseGreeting(response: String?): GreetingsModel = AppUtils.parseGreeting(response)

    fun showToast(message: String, context: Context) = AppUtils.showToast(message, context)

    fun trackScreen(activity: Activity, title: String, previousScreenName: String) =
        AppUtils.trackScreenView(activity, title, previousScreenName)

    /**
     * The user's country name as stored under [key] (the app stores the name found from the
     * public IP, e.g. "India"). When nothing is stored yet, the English name of the device's
     * country is stored and returned.
     */
    fun fetchCountry(context: Context, key: String): String {
        val stored = AppUtils.getStringPref(context, key)
        if (stored.isNotEmpty()) return stored
        val country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH)
        if (country.isNotEmpty()) AppUtils.putStringPref(context, key, country)
        return country
    }
}
