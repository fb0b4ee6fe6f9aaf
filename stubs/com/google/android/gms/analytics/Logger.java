// Stand-in for Google Analytics for Android, which no registry serves: only the members this app calls.
package com.google.android.gms.analytics;

/**
 * Holds the log level for the analytics library's own messages.
 */
public class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
