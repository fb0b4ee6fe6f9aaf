/*
 * Resolves a relative path against a base path by splitting the strings, without touching the file
 * system.
 */
package app.publication

// Helper to resolve a relative [path] to a [base].
fun resolveRelativePath(base: String, path: String?): String {
    // A null or empty path gives an empty string, not the base.
    if (path.isNullOrEmpty()) {
        return ""
    }
    // Drops the base's last segment plus one more for each "..", wherever it appears; e.g. base
    // "/a/b/c.html" and path "../d.png" give "/a/d.png".
    return path.split("/").filter({ it.isNotEmpty() }).let { subBasePathList ->
            base.split("/").filter({ it.isNotEmpty() }).dropLast(
                subBasePathList.filter({ it == ".." }).count() + 1
            ) + subBasePathList.filter({ it != ".." })
    }.joinToString(separator = "") { "/$it" }
}
