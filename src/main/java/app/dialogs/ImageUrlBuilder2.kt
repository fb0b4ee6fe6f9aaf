package app.dialogs

import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

/**
 * Builds image URLs on the image CDN. [imagePath] is the CDN prefix stored under
 * SP_CDN_IMAGE_NAME, with scheme and host, such as "https://images.example/"; an image key is
 * appended to it, followed by the size and format options set on this builder, for example
 * "https://images.example/path/photo.jpg?w=500&h=300&fit=crop&format=webp".
 *
 * The setters return this builder, so calls can be chained. The check ([isEnabledFor])
 * tells whether a key can be served from the CDN: it must be non-empty, the builder
 * enabled and a prefix known, and a full URL must point at the CDN itself.
 */
class ImageUrlBuilder2(imagePath: String?) {

    private val cdnPrefix: String = imagePath?.trim().orEmpty().let {
        if (it.isEmpty() || it.endsWith("/")) it else "$it/"
    }

    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var isEnabled: Boolean = true
        private set
    var isCropped: Boolean = false
        private set
    var isFitted: Boolean = false
        private set
    var isCircular: Boolean = false
        private set
    var isWebp: Boolean = false
        private set
    var isProgressive: Boolean = false
        private set
    var isSmartCrop: Boolean = false
        private set
    /** Output quality, 1..100; 0 leaves the CDN's default. */
    var quality: Int = 0
        private set

    /**
     * The options below are for whoever loads the image; they do not change the URL.
     */
    var isCacheEnabled: Boolean = true
        private set
    var retryEnabled: Boolean = false
        private set
    var fadeDurationMillis: Int = 0
        private set
    var timeoutMillis: Int = 0
        private set
    var showLoading: Boolean = false
        private set

    /**
     * Finishes configuration. The builder itself is the result, so it can keep being reused
     * and reconfigured.
     */
    fun build(): ImageUrlBuilder2 = this

    /**
     * Resets every option to its default: no size, no crop, enabled.
     */
    fun withDefaults(): ImageUrlBuilder2 = apply {
        width = 0
        height = 0
        isEnabled = true
        isCropped = false
        isFitted = false
        isCircular = false
        isWebp = false
        isProgressive = false
        isSmartCrop = false
        quality = 0
        isCacheEnabled = true
        retryEnabled = false
        fadeDurationMillis = 0
        timeoutMillis = 0
        showLoading = false
    }

    /**
     * A new builder with the same prefix and options.
     */
    fun newBuilder(): ImageUrlBuilder2 = ImageUrlBuilder2(cdnPrefix).also { copy ->
        copy.width = width
        copy.height = height
        copy.isEnabled = isEnabled
        copy.isCropped = isCropped
        copy.isFitted = isFitted
        copy.isCircular = isCircular
        copy.isWebp = isWebp
        copy.isProgressive = isProgressive
        copy.isSmartCrop = isSmartCrop
        copy.quality = quality
        copy.isCacheEnabled = isCacheEnabled
        copy.retryEnabled = retryEnabled
        copy.fadeDurationMillis = fadeDurationMillis
        copy.timeoutMillis = timeoutMillis
        copy.showLoading = showLoading
    }

    fun setWidth(width: Int): ImageUrlBuilder2 = apply { this.width = width }

    fun setQuality(quality: Int): ImageUrlBuilder2 = apply { this.quality = quality }

    fun setHeight(height: Int): ImageUrlBuilder2 = apply { this.height = height }

    fun setEnabled(enabled: Boolean): ImageUrlBuilder2 = apply { isEnabled = enabled }

    /**
     * Crop to exactly width x height instead of scaling within them.
     */
    fun setCrop(crop: Boolean): ImageUrlBuilder2 = apply { isCropped = crop }

    /**
     * Scale within width x height, keeping the aspect ratio.
     */
    fun setFit(fit: Boolean): ImageUrlBuilder2 = apply { isFitted = fit }

    /**
     * Crop around the image's most detailed area rather than its centre.
     */
    fun setSmartCrop(smart: Boolean): ImageUrlBuilder2 = apply { isSmartCrop = smart }

    /**
     * Mask the image to a circle, as for avatars.
     */
    fun circle(circle: Boolean): ImageUrlBuilder2 = apply { isCircular = circle }

    fun useWebp(webp: Boolean): ImageUrlBuilder2 = apply { isWebp = webp }

    fun setProgressive(progressive: Boolean): ImageUrlBuilder2 = apply { isProgressive = progressive }

    fun setCacheEnabled(cache: Boolean): ImageUrlBuilder2 = apply { isCacheEnabled = cache }

    fun setRetry(retry: Boolean): ImageUrlBuilder2 = apply { retryEnabled = retry }

    fun withLoading(loading: Boolean): ImageUrlBuilder2 = apply { showLoading = loading }

    fun fadeDuration(millis: Int): ImageUrlBuilder2 = apply { fadeDurationMillis = millis }

    fun setTimeout(millis: Int): ImageUrlBuilder2 = apply { timeoutMillis = millis }

    /**
     * True when [key] can be served from the CDN with this builder's options.
     */
    fun isEnabledFor(key: String?): Boolean = isEnabled && cdnKey(key) != null

    /**
     * The URL to load for [source]: the CDN URL with this builder's options when the source is
     * enabled and a CDN key, otherwise the source as given (sourceUrl, or caption when there is
     * none), with the CDN prefix added to a bare key. Null when the source holds nothing.
     */
    fun buildUrl(source: ImageSourceDataModel): String? {
        val raw = source.sourceUrl?.takeIf { it.isNotEmpty() } ?: source.caption?.takeIf { it.isNotEmpty() }
            ?: return null
        val key = cdnKey(raw)
        return when {
            key == null -> raw
            source.isEnabled && isEnabled -> cdnPrefix + key + query()
            isAbsolute(raw) -> raw
            else -> cdnPrefix + key
        }
    }

    /**
     * The CDN key of [value]: a bare key without a leading "/", or the path of a full URL on the
     * CDN. Null for empty values, for URLs elsewhere and when no prefix is known.
     */
    private fun cdnKey(value: String?): String? {
        if (value.isNullOrBlank() || cdnPrefix.isEmpty()) return null
        val key = if (isAbsolute(value)) {
            if (!value.startsWith(cdnPrefix)) return null
            value.substring(cdnPrefix.length)
        } else {
            value.trimStart('/')
        }
        return key.ifEmpty { null }
    }

    private fun isAbsolute(value: String): Boolean =
        value.startsWith("http://") || value.startsWith("https://")

    private fun query(): String {
        val params = ArrayList<String>()
        if (width > 0) params.add("w=$width")
        if (height > 0) params.add("h=$height")
        if (quality > 0) params.add("q=$quality")
        when {
            isCropped || isSmartCrop -> params.add("fit=crop")
            isFitted -> params.add("fit=max")
        }
        if (isSmartCrop) params.add("crop=entropy")
        if (isCircular) params.add("mask=ellipse")
        if (isWebp) params.add("format=webp")
        if (isProgressive) params.add("fm=pjpg")
        return if (params.isEmpty()) "" else params.joinToString("&", prefix = "?")
    }
}
