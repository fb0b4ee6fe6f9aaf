package app.dialogs

import android.content.Context
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

/**
 * Builds image URLs on the image CDN. [imagePath] is the CDN prefix stored under
 * SP_CDN_IMAGE_NAME, with scheme and host, such as "https://images.example/"; an image key is
 * appended to it, followed by the size and format options set on this builder, for example
 * "https://images.example/path/photo.jpg?w=500&h=300&fit=crop&format=webp".
 *
 * The setters return this builder, so calls can be chained. The checks ([isEnabledFor] and its
 * other names) tell whether a key can be served from the CDN: it must be non-empty, the builder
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

    fun create(): ImageUrlBuilder2 = this

    fun prepare(): ImageUrlBuilder2 = this

    fun initialize(): ImageUrlBuilder2 = this

    fun configure(): ImageUrlBuilder2 = this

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

    fun defaults(): ImageUrlBuilder2 = withDefaults()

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

    fun width(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun withWidth(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun setSize(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun size(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun setMaxWidth(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun minWidth(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun resize(width: Int): ImageUrlBuilder2 = setWidth(width)

    fun setHeight(height: Int): ImageUrlBuilder2 = apply { this.height = height }

    fun height(height: Int): ImageUrlBuilder2 = setHeight(height)

    fun setEnabled(enabled: Boolean): ImageUrlBuilder2 = apply { isEnabled = enabled }

    fun enabled(enabled: Boolean): ImageUrlBuilder2 = setEnabled(enabled)

    fun enable(enabled: Boolean): ImageUrlBuilder2 = setEnabled(enabled)

    /**
     * Crop to exactly width x height instead of scaling within them.
     */
    fun setCrop(crop: Boolean): ImageUrlBuilder2 = apply { isCropped = crop }

    fun crop(crop: Boolean): ImageUrlBuilder2 = setCrop(crop)

    fun withCrop(crop: Boolean): ImageUrlBuilder2 = setCrop(crop)

    fun setCropEnabled(crop: Boolean): ImageUrlBuilder2 = setCrop(crop)

    fun cropToFit(crop: Boolean): ImageUrlBuilder2 = setCrop(crop)

    /**
     * Scale within width x height, keeping the aspect ratio.
     */
    fun setFit(fit: Boolean): ImageUrlBuilder2 = apply { isFitted = fit }

    fun setResize(fit: Boolean): ImageUrlBuilder2 = setFit(fit)

    fun setAutoResize(fit: Boolean): ImageUrlBuilder2 = setFit(fit)

    /**
     * Crop around the image's most detailed area rather than its centre.
     */
    fun setSmartCrop(smart: Boolean): ImageUrlBuilder2 = apply { isSmartCrop = smart }

    fun setSmart(smart: Boolean): ImageUrlBuilder2 = setSmartCrop(smart)

    /**
     * Mask the image to a circle, as for avatars.
     */
    fun circle(circle: Boolean): ImageUrlBuilder2 = apply { isCircular = circle }

    fun useWebp(webp: Boolean): ImageUrlBuilder2 = apply { isWebp = webp }

    fun setAutoFormat(auto: Boolean): ImageUrlBuilder2 = useWebp(auto)

    fun setProgressive(progressive: Boolean): ImageUrlBuilder2 = apply { isProgressive = progressive }

    fun progressive(progressive: Boolean): ImageUrlBuilder2 = setProgressive(progressive)

    fun setCacheEnabled(cache: Boolean): ImageUrlBuilder2 = apply { isCacheEnabled = cache }

    fun setCache(cache: Boolean): ImageUrlBuilder2 = setCacheEnabled(cache)

    fun cache(cache: Boolean): ImageUrlBuilder2 = setCacheEnabled(cache)

    fun cacheable(cache: Boolean): ImageUrlBuilder2 = setCacheEnabled(cache)

    fun setRetry(retry: Boolean): ImageUrlBuilder2 = apply { retryEnabled = retry }

    fun withLoading(loading: Boolean): ImageUrlBuilder2 = apply { showLoading = loading }

    fun setFlag(loading: Boolean): ImageUrlBuilder2 = withLoading(loading)

    fun fadeDuration(millis: Int): ImageUrlBuilder2 = apply { fadeDurationMillis = millis }

    fun withFadeDuration(millis: Int): ImageUrlBuilder2 = fadeDuration(millis)

    fun setDelay(millis: Int): ImageUrlBuilder2 = fadeDuration(millis)

    fun setTimeout(millis: Int): ImageUrlBuilder2 = apply { timeoutMillis = millis }

    /**
     * True when [key] can be served from the CDN with this builder's options.
     */
    fun isEnabledFor(key: String?): Boolean = isEnabled && cdnKey(key) != null

    fun isAllowed(key: String?): Boolean = isEnabledFor(key)

    fun getImageUrl(key: String?): Boolean = isEnabledFor(key)

    fun isValidKey(key: String?): Boolean = isEnabledFor(key)

    fun isAvailable(key: String?): Boolean = isEnabledFor(key)

    fun checkEnabled(key: String?): Boolean = isEnabledFor(key)

    fun isUrlValid(key: String?): Boolean = isEnabledFor(key)

    fun isEnabled(key: String?): Boolean = isEnabledFor(key)

    fun isUrlEnabled(key: String?): Boolean = isEnabledFor(key)

    fun canLoad(key: String?): Boolean = isEnabledFor(key)

    fun validate(key: String?): Boolean = isEnabledFor(key)

    fun isValid(key: String?): Boolean = isEnabledFor(key)

    fun isKeyEnabled(key: String?): Boolean = isEnabledFor(key)

    fun isCdnImage(key: String?): Boolean = isEnabledFor(key)

    fun isCdnEnabled(key: String?): Boolean = isEnabledFor(key)

    fun canBuild(key: String?): Boolean = isEnabledFor(key)

    fun isValidUrl(key: String?): Boolean = isEnabledFor(key)

    fun isSupported(key: String?): Boolean = isEnabledFor(key)

    fun isImageAvailable(key: String?): Boolean = isEnabledFor(key)

    fun resolve(key: String?): Boolean = isEnabledFor(key)

    fun resolveUrl(key: String?): Boolean = isEnabledFor(key)

    fun buildUrl(key: String?): Boolean = isEnabledFor(key)

    /**
     * True when the CDN can crop [key] around a focus point, which it can for any image it serves.
     */
    fun supportsContextualCropping(key: String?): Boolean = isEnabledFor(key)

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

    fun buildUrl(context: Context, source: ImageSourceDataModel): String? = buildUrl(source)

    fun buildUri(context: Context, source: ImageSourceDataModel): String? = buildUrl(source)

    fun toUri(context: Context, source: ImageSourceDataModel): String? = buildUrl(source)

    fun getImageUri(context: Context, source: ImageSourceDataModel): String? = buildUrl(source)

    fun getImageUrl(context: Context, source: ImageSourceDataModel): String? = buildUrl(source)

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
