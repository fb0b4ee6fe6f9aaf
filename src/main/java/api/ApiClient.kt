package api

class ApiClient private constructor() {

    /**
     * A request with a payload is sent as POST, one without as GET.
     */
    fun newRequest(path: String, payload: List<Pair<String, Any>>?): ApiRequest {
        val method = if (payload == null) RequestMethod.GET else RequestMethod.POST
        return createRequest(method, path, payload)
    }

    fun createRequest(method: RequestMethod, path: String, payload: List<Pair<String, Any>>?): ApiRequest {
        return ApiRequest(method, path, payload)
    }

    companion object {
        private val instance = ApiClient()

        @JvmStatic
        fun getInstance(): ApiClient = instance
    }
}
