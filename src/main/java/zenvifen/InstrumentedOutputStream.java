/*
 * Wraps an output stream and reports request metrics to an Observable as the caller writes. Each
 * successful write adds its size to a running byte count and pushes it to the metric. close pushes
 * the final count and the request end time before closing the wrapped stream. Failures record an
 * end time, log the metric as an error and are rethrown.
 */
package zenvifen;

import com.google.firebase.perf.util.Timer;

import metrics.Observable;

import java.io.IOException;
import java.io.OutputStream;

public final class InstrumentedOutputStream extends OutputStream {
    private final OutputStream stream;
    /**
     * Stays -1 until a write succeeds, so close can tell that nothing was written from a
     * zero-length write, which leaves the count at 0.
     */
    long bytesWritten = -1L;
    Observable metric;
    private final Timer timer;

    public InstrumentedOutputStream(OutputStream stream, Observable metric, Timer timer) {
        this.stream = stream;
        this.metric = metric;
        this.timer = timer;
    }

    public void close() throws IOException {
        if (this.bytesWritten != -1L) {
            this.metric.setRequestBytes(this.bytesWritten);
        }

        // Recorded before the wrapped close, so the byte count and request end time are already
        // set even if closing throws.
        this.metric.setRequestEndTime(this.timer.getDurationMicros());

        try {
            this.stream.close();
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void flush() throws IOException {
        try {
            this.stream.flush();
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void write(int value) throws IOException {
        try {
            this.stream.write(value);
            // Counted only after the wrapped write returns, so a write that throws adds nothing;
            // Math.max turns the initial -1 into 0 first.
            this.bytesWritten = Math.max(this.bytesWritten, 0L) + 1L;
            this.metric.setRequestBytes(this.bytesWritten);
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void write(byte[] buffer) throws IOException {
        try {
            this.stream.write(buffer);
            this.bytesWritten = Math.max(this.bytesWritten, 0L) + (long)buffer.length;
            this.metric.setRequestBytes(this.bytesWritten);
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        try {
            this.stream.write(buffer, offset, length);
            // Counts the requested length, not the buffer size: writing 10 bytes from offset 4 of
            // a 100-byte buffer adds 10.
            this.bytesWritten = Math.max(this.bytesWritten, 0L) + (long)length;
            this.metric.setRequestBytes(this.bytesWritten);
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }
}
