// Stand-in for Firebase Performance Monitoring, which no registry serves: only the members this app calls.
package com.google.firebase.perf.network;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import metrics.Observable;
import zenvifen.InstrumentedInputStream;

/**
 * Connections are handed back unwrapped; a stream opened here is measured by the app's
 * instrumented stream, which logs its metric when the stream ends.
 */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return new InstrumentedInputStream(url.openStream(), new Observable(), new Timer());
    }
}
