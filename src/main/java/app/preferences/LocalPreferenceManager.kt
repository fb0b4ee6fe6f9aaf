/*
 * Persists app settings as strings in the default shared preferences of the given context. The
 * storage choice is kept in a separate "storagePref" file, and the remote config is read through
 * AppUtils. A companion holds one shared instance that getInstance(context) and its aliases create
 * on first use. migrateUserDetail moves legacy login keys into one JSON entry and deletes them, so
 * it only does work while a stored login flag is set.
 */
package app.preferences

import analytics.AppConstants
import analytics.AppUtils
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import app.models.EntityMappingResponse
import com.garvefen.vikatan.filemanager.StorageOption
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.google.gson.Gson

class LocalPreferenceManager : PreferenceStore {

    private var preferences: SharedPreferences
    private val context: Context

    constructor(context: Context) {
        this.context = context
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Returns an empty string when the key is absent; getPreference reads the same way.
     */
    override fun getString(key: String): String {
        return this.preferences.getString(key, "").toString()
    }

    override fun getStorageOption(): StorageOption {
        var storageOption = StorageOption.INTERNAL
        // The storage choice lives in its own "storagePref" file, not in the default preferences,
        // and setStorageOption writes this same key.
        val sharedPreference = context.getSharedPreferences("storagePref", Context.MODE_PRIVATE)
        val savedStorageOption = sharedPreference.getString(
            "selected_storage",
            storageOption.mStorageOption)
        // Any saved value other than INTERNAL's counts as EXTERNAL; with nothing saved, the
        // default equals INTERNAL's value and INTERNAL is returned.
        if (storageOption.mStorageOption != savedStorageOption) {
            storageOption = StorageOption.EXTERNAL
        }
        return storageOption
    }

    val storageOption: StorageOption
        /**
         * Renamed on the JVM so this getter does not clash with the getStorageOption() method
         * signature.
         */
        @JvmName("storageOptionValue") get() = getStorageOption()

    override fun setString(key: String, value: String) {
        this.preferences.edit().putString(key, value).apply()
    }

    override fun getPreference(key: String): String {
        return this.preferences.getString(key, "").toString()
    }

    override fun setPreference(key: String, value: String) {
        this.preferences.edit().putString(key, value).apply()
    }

    override fun getRemoteConfig(): EntityMappingResponse? {
        val entityMappingJson = AppUtils.getStringPref(context,
            "REMOTE_CONFIG_ENTITY_MAPPING")
        // isEmpty is true for both null and empty text, so the method returns null instead of
        // parsing.
        if (!TextUtils.isEmpty(entityMappingJson)) {
            return Gson().fromJson(entityMappingJson,
                EntityMappingResponse::class.java)
        }
        return null
    }

    fun migrateUserDetail(): UserDetail? {
        val userDetail = UserDetail()
        val isLoggedIn = this.preferences.getBoolean(AppConstants.loginStateKey, false)
        if (isLoggedIn) {
            userDetail.userName = this.getString(AppConstants.userNameKey)
            userDetail.password = this.getString(AppConstants.passwordKey)
            userDetail.emailId = this.getString(AppConstants.emailKey)
            userDetail.mobileNumber = this.getString(AppConstants.mobileKey)
            userDetail.userId = this.getString(AppConstants.userIdKey)
            if (userDetail.userId != null) {
                userDetail.vuid = AppConstants.buildKey(userDetail.userId)
            }
            // The JSON is saved before the legacy keys are removed, so the details are not lost;
            // removing the login flag makes later calls return null.
            val value = Gson().toJson(userDetail)
            this@LocalPreferenceManager.setString("SP_USER_DETAIL", value)
            this.preferences.edit().remove(AppConstants.userNameKey).apply()
            this.preferences.edit().remove(AppConstants.passwordKey).apply()
            this.preferences.edit().remove(AppConstants.emailKey).apply()
            this.preferences.edit().remove(AppConstants.mobileKey).apply()
            this.preferences.edit().remove(AppConstants.userIdKey).apply()
            this.preferences.edit().remove(AppConstants.loginStateKey).apply()
            return userDetail
        }
        return null
    }

    companion object {
        /**
         * Can be replaced or cleared through setInstance; the no-argument getInstance returns null
         * until one is set.
         */
        private var instance: LocalPreferenceManager? = null
        fun getInstance(): LocalPreferenceManager? {
            return instance
        }

        fun setInstance(localPreferenceManager: LocalPreferenceManager?) {
            instance = localPreferenceManager
        }

        /**
         * Synchronized so concurrent first calls create one instance; the first caller's context
         * is kept and later contexts are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): LocalPreferenceManager {
            if (getInstance() == null) {
                setInstance(LocalPreferenceManager(context))
            }
            return getInstance()!!
        }

        /**
         * get, forContext and create all delegate to getInstance(context).
         */
        operator fun get(context: Context): LocalPreferenceManager = getInstance(context)

        fun forContext(context: Context): LocalPreferenceManager = getInstance(context)

        fun create(context: Context): LocalPreferenceManager = getInstance(context)
    }

    /**
     * position indexes StorageOption.values(), so it must lie in 0 until values().size or the call
     * throws.
     */
    fun setStorageOption(position: Int) {
        context.getSharedPreferences("storagePref", Context.MODE_PRIVATE)
            .edit().putString("selected_storage", StorageOption.values()[position].mStorageOption)
            .apply()
    }

}
