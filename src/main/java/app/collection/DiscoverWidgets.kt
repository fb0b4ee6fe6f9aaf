/*
 * Models one discover widget read from JSON and gives it value equality over all six string
 * fields, with a matching hash and a readable string form.
 */
package app.collection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DiscoverWidgets {

    @SerializedName("bgColor_HexCode")
    @Expose
    val bgColorHexCode: String? = null

    @SerializedName("logoUrl")
    @Expose
    val logoUrl: String? = null

    @SerializedName("redirectUrl")
    @Expose
    val redirectUrl: String? = null

    @SerializedName("textColor_HexCode")
    @Expose
    val textColorHexCode: String? = null

    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("type")
    @Expose
    val type: String? = null

    /**
     * Each field is compared with Kotlin's null-aware !=, so two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiscoverWidgets) return false
        val discoverWidgets = other
        if (bgColorHexCode != discoverWidgets.bgColorHexCode) return false
        if (logoUrl != discoverWidgets.logoUrl) return false
        if (redirectUrl != discoverWidgets.redirectUrl) return false
        if (textColorHexCode != discoverWidgets.textColorHexCode) return false
        if (title != discoverWidgets.title) return false
        if (type != discoverWidgets.type) return false
        return true
    }

    override fun hashCode(): Int {
        // On a nullable String, hashCode() gives 0 for null, so a widget with every field null
        // hashes to 0. Each step multiplies the running result by 31 before adding the next
        // field's hash.
        var result = bgColorHexCode.hashCode()
        result = 31 * result + logoUrl.hashCode()
        result = 31 * result + redirectUrl.hashCode()
        result = 31 * result + textColorHexCode.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        // Uses the JSON key spellings for the two color fields.
        return "DiscoverWidgets(bgColor_HexCode=$bgColorHexCode, logoUrl=$logoUrl, redirectUrl=$redirectUrl, textColor_HexCode=$textColorHexCode, title=$title, type=$type)"
    }


}
