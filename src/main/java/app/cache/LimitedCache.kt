package app.cache

/**
 * Adds nothing of its own. All behaviour, including what size governs, comes from BaseCache.
 */
class LimitedCache(size: Int) : BaseCache(size) {

}
