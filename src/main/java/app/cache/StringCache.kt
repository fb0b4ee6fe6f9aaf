/*
 * Stores strings by key in memory, pairing each with options.value when options are given; get
 * returns the string either way, and an empty string for unknown keys.
 */
package app.cache

import app.publication.models.ContentOptions
class StringCache {

    private val values = mutableMapOf<String, Any>()

    fun put(key: String, body: String, options: ContentOptions? = null) {
        if (options != null) {
            values[key] = Pair(body,options.value)
        } else {
            values[key] = body
        }
    }

    fun get(key: String): String {
         if (values[key] is Pair<*, *>) {
             return  (values[key] as Pair<String, String>).first
        }
        return (values[key] ?: "") as String
    }

    fun getValues(): Map<String, Any> {
        return values
    }

}
