package analytics

/**
 * Encodes passwords before they go into account requests.
 */
object Encrypt {

    fun encodeBase64(value: String): String = analytics.encodeBase64(value)
}
