package zenvifen;

import android.util.Log;

import metrics.Observable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The response facts that the instrumented handler records, and the end of a request that failed.
 */
final class HttpMetricsUtil {
    private HttpMetricsUtil() {
    }

    /** The Content-Length header's value, or null when the response has none that is a number. */
    static Long getContentLength(HttpResponse response) {
        Header header = response.getFirstHeader("Content-Length");
        try {
            return header == null ? null : Long.parseLong(header.getValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The Content-Type header's value, or null when the response has none. */
    static String getContentType(HttpResponse response) {
        Header header = response.getFirstHeader("Content-Type");
        return header == null ? null : header.getValue();
    }

    /** Logs that the request failed and ends its metric with what it holds. */
    static void logError(Observable metric) {
        Log.e("HttpMetric", "request failed");
        metric.finish();
    }
}
