package api

/**
 * One request as built by [ApiClient]: its method, path and the payload pairs, if any.
 */
data class ApiRequest(
    val method: RequestMethod,
    val path: String,
    val payload: List<Pair<String, Any>>?
)
