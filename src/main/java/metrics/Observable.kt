package metrics

import android.util.Log

/**
 * The measures of one HTTP request, as zenvifen's instrumented streams and response handler take
 * them (times in microseconds of the request's timer, -1 while unknown); [finish] logs them.
 */
class Observable {
    var requestBytes: Long = -1
    var requestEndTime: Long = -1
    var statusCode: Int = -1
    var contentType: String? = null
    var firstByteTime: Long = -1
    var responseBytes: Long = -1
    var endTime: Long = -1

    fun finish() {
        Log.i("HttpMetric", "status $statusCode, $requestBytes bytes sent by $requestEndTime µs, " +
                "$responseBytes bytes of $contentType received from $firstByteTime to $endTime µs")
    }
}
