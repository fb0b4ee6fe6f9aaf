package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gives [value] the platform type String!. See Home.
 */
private fun platformString(value: String?) = String::class.java.cast(value)

/**
 * The home variant of a story. Nested objects default to empty ones, so a missing variant reads as
 * null headline and image key. Those leaf values have platform types, as on the Java model this
 * class replaces: callers test them for null and pass them on directly once tested.
 */
class Home {

    @SerializedName("default")
    @Expose
    @get:JvmName("defaultVariant")
    var default: Default = Default()

    fun getDefault(): Default {
        return default
    }

    class Default {
        @SerializedName("headline")
        @Expose
        private var headlineValue: String? = null

        @SerializedName("hero-image")
        @Expose
        @get:JvmName("heroImage")
        var heroImage: HeroImage = HeroImage()

        var headline
            @JvmName("headline") get() = platformString(headlineValue)
            set(value) {
                headlineValue = value
            }

        fun getHeadline() = headline

        fun getHeroImage(): HeroImage {
            return heroImage
        }
    }

    class HeroImage {
        @SerializedName("hero-image-s3-key")
        @Expose
        private var heroImageS3KeyValue: String? = null

        @SerializedName("hero-image-metadata")
        @Expose
        private var heroImageMetadataValue: ImageMetaData? = null

        var heroImageS3Key
            @JvmName("heroImageS3Key") get() = platformString(heroImageS3KeyValue)
            set(value) {
                heroImageS3KeyValue = value
            }

        var heroImageMetadata
            @JvmName("heroImageMetadata") get() = ImageMetaData::class.java.cast(heroImageMetadataValue)
            set(value) {
                heroImageMetadataValue = value
            }

        fun getHeroImageS3Key() = heroImageS3Key

        fun getHeroImageMetadata() = heroImageMetadata
    }
}
