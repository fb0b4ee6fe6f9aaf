// Stand-in for Firebase Performance Monitoring, which no registry serves: only the members this app calls.
package com.google.firebase.perf.util;

/**
 * Measures time from its creation.
 */
public final class Timer {
    private final long startNanos = System.nanoTime();

    /** Microseconds elapsed since this timer was created. */
    public long getDurationMicros() {
        return (System.nanoTime() - startNanos) / 1000L;
    }
}
