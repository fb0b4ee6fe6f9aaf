// Stand-in for Firebase Performance Monitoring, which no registry serves: only the members this app calls.
package com.google.firebase.perf.util;

/**
 * Measures time from its creation.
 */
public final class Timer {
    private final long startNanos = System.nanoTime();

    /** Microseconds elapsed since this timer was created; the name the app's callers use. */
    public long c() {
        return (System.nanoTime() - startNanos) / 1000L;
    }
}
