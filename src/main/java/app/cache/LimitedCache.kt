package app.cache

/**
 * Adds nothing of its own. All behaviour, including how port is used, comes from BaseCache.
 */
class LimitedCache(port: Int) : BaseCache(port) {

}
