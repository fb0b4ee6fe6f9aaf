/*
 * Describes a DRM by its brand and derives the matching scheme from it. Instances are compared,
 * hashed and printed by brand alone.
 */
package app.drm

import java.io.Serializable

class DrmInfo(val brand: Brand): Serializable {

    enum class Brand(private val value: String) : Serializable {
        lcp("lcp");

        companion object
    }

    enum class Scheme(private val value: String) : Serializable {
        lcp("http://readium.org/2014/01/lcp");
        companion object
    }

    /**
     * This `when` is an expression, so it must cover every case: adding a Brand constant won't
     * compile until it maps to a Scheme.
     */
    val scheme: Scheme = when(brand) {
        Brand.lcp -> Scheme.lcp
    }

    val licenseScheme: Licensable?
        get() = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrmInfo) return false
        // Only brand is compared, because scheme follows from it. This stays consistent with
        // hashCode below.
        return this.brand == other.brand
    }

    override fun hashCode(): Int {
        return brand.hashCode()
    }

    override fun toString(): String {
        return "DRM(brand=${brand})"
    }
}
