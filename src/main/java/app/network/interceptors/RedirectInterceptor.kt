package app.network.interceptors

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import x6.g_2
import x6.j_2
import x6.k_2
import x6.l_2
import x6.n_2
import x6.o_2

/**
 * Statuses 301, 302 and 303 make the follow-up request a GET; any other redirect status keeps the
 * original request's method.
 */
val redirectStatusCodes = listOf(
    HttpURLConnection.HTTP_MOVED_PERM,
    HttpURLConnection.HTTP_MOVED_TEMP,
    HttpURLConnection.HTTP_SEE_OTHER
)

/**
 * Follows one redirect hop: the response to the new request is handed to next in place of the
 * original, while next still receives the original request.
 */
fun redirectInterceptor(manager: j_2) = { next: (l_2, n_2) -> n_2 ->
    { request: l_2, response: n_2 ->
        if (o_2.a(response) && request.z()) {
            // The 'Location' header contains the URL to redirect to
            var locationList = response.d()["Location"]
            // Both spellings of the header name are tried, and the capitalised one wins when both
            // are present.
            if (locationList == null) {
                locationList = response.d()["location"]
            }
            val method =
                if (response.f() in redirectStatusCodes) {
                    k_2.GET
                } else {
                    request.l()
                }

            val location = locationList?.first()

            // With no usable location, the original response passes through unchanged and no
            // request is made.
            val nextResponse = if (location.isNullOrEmpty()) {
                response
            } else {
                val nextUrl = if (URI(location).isAbsolute) URL(location) else URL(request.w(), location)
                val nextHeaders = request.h().toMutableMap()
                val nextRequest = g_2(method, nextUrl.toString())
                // Only the host is compared, so a redirect to the same host on another scheme or
                // port keeps Authorization.
                if (nextUrl.host != request.w().host) {
                    // Drop the Authorization header when the redirect goes to another host
                    nextHeaders.remove("Authorization")
                }

                manager
                    .k(nextRequest)
                    .x(nextHeaders)
                    .A()
                    .second
            }

            next(request, nextResponse)
        } else {
            next(request, response)
        }
    }
}
