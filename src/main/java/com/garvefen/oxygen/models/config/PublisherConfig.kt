package com.garvefen.oxygen.models.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.sections.SectionMeta

/**
 * The publisher configuration: hosts, names, static pages and the section list. The whole object
 * is stored as JSON in preferences when it carries a layout.
 */
class PublisherConfig {

    @SerializedName("cdn-name")
    @Expose
    var cdnName: String? = null

    @SerializedName("publisher-name")
    @Expose
    var publisherName: String? = null

    @SerializedName("shrubbery-host")
    @Expose
    var shrubberyHost: String? = null

    @SerializedName("polltype-host")
    @Expose
    var polltypeHost: String? = null

    @SerializedName("publisher-settings")
    @Expose
    var publisherSettings: PublisherSettings? = null

    @SerializedName("static-page-urls")
    @Expose
    var staticPageUrls: List<String>? = null

    @SerializedName("sections")
    @Expose
    var sections: List<SectionMeta>? = null

    @SerializedName("layout")
    @Expose
    var layout: Layout? = null

    class Layout {
        @SerializedName("menu")
        @Expose
        var menu: ConfigLayoutMenuData? = null
    }
}
