/*
 * The HTTP methods for an ApiRequest; ApiClient.newRequest chooses only GET or POST.
 */
package api

enum class RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
