/*
 * Builds a Fuel response interceptor that follows one redirect. When a response is a redirection
 * and the request allows redirects, it requests the Location URL and hands that response to the
 * next handler in place of the original. The outer lambda takes the next handler; the inner one
 * runs for each response.
 */
package app.network.interceptors

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import com.github.kittinunf.fuel.core.Encoding
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.isStatusRedirection

/**
 * These statuses (301, 302, 303) switch the follow-up request to GET; other redirect codes keep
 * the original method.
 */
val redirectStatusCodes = listOf(
    HttpURLConnection.HTTP_MOVED_PERM,
    HttpURLConnection.HTTP_MOVED_TEMP,
    HttpURLConnection.HTTP_SEE_OTHER
)

fun redirectInterceptor(manager: FuelManager) = { next: (Request, Response) -> Response ->
    { request: Request, response: Response ->
        if (response.isStatusRedirection && request.executionOptions.allowRedirects != false) {
            // The 'Location' header contains the URL to redirect to
            var locationList = response.headers["Location"]
            // Falls back to the lowercase header name when the capitalised lookup finds nothing.
            if (locationList.isNullOrEmpty()) {
                locationList = response.headers["location"]
            }
            val method =
                if (response.statusCode in redirectStatusCodes) {
                    Method.GET
                } else {
                    request.method
                }

            val location = locationList?.firstOrNull()

            // Without a Location value, the original redirect response goes on unchanged.
            val nextResponse = if (location.isNullOrEmpty()) {
                response
            } else {
                val nextUrl = if (URI(location).isAbsolute) URL(location) else URL(request.url, location)
                val nextHeaders = request.headers.toMutableMap()
                // Only the method and URL go into the new request; headers are added below and the
                // body is not carried over.
                val nextRequest = Encoding(method, nextUrl.toString())
                if (nextUrl.host != request.url.host) {
                    // Drop the Authorization header when the redirect goes to another host
                    nextHeaders.remove("Authorization")
                }

                manager
                    .request(nextRequest)
                    .header(nextHeaders)
                    .response()
                    .second
            }

            next(request, nextResponse)
        } else {
            next(request, response)
        }
    }
}
