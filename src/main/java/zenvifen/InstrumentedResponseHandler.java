/*
 * Records response metrics before handing the response to the wrapped handler: the end time, the
 * status code, and the content length and type when HttpMetricsUtil returns them. The metric is
 * finished before delegation. Time the delegate spends in handleResponse is therefore not part of
 * the metric, and any exception from the delegate is thrown after the metric is already finished.
 */
package zenvifen;

import com.google.firebase.perf.util.Timer;

import metrics.Observable;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class InstrumentedResponseHandler<T> implements ResponseHandler<T> {
    private final ResponseHandler<? extends T> delegate;
    private final Timer timer;
    private final Observable metric;

    public InstrumentedResponseHandler(ResponseHandler<? extends T> delegate, Timer timer, Observable metric) {
        this.delegate = delegate;
        this.timer = timer;
        this.metric = metric;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        this.metric.setEndTime(this.timer.getDurationMicros());
        this.metric.setStatusCode(response.getStatusLine().getStatusCode());
        Long contentLength = HttpMetricsUtil.getContentLength(response);
        if (contentLength != null) {
            this.metric.setResponseBytes(contentLength);
        }

        String mimeType = HttpMetricsUtil.getContentType(response);
        if (mimeType != null) {
            this.metric.setContentType(mimeType);
        }

        this.metric.finish();
        return this.delegate.handleResponse(response);
    }
}
