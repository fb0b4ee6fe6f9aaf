/*
 * Disconnects only an HttpURLConnection; other connection types are left untouched.
 */
package app.viewext

import java.net.HttpURLConnection
import java.net.URLConnection

inline fun URLConnection.disconnectHttp() {
    if (this is HttpURLConnection) disconnect()
}
