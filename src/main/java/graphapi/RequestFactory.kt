/*
 * Static entry points that hand request building to the ApiClient singleton; createGetRequest
 * fixes the method to GET and goes through createRequest.
 */
package graphapi

import api.ApiClient
import api.ApiRequest
import api.RequestMethod
import config.RequestConfig

class RequestFactory {
    interface RequestProvider {
        fun provide(): ApiRequest
    }

    companion object {
        /**
         * Readable from anywhere but assignable only inside this class; starts with a null first
         * argument and enabled set to false.
         */
        var defaultSettings = RequestConfig(null, enabled = false)
            private set

        fun newRequest(path: String, payload: List<Pair<String, Any>>? = null): ApiRequest {
            return ApiClient.getInstance().newRequest(path, payload)
        }

        fun createGetRequest(path: String, payload: List<Pair<String, Any>>?): ApiRequest {
            return createRequest(RequestMethod.GET, path, payload)
        }
        
        fun createRequest(method: RequestMethod, path: String, payload: List<Pair<String, Any>>?): ApiRequest {
            return ApiClient.getInstance().createRequest(method, path, payload)
        }
    }
}
