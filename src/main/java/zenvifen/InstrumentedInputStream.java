/*
 * Wraps an input stream and reports response metrics to an Observable while the caller reads. Each
 * read or skip updates the byte count and, when none is recorded yet, the first-byte time. The
 * first end-of-stream result from read records the end time and finishes the metric. close fills
 * in the recorded values and finishes the metric again. Any IOException from the wrapped stream
 * records an end time, logs the metric as an error through HttpMetricsUtil and is rethrown
 * unchanged.
 */
package zenvifen;

import com.google.firebase.perf.util.Timer;

import metrics.Observable;

import java.io.IOException;
import java.io.InputStream;

public final class InstrumentedInputStream extends InputStream {
    private final Timer timer;
    private final InputStream stream;
    private final Observable metric;
    // -1 marks a value that has not been recorded yet.
    private long bytesRead = -1;
    /**
     * Seeded from the metric, so a first-byte time set earlier is kept. Reads fill it in only
     * while it is -1.
     */
    private long firstByteTime;
    /**
     * Set once, by the first end-of-stream read or by close; the -1 guard stops later calls from
     * moving it.
     */
    private long endTime = -1;

    public InstrumentedInputStream(InputStream stream, Observable metric, Timer timer) {
        this.timer = timer;
        this.stream = stream;
        this.metric = metric;
        this.firstByteTime = metric.getFirstByteTime();
    }

    public int available() throws IOException {
        try {
            return this.stream.available();
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void close() throws IOException {
        // The time is taken before the wrapped close, so the recorded end excludes time spent
        // closing. It is used only if no end-of-stream read already set endTime.
        long endTimeTemp = this.timer.getDurationMicros();
        if (endTime == -1) {
            endTime = endTimeTemp;
        }

        try {
            this.stream.close();
            // The byte count and first-byte time are pushed only if they were recorded, leaving
            // the metric's own values alone otherwise.
            if (this.bytesRead != -1) {
                this.metric.setResponseBytes(this.bytesRead);
            }

            if (this.firstByteTime != -1) {
                this.metric.setFirstByteTime(this.firstByteTime);
            }

            this.metric.setEndTime(endTime);
            this.metric.finish();
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    /**
     * mark and markSupported pass straight through and record nothing.
     */
    public void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    public boolean markSupported() {
        return this.stream.markSupported();
    }

    public int read() throws IOException {
        try {
            int result = this.stream.read();
            long now = this.timer.getDurationMicros();
            // Any completed read, even one that returns end of stream at once, counts as the
            // arrival of the first byte.
            if (this.firstByteTime == -1) {
                this.firstByteTime = now;
            }

            // Only the first end-of-stream read finishes the metric. Later -1 results match
            // neither branch and change nothing.
            if (result == -1 && endTime == -1) {
                endTime = now;
                this.metric.setEndTime(now);
                this.metric.finish();
            } else if (result != -1) {
                // Math.max turns the initial -1 into 0 before adding, so the first byte gives a
                // count of 1, not 0.
                this.bytesRead = Math.max(this.bytesRead, 0) + 1;
                this.metric.setResponseBytes(this.bytesRead);
            }

            return result;
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public void reset() throws IOException {
        try {
            this.stream.reset();
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public long skip(long count) throws IOException {
        try {
            long skipped = this.stream.skip(count);
            long now = this.timer.getDurationMicros();
            if (this.firstByteTime == -1) {
                this.firstByteTime = now;
            }

            // On end of stream this records the time without finishing the metric. Any other
            // result, including 0, is added to the count.
            if (skipped == -1 && endTime == -1) {
                endTime = now;
                this.metric.setEndTime(now);
            } else {
                this.bytesRead = Math.max(this.bytesRead, 0) + skipped;
                this.metric.setResponseBytes(this.bytesRead);
            }

            return skipped;
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            int count = this.stream.read(buffer, offset, length);
            long now = this.timer.getDurationMicros();
            if (this.firstByteTime == -1) {
                this.firstByteTime = now;
            }

            if (count == -1 && endTime == -1) {
                endTime = now;
                this.metric.setEndTime(now);
                this.metric.finish();
            } else if (count != -1) {
                // Example: starting from -1, reads of 512 and then 100 bytes give max(-1, 0) + 512
                // = 512 and then 612, while a read returning 0 adds nothing.
                this.bytesRead = Math.max(this.bytesRead, 0) + (long)count;
                this.metric.setResponseBytes(this.bytesRead);
            }

            return count;
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }

    public int read(byte[] buffer) throws IOException {
        try {
            int count = this.stream.read(buffer);
            long now = this.timer.getDurationMicros();
            if (this.firstByteTime == -1) {
                this.firstByteTime = now;
            }

            if (count == -1 && endTime == -1) {
                endTime = now;
                this.metric.setEndTime(now);
                this.metric.finish();
            } else if (count != -1) {
                this.bytesRead = Math.max(this.bytesRead, 0) + (long)count;
                this.metric.setResponseBytes(this.bytesRead);
            }

            return count;
        } catch (IOException e) {
            this.metric.setEndTime(this.timer.getDurationMicros());
            HttpMetricsUtil.logError(this.metric);
            throw e;
        }
    }
}
