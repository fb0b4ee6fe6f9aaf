/*
 * Declares string get and set by key, a storage option and an optional parsed remote config; the
 * extension property below exposes getStorageOption as a property.
 */
package app.preferences

import app.models.EntityMappingResponse
import com.garvefen.vikatan.filemanager.StorageOption

interface PreferenceStore {

    fun getString(key: String): String

    fun getStorageOption(): StorageOption

    abstract fun setString(key: String, value: String)

    fun getPreference(key: String): String

    fun setPreference(key: String, value: String)

    fun getRemoteConfig(): EntityMappingResponse?

}

/** Property form of [PreferenceStore.getStorageOption]. */
val PreferenceStore.storageOption: StorageOption
    get() = getStorageOption()
